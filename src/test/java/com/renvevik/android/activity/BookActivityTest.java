/*
 * Robolectric tests of the offline book reader, run on a book that setUp downloads and then lets
 * the shelf screen unpack. setUp starts the server and grants the storage, audio and camera
 * permissions. It waits for the unpacked data.json and registers a 60 second length for s1.mp3 so
 * that ShadowMediaPlayer can play it. open builds the reader on the downloaded path and waits for
 * the first sentence view of page 0. sentence finds that view by walking the page fragments and
 * reading each one's private pageIndex by reflection. tearDown sets the static showText flag back
 * to true, since one test clears it and static state outlives a test.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.MultiItemDao;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.fragment.BookPageDrawFragment;
import com.renvevik.android.utils.MediaPlayerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The offline reader: a downloaded book's pages, their sentences and the notes put on them. */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
    /**
     * Folder the book is unpacked into: the download's save path plus the _suny100 suffix.
     */
    private String dir;

    @Before
    public void setUp() throws Exception {
        Wait.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        DownloadInfo info = BookShelfActivityTest.download("小熊的故事", 6);
        // The shelf screen is built and data.json is then awaited, so the archive is unpacked
        // before any reader opens.
        Robolectric.setupActivity(BookShelfActivity.class);
        dir = info.getFileSavePath() + "_suny100";
        Wait.until(() -> new File(dir + "/data.json").isFile());
        // ShadowMediaPlayer needs media info for each data source it plays; 60000 ms keeps the
        // sentence playing while a test pages away from it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + File.separator + "s1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // showText is static, so a value one test sets would carry into the next; restoring true
        // keeps the tests independent.
        BookActivity.showText = true;
    }

    private BookActivity open() {
        // The reader takes the archive path, so the _suny100 suffix is cut back off dir.
        Intent intent = new Intent().putExtra(BookActivity.EXTRA_BOOK_PATH, dir.substring(0, dir.length() - "_suny100".length()));
        BookActivity reader = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        // Returns only once page 0 has drawn its first sentence, so callers can tap it at once.
        Wait.until(() -> sentence(reader, 0) != null);
        return reader;
    }

    /** The page's first sentence, while its view is shown. */
    private static View sentence(BookActivity reader, int page) {
        // Only page fragments that have a view and the asked index count, so pages the pager has
        // not built, or has torn down, give null.
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookPageDrawFragment && fragment.getView() != null && pageOf(fragment) == page) {
                ViewGroup root = (ViewGroup) fragment.getView();
                for (int i = 0; i < root.getChildCount(); i++) {
                    // The sentence is the first child that is a TextView with id 0.
                    if (root.getChildAt(i).getId() == 0 && root.getChildAt(i) instanceof TextView) return root.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static int pageOf(Fragment fragment) {
        try {
            // pageIndex is private, so it is read by reflection; if the field is renamed or
            // removed, the test fails with IllegalStateException.
            java.lang.reflect.Field index = BookPageDrawFragment.class.getDeclaredField("pageIndex");
            index.setAccessible(true);
            return index.getInt(fragment);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aSentenceStopsWhenItsPageGoesAndThePageComesBackWhole() {
        // Sentence text is hidden for this test only; tearDown restores it.
        BookActivity.showText = false;
        BookActivity reader = open();
        Wait.click(sentence(reader, 0));
        // Advances the main looper 200 ms so that any playback start posted with a delay can run
        // before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Wait.until(MediaPlayerUtils::isPlaying);
        ViewPager pager = reader.findViewById(R.id.viewPager);
        // Jumping two pages away without animation must stop the sentence that page 0 was playing.
        pager.setCurrentItem(2, false);
        Wait.idle();
        assertFalse(MediaPlayerUtils.isPlaying());
        // Going back must rebuild page 0 with its sentence, and the reader must not be finishing
        // after that round trip.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Wait.until(() -> sentence(reader, 0) != null);
        assertFalse(reader.isFinishing());
    }

    @Test
    public void notesGoOnThePageShownAsTheUserGaveThem() throws Exception {
        BookActivity reader = open();
        ViewGroup menu = reader.findViewById(R.id.multi_menu);
        // The first menu child opens the note types; the child at a type's constant plus one picks
        // that type, so the menu order must follow the TYPE_ constants.
        Wait.click(menu.getChildAt(0));
        Wait.click(menu.getChildAt(BookPageDrawFragment.TYPE_LINK + 1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_txt)).setText("https://www.learnhub.example");
        Wait.click(dialog.findViewById(R.id.txt_confirm));

        Wait.click(menu.getChildAt(0));
        Wait.click(menu.getChildAt(BookPageDrawFragment.TYPE_IMAGE + 1));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_local_video));
        // Choosing a local image must start a picker on the external images URI; no picker result
        // is sent, so no image note is checked.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(reader).getNextStartedActivity().getData());

        Wait.click(menu.getChildAt(0));
        Wait.click(menu.getChildAt(BookPageDrawFragment.TYPE_AUDIO + 1));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_start_video));
        AlertDialog recording = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(recording.findViewById(R.id.stop_audio));
        // The recording runs for 3.5 seconds of real time before it is stopped; Wait.idle then
        // runs the main looper work queued meanwhile.
        Thread.sleep(3500);
        Wait.idle();
        Wait.click(recording.findViewById(R.id.stop_audio));

        // Notes are read back from the store by the reader's static bookId and page 0, which was
        // the page shown the whole time.
        List<MultiItem> notes = MultiItemDao.getInstance().findPage(BookActivity.bookId, 0);
        assertTrue(notes.stream().anyMatch(note -> note.getType() == BookPageDrawFragment.TYPE_LINK
                && "https://www.learnhub.example".equals(note.getContent())));
        assertTrue(notes.stream().anyMatch(note -> note.getType() == BookPageDrawFragment.TYPE_AUDIO));
    }
}
