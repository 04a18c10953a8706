/*
 * Robolectric tests of the book shelf: books are downloaded through DownloadManager and listed by
 * category. The tests also follow progress and pause, open, re-fetch and delete books, with a few
 * reader and Read checks at the end. download starts a book from SHELF and blocks until it
 * finishes, and BookActivityTest uses it too. grid and shelfTab reach the shelf's grid and the
 * shelf inside the main screen's tab. holdDownload slows one request by pointing the
 * http.proxyPort system property at a local HttpServer, so a test sees a download half done and
 * then releases the rest with a latch. Many tests advance the main looper by fixed spans so that
 * posted UI work runs before they assert.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.android.download.ToastDownloadCallback;
import com.renvevik.android.reader.Read;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {
    /**
     * Base of the book archives: a book of type t is fetched as t.zip under it, and download
     * always passes 6.png as the cover.
     */
    private static final String SHELF = "http://app-res.learnhub.example/book/shelf/";

    @Before
    public void setUp() {
        Wait.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Downloads a book of the stand-in server through the app's download manager. */
    static DownloadInfo download(String name, int type) throws Exception {
        // Saved as book_<name>.zip in the app folder; the unpacked copy later sits beside it with
        // the _suny100 suffix.
        String savePath = StorageUtils.getAppDirPath() + "book_" + name + ".zip";
        DownloadManager manager = DownloadManager.getInstance();
        // The callback gets a new View that is not attached to any window; the type is passed
        // again as the last argument.
        manager.startDownload(SHELF + type + ".zip", SHELF + "6.png", savePath, name, true, false,
                new ToastDownloadCallback(new View(RuntimeEnvironment.getApplication()), null), type);
        // The info is looked up by the same name given to startDownload.
        DownloadInfo info = manager.getDownloadInfo(name);
        // Returns only once the state reaches FINISHED; the shelf unpacks the archive later, so
        // callers still wait for the files.
        Wait.until(() -> info.getState() == DownloadState.FINISHED);
        return info;
    }

    private static BookShelfActivity shelf() {
        return Robolectric.setupActivity(BookShelfActivity.class);
    }

    private static GridView grid(BookShelfActivity shelf) {
        ViewGroup pager = shelf.findViewById(R.id.pager);
        // The pager builds its pages lazily, so the grid is its first child only once one exists.
        Wait.until(() -> pager.getChildCount() > 0);
        return (GridView) pager.getChildAt(0);
    }

    /** The shelf that the main screen's shelf tab runs. */
    static BookShelfActivity shelfTab(MainActivity main) {
        // The container's first child holds the tab; the shelf is recovered as the context of its
        // pager, as the cast requires.
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0);
        return (BookShelfActivity) tab.getChildAt(0).findViewById(R.id.pager).getContext();
    }

    @Test
    public void theShelfTabShowsTheShelfWithItsGuideOrItsBooksByCategory() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Before any book is downloaded, the shelf tab shows its guide.
        assertEquals(View.VISIBLE, shelfTab(main).findViewById(R.id.layout_guide).getVisibility());

        DownloadInfo info = download("小熊的故事", 6);
        // Leaving the shelf tab and coming back is what makes the new book show.
        Wait.click(main.findViewById(R.id.tab_store));
        Wait.click(main.findViewById(R.id.tab_shelf));
        BookShelfActivity shelf = shelfTab(main);
        RadioGroup tabs = shelf.findViewById(R.id.radioGroup);
        // Tab 0 is the fixed first tab, and tab 1 holds the category of the type 6 book.
        assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("故事大全", ((TextView) tabs.getChildAt(1)).getText().toString());
        GridView grid = grid(shelf);
        assertEquals(1, grid.getAdapter().getCount());
        // The guide must be gone once the book has been unpacked.
        Wait.until(() -> new File(info.getFileSavePath() + "_suny100/data.json").isFile());
        assertEquals(View.GONE, shelf.findViewById(R.id.layout_guide).getVisibility());
    }

    @Test
    public void theShelfTabAsksForStorageAndShowsItsBooksOnceAllowed() throws Exception {
        download("小熊的故事", 6);
        // Read permission is denied before the main screen starts, so the shelf tab has to ask for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(shelfTab(main)).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        BookShelfActivity denied = shelfTab(main);
        // A denial must leave the same shelf instance in place; assertSame checks it was not
        // rebuilt.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertSame(denied, shelfTab(main));
        // The shadow grant comes first, so any check the shelf makes after the result agrees with
        // the GRANTED code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Once allowed, the shelf must list the book downloaded at the start.
        assertEquals(1, grid(shelfTab(main)).getAdapter().getCount());
    }

    /**
     * Sends the next download of that path slowly, through a proxy of this test's own: its first
     * half over a second, the rest when the latch opens. The app's proxy is the stand-in server
     * again once the download has asked.
     */
    private static HttpServer holdDownload(String path, CountDownLatch rest) throws Exception {
        // Kept so the handler can point the app back at its usual proxy once this one is reached,
        // so later requests are not slowed.
        String appProxy = System.getProperty("http.proxyPort");
        // Bytes are read from the server's data folder, the server.data property or
        // stubs/server/data, under files plus the request path.
        byte[] file = java.nio.file.Files.readAllBytes(new File(System.getProperty("server.data", "stubs/server/data"), "files" + path).toPath());
        // Port 0 lets the system pick a free port, read back below.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext(path, exchange -> {
            // Restored on the first request, so only this one download takes the slow path.
            System.setProperty("http.proxyPort", appProxy);
            // The full length is sent first, so the client knows the size and can show a
            // percentage while only half has arrived.
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // For a 1000 byte file, half is 500: 20 chunks of 25 bytes with 50 ms sleeps,
                // about one second. Math.min trims the last chunk when half is not a multiple of
                // 25.
                int half = file.length / 2;
                for (int sent = 0; sent < half; sent += 25) {
                    out.write(file, sent, Math.min(25, half - sent));
                    out.flush();
                    Thread.sleep(50);
                }
                // Holds the rest for up to 15 seconds; the write below runs even if the latch
                // times out.
                rest.await(15, TimeUnit.SECONDS);
                out.write(file, half, file.length - half);
            } catch (InterruptedException e) {
                // Rethrown as IOException, the only checked exception the handler may throw.
                throw new IOException(e);
            }
        });
        proxy.start();
        // Points the app's HTTP proxy at this server, so the next download request reaches the
        // handler above.
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        return proxy;
    }

    @Test
    public void theShelfFollowsADownloadStartedOnABookPage() throws Exception {
        Intent intent = new Intent().putExtra("book_id", 6).putExtra("book_type", 1);
        OtherBookDetailActivity page = Robolectric.buildActivity(OtherBookDetailActivity.class, intent).setup().get();
        // The page must show the book's name from the server before its download button is used.
        Wait.until(() -> "小熊过河".contentEquals(((TextView) page.findViewById(R.id.name)).getText()));
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer proxy = holdDownload("/book/shelf/6.zip", rest);
        // The first tap starts the download through the slow proxy; progress above 0 shows the
        // first half is arriving.
        Wait.click(page.findViewById(R.id.down_confirm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo("小熊过河");
        Wait.until(() -> info.getProgress() > 0);
        // A second tap while downloading must keep the same info registered and leave the button
        // reading downloading.
        Wait.click(page.findViewById(R.id.down_confirm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(info, DownloadManager.getInstance().getDownloadInfo("小熊过河"));
        assertEquals(page.getString(R.string.downloading), ((TextView) page.findViewById(R.id.down_confirm)).getText().toString());

        // A shelf opened mid-download must list the book, with tab 1 for its category and a ring
        // that shows the info's percentage.
        BookShelfActivity shelf = shelf();
        RadioGroup tabs = shelf.findViewById(R.id.radioGroup);
        assertEquals("有声读物", ((TextView) tabs.getChildAt(1)).getText().toString());
        DonutProgress ring = grid(shelf).getChildAt(0).findViewById(R.id.download_pb);
        Wait.until(() -> info.getProgress() > 0 && (info.getProgress() + "%").contentEquals(ring.getText()));
        // Opening the latch sends the second half; once the download finishes and the looper is
        // idle, the ring must be hidden.
        rest.countDown();
        Wait.until(() -> info.getState() == DownloadState.FINISHED);
        Wait.idle();
        assertEquals(View.GONE, ring.getVisibility());
        // Frees the proxy's port; http.proxyPort already points back at the app's proxy.
        proxy.stop(0);
    }

    @Test
    public void aPausedDownloadStaysPausedUntilItsRingIsTapped() {
        // Registered by hand as STOPPED with autoResume on, while the preference keyed by its URL
        // says stop, so opening the shelf must not restart it.
        DownloadInfo info = new DownloadInfo();
        info.setUrl(SHELF + "5.zip");
        info.setFileSavePath(StorageUtils.getAppDirPath() + "book_paused.zip");
        info.setBookName("静夜思");
        info.setBookType(5);
        info.setAutoResume(true);
        info.setState(DownloadState.STOPPED);
        DownloadManager.getInstance().addDownload(info);
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), info.getUrl(), "stop");

        BookShelfActivity shelf = shelf();
        GridView grid = grid(shelf);
        View book = grid.getAdapter().getView(0, null, grid);
        DonutProgress ring = book.findViewById(R.id.download_pb);
        // A full second of looper time gives any automatic resume the chance to run before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DownloadState.STOPPED, info.getState());
        // The ring shows the paused label instead of a percentage; tapping it must resume the
        // download to the end.
        assertEquals("暂停", ring.getText());
        Wait.click(ring);
        Wait.until(() -> info.getState() == DownloadState.FINISHED);
    }

    @Test
    public void aFinishedBookOpensInTheReaderAndATextBookInRead() throws Exception {
        DownloadInfo picture = download("小熊的故事", 6);
        DownloadInfo text = download("静夜思", 5);
        BookShelfActivity shelf = shelf();
        GridView grid = grid(shelf);
        // Picture books unpack to data.json and text books to book.txt; both must exist before
        // either item is tapped.
        Wait.until(() -> new File(picture.getFileSavePath() + "_suny100/data.json").isFile()
                && new File(text.getFileSavePath() + "_suny100/book.txt").isFile());
        View pictureBook = null;
        View textBook = null;
        // Items are matched by their shown name, since this test does not fix the grid's order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            String name = ((TextView) item.findViewById(R.id.book_nm)).getText().toString();
            if (name.equals("小熊的故事")) pictureBook = item;
            if (name.equals("静夜思")) textBook = item;
        }
        // performClick followed by two seconds of looper time lets posted work, such as opening
        // the cover, finish before the started intent is read.
        pictureBook.findViewById(R.id.bookview).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(picture.getFileSavePath(), reader.getStringExtra(BookActivity.EXTRA_BOOK_PATH));
        // sOpenedBookView is the static cover that opened: it must report open while the reader
        // runs, and closed once the reader is destroyed and the shelf started again.
        com.renvevik.android.widget.BookView cover = com.renvevik.android.widget.BookView.sOpenedBookView;
        assertTrue(cover.isOpen().get());
        org.robolectric.android.controller.ActivityController<BookActivity> opened = Robolectric.buildActivity(BookActivity.class, reader).setup();
        // onStart is called by hand as the shelf's return to the front, before the reader is torn
        // down.
        shelf.onStart();
        opened.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(cover.isOpen().get());
        // A text book must start Read with its name as the title.
        textBook.findViewById(R.id.bookview).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Read.class.getName(), read.getComponent().getClassName());
        assertEquals("静夜思", read.getStringExtra("title"));
        org.robolectric.android.controller.ActivityController<Read> reading = Robolectric.buildActivity(Read.class, read).setup();
        shelf.onStart();
        reading.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Opening the text book a second time must start Read again, so returning from the first
        // visit leaves it openable.
        textBook.findViewById(R.id.bookview).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Read.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBookWhoseFilesAreGoneIsDownloadedAndUnpackedAgain() throws Exception {
        DownloadInfo info = download("小熊的故事", 6);
        BookShelfActivity shelf = shelf();
        GridView grid = grid(shelf);
        File dir = new File(info.getFileSavePath() + "_suny100");
        Wait.until(() -> new File(dir, "data.json").isFile());
        View book = grid.getAdapter().getView(0, null, grid).findViewById(R.id.bookview);
        // Removes the unpacked files, their folder and the archive, leaving only the shelf record.
        // One tap must then fetch and unpack the book again, and a second tap opens the reader.
        for (File file : dir.listFiles()) file.delete();
        dir.delete();
        new File(info.getFileSavePath()).delete();
        Wait.click(book);
        Wait.until(() -> new File(dir, "data.json").isFile());
        book.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BookActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTextBookWhoseTextIsGoneOpensReadAndIsUnpackedAgain() throws Exception {
        DownloadInfo info = download("静夜思", 5);
        BookShelfActivity shelf = shelf();
        GridView grid = grid(shelf);
        File text = new File(info.getFileSavePath() + "_suny100/book.txt");
        Wait.until(text::isFile);
        View book = grid.getAdapter().getView(0, null, grid).findViewById(R.id.bookview);
        text.delete();
        text.getParentFile().delete();
        // Only book.txt and its folder go; the archive is put back from the server data, so a tap
        // opens Read at once while the text is unpacked again.
        java.nio.file.Files.copy(new File(System.getProperty("server.data", "stubs/server/data"), "files/book/shelf/5.zip").toPath(),
                new File(info.getFileSavePath()).toPath());
        book.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Read.class.getName(), read.getComponent().getClassName());
        assertEquals("静夜思", read.getStringExtra("title"));
        // The path extra already names the expected text file, which must exist again afterwards.
        assertEquals(text.getPath(), read.getStringExtra("path"));
        Wait.until(text::isFile);
    }

    @Test
    public void aBookIsDeletedWithItsFiles() throws Exception {
        DownloadInfo info = download("要删除的书", 6);
        BookShelfActivity shelf = shelf();
        GridView grid = grid(shelf);
        Wait.until(() -> new File(info.getFileSavePath() + "_suny100").isDirectory());
        View book = grid.getAdapter().getView(0, null, grid);
        // After the long click, the item is built again from the adapter, because the delete mark
        // appears only in a freshly built view.
        book.findViewById(R.id.bookview).performLongClick();
        book = grid.getAdapter().getView(0, null, grid);
        View delete = book.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        Wait.click(delete);
        // Confirming must drop the download record and remove the unpacked folder.
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(DownloadManager.getInstance().getDownloadInfo("要删除的书"));
        assertFalse(new File(info.getFileSavePath() + "_suny100").exists());
    }

    @Test
    public void theReaderPlaysASentenceChangesModesAndJumpsByChapter() throws Exception {
        DownloadInfo info = download("小熊的故事", 6);
        shelf();
        String dir = info.getFileSavePath() + "_suny100";
        Wait.until(() -> new File(dir + "/data.json").isFile());
        // A 3 second length for s1.mp3 lets its playback be seen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + File.separator + "s1.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent().putExtra(BookActivity.EXTRA_BOOK_PATH, info.getFileSavePath());
        org.robolectric.android.controller.ActivityController<BookActivity> controller = Robolectric.buildActivity(BookActivity.class, intent).setup();
        BookActivity reader = controller.get();
        Wait.until(() -> hotspot(reader) != null);
        Wait.click(hotspot(reader));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // playingPath names the file being played, so matching s1.mp3 shows the tap started the
        // first sentence.
        Wait.until(() -> (dir + File.separator + "s1.mp3").equals(MediaPlayerUtils.playingPath));

        // The repeat switch gives playMode 1 and the whole switch gives 2; the second tap on the
        // whole switch is not checked.
        Wait.click(reader.findViewById(R.id.switch_repeat));
        assertEquals(1, BookActivity.playMode);
        Wait.click(reader.findViewById(R.id.switch_whole));
        assertEquals(2, BookActivity.playMode);
        Wait.click(reader.findViewById(R.id.switch_whole));

        Wait.click(reader.findViewById(R.id.open_menu));
        ListView chapters = reader.findViewById(R.id.menu_list);
        // The chapter menu has 3 rows here; tapping row 2 must move the pager to index 1.
        Wait.until(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        Wait.tapRow(chapters, 2);
        assertEquals(1, ((android.support.v4.view.ViewPager) reader.findViewById(R.id.viewPager)).getCurrentItem());

        Wait.click(reader.findViewById(R.id.switch_repeat));
        // After another repeat tap, tapping a sentence must leave audio playing, and destroying
        // the reader must stop it.
        Wait.click(hotspot(reader));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(MediaPlayerUtils.isPlaying());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(MediaPlayerUtils.isPlaying());
    }

    /**
     * Like BookActivityTest.sentence, but from whichever page has a view: returns the first
     * TextView child with id 0, or null.
     */
    private static View hotspot(BookActivity reader) {
        for (android.support.v4.app.Fragment page : reader.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.renvevik.android.fragment.BookPageDrawFragment && page.getView() != null) {
                ViewGroup root = (ViewGroup) page.getView();
                for (int i = 0; i < root.getChildCount(); i++) {
                    if (root.getChildAt(i).getId() == 0 && root.getChildAt(i) instanceof TextView) return root.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void readShowsTheTextOrThatItIsMissing() throws Exception {
        DownloadInfo info = download("静夜思", 5);
        shelf();
        String path = info.getFileSavePath() + "_suny100/book.txt";
        Wait.until(() -> new File(path).isFile());
        // Read must show the text file named by the path extra; without a path extra it must show
        // the book_missing string.
        Read read = Robolectric.buildActivity(Read.class, new Intent().putExtra("title", "静夜思").putExtra("path", path)).setup().get();
        assertTrue(((TextView) read.findViewById(R.id.read_text)).getText().toString().contains("床前明月光"));
        Read missing = Robolectric.buildActivity(Read.class, new Intent().putExtra("title", "静夜思")).setup().get();
        assertEquals(missing.getString(R.string.book_missing), ((TextView) missing.findViewById(R.id.read_text)).getText().toString());
    }
}
