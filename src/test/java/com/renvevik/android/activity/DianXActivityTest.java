/*
 * Robolectric tests for the point-reading activity DianXActivity and the floating video player it
 * starts. They open book 1, which has three pages and two tappable sentence areas plus four extras
 * on its first page, or book 2. They then drive sentence playback, whole-page and repeat modes,
 * the chapter menu, page extras, notes of text, link, image and audio type, and renewal of an
 * expired session. Views are found by walking the current page fragment's view tree. Results are
 * read from shared static state: MediaPlayerUtils.playingPath, DianXActivity.menuState and
 * translateOn, AppContext.sessionId, BookDianXPageDrawFragment.previewBitmap, and the
 * DownloadManager and MultiItemDao singletons.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.android.fragment.BookDianXPageDrawFragment;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.widget.AreaView;
import com.renvevik.android.widget.MultiView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DianXActivityTest {
    /**
     * Base URL of book 1's files. Sentence sounds, extras and page pictures are all addressed
     * under it.
     */
    private static final String BOOK = "http://app-res.learnhub.example/book/1/";

    @Before
    public void setUp() {
        Wait.startServer();
        // Registers a 5000 ms duration for two sentence sounds and one extra song. The whole-page
        // test relies on this length to know when the first sentence ends.
        for (String sound : new String[]{"s1.mp3", "s2.mp3", "x/song.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BOOK + sound), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    /** The views of a kind that the page shows, extras included (they sit in their own frames). */
    static <T extends View> List<T> shown(BookDianXPageDrawFragment page, Class<T> type) {
        // Starts from the fragment's root view. A fragment without a view gives an empty list,
        // because collect stops on a null group.
        List<T> found = new ArrayList<>();
        collect((ViewGroup) page.getView(), type, found);
        return found;
    }

    private static <T extends View> void collect(ViewGroup group, Class<T> type, List<T> found) {
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A matching group is both added and descended into, so matches nested inside it are
            // found too.
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof ViewGroup) collect((ViewGroup) child, type, found);
        }
    }

    static ActivityController<DianXActivity> open(boolean online) {
        // Every call of this helper in the file passes true for online.
        Intent intent = new Intent().putExtra("book_id", 1).putExtra("online", online);
        ActivityController<DianXActivity> controller = Robolectric.buildActivity(DianXActivity.class, intent).setup();
        DianXActivity activity = controller.get();
        // Page 1's views appear only after the book loads, so the helper waits for at least four
        // MultiViews, page 1's extras. The controller is returned so tests can drive pause, stop
        // and destroy.
        Wait.until(() -> activity.getCurrentFragment() != null && shown(activity.getCurrentFragment(), MultiView.class).size() >= 4);
        return controller;
    }

    /**
     * Finds a sentence area on the current page by its pid. An unknown pid fails the test.
     */
    private static AreaView area(DianXActivity activity, int pid) {
        for (AreaView area : shown(activity.getCurrentFragment(), AreaView.class)) {
            if (area.getPid() == pid) return area;
        }
        throw new AssertionError("no area " + pid);
    }

    /**
     * Extras are the MultiViews that have no note item and do have a progress ring. Their pid
     * field is private, so it is read by reflection.
     */
    private static MultiView extra(DianXActivity activity, int pid) {
        for (MultiView view : shown(activity.getCurrentFragment(), MultiView.class)) {
            if (view.getItem() == null && view.circleProgress != null && view == view) {
                try {
                    java.lang.reflect.Field field = MultiView.class.getDeclaredField("pid");
                    field.setAccessible(true);
                    if (field.getInt(view) == pid) return view;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new AssertionError("no extra " + pid);
    }

    @Test
    public void opensTheBookTurnsPagesAndRemembersTheLastOne() {
        LoginActivityTest.login("13800000001", "123456");
        ActivityController<DianXActivity> controller = open(true);
        DianXActivity activity = controller.get();
        // Book 1 has three pages, and its first page has two sentence areas. Once the book has
        // loaded, the init layout is hidden and the chapter menu button is shown.
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(2, shown(activity.getCurrentFragment(), AreaView.class).size());
        assertEquals(View.GONE, activity.findViewById(R.id.init_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_menu).getVisibility());
        activity.viewPager.setCurrentItem(2);
        // After a full teardown, a new activity for the same book and online flag opens on page 2,
        // the page that was left last.
        controller.pause().stop().destroy();
        Intent intent = new Intent().putExtra("book_id", 1).putExtra("online", true);
        ActivityController<DianXActivity> reopened = Robolectric.buildActivity(DianXActivity.class, intent).setup();
        Wait.until(() -> reopened.get().viewPager.getAdapter() != null);
        assertEquals(2, reopened.get().viewPager.getCurrentItem());
        // Page 0 is chosen again before pause and stop, the same lifecycle steps after which page
        // 2 was found again on reopen.
        reopened.get().viewPager.setCurrentItem(0);
        reopened.pause().stop();
    }

    @Test
    public void aBookThatCanNotBeLoadedSaysSoAndCloses() {
        // The server is stopped only after pending work settles. The new activity then stays on
        // its init layout and shows the empty_error toast.
        Wait.settle();
        com.renvevik.server.AppServer.stop();
        DianXActivity activity = Robolectric.buildActivity(DianXActivity.class, new Intent().putExtra("book_id", 1).putExtra("online", true)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.init_layout).getVisibility());
        Wait.until(() -> org.robolectric.shadows.ShadowToast.showedToast(activity.getString(R.string.empty_error)));
        // Two seconds of main-looper time pass before the activity is expected to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        // Starts the server again, as setUp does, once this test is done.
        Wait.startServer();
    }

    @Test
    public void aTappedSentencePlaysAndShowsItsTranslation() {
        LoginActivityTest.login("13800000001", "123456");
        DianXActivity activity = open(true).get();
        Wait.click(area(activity, 1));
        // Each 150 ms idle lets delayed steps run on the paused main looper: the first brings area
        // 1's sound, the second its translation popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Wait.until(() -> (BOOK + "s1.mp3").equals(MediaPlayerUtils.playingPath) && MediaPlayerUtils.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The newest entry in popupWindows holds the translation of the tapped sentence.
        PopupWindow popup = activity.popupWindows.get(activity.popupWindows.size() - 1);
        assertEquals("你好！", ((TextView) popup.getContentView().findViewById(R.id.pop_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.voiceProgress.getVisibility());

        // voicePlay toggles between pause and resume. closeVoice stops playback and hides the
        // progress bar.
        Wait.click(activity.voicePlay);
        assertFalse(MediaPlayerUtils.isPlaying());
        Wait.click(activity.voicePlay);
        assertTrue(MediaPlayerUtils.isPlaying());
        Wait.click(activity.closeVoice);
        assertFalse(MediaPlayerUtils.isPlaying());
        assertEquals(View.GONE, activity.voiceProgress.getVisibility());
    }

    @Test
    public void theWholePageReadsOnFromTheTappedSentence() {
        LoginActivityTest.login("13800000001", "123456");
        DianXActivity activity = open(true).get();
        // With whole-page mode on, reading continues past the tapped sentence.
        Wait.click(activity.findViewById(R.id.switch_whole));
        Wait.click(area(activity, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Wait.until(() -> (BOOK + "s1.mp3").equals(MediaPlayerUtils.playingPath));
        // 5200 ms is just past the 5000 ms registered for s1, so by then the next sentence, s2,
        // must be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
        Wait.until(() -> (BOOK + "s2.mp3").equals(MediaPlayerUtils.playingPath));
    }

    @Test
    public void theSecondBookTheStoreListsOpensWithItsSentences() {
        LoginActivityTest.login("13800000001", "123456");
        // Book 2's sound is registered here because setUp covers only book 1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://app-res.learnhub.example/book/2/s1.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Book 2 opens with two pages and two areas on its first page. Its area 21 plays book 2's
        // first sound.
        Intent intent = new Intent().putExtra("book_id", 2).putExtra("third_book_id", 2).putExtra("online", true);
        DianXActivity activity = Robolectric.buildActivity(DianXActivity.class, intent).setup().get();
        Wait.until(() -> activity.getCurrentFragment() != null && shown(activity.getCurrentFragment(), AreaView.class).size() == 2);
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        Wait.click(area(activity, 21));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Wait.until(() -> "http://app-res.learnhub.example/book/2/s1.mp3".equals(MediaPlayerUtils.playingPath));
    }

    @Test
    public void repeatAndWholeExcludeEachOther() {
        LoginActivityTest.login("13800000001", "123456");
        DianXActivity activity = open(true).get();
        // Repeat sets menuState to MENU_MODE_SINGLE. Turning whole-page on then gives
        // MENU_MODE_DOUBLE and shows repeat as off, and turning whole-page off again returns
        // menuState to 0.
        Wait.click(activity.findViewById(R.id.switch_repeat));
        assertEquals(DianXActivity.MENU_MODE_SINGLE, DianXActivity.menuState);
        assertEquals(View.VISIBLE, activity.onRepeat.getVisibility());
        Wait.click(activity.findViewById(R.id.switch_whole));
        assertEquals(DianXActivity.MENU_MODE_DOUBLE, DianXActivity.menuState);
        assertEquals(View.VISIBLE, activity.offRepeat.getVisibility());
        assertEquals(View.VISIBLE, activity.onWhole.getVisibility());
        Wait.click(activity.findViewById(R.id.switch_whole));
        assertEquals(0, DianXActivity.menuState);
        // The first translate click turns translateOn off. The second click toggles it again and
        // is not asserted.
        Wait.click(activity.findViewById(R.id.switch_translate));
        assertFalse(DianXActivity.translateOn);
        assertEquals(View.VISIBLE, activity.offTranslate.getVisibility());
        Wait.click(activity.findViewById(R.id.switch_translate));
    }

    @Test
    public void aChapterRowJumpsToItsPage() {
        LoginActivityTest.login("13800000001", "123456");
        DianXActivity activity = open(true).get();
        Wait.click(activity.findViewById(R.id.open_menu));
        ListView chapters = activity.findViewById(R.id.menu_list);
        // The chapter list is filled after the menu opens, so the test waits for its three rows.
        // Tapping row 2 moves the pager to page 2.
        Wait.until(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
        Wait.tapRow(chapters, 2);
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void pageExtrasPlayOpenAndDownload() {
        LoginActivityTest.login("13800000001", "123456");
        DianXActivity activity = open(true).get();
        // Extra 9 plays a song. Extra 10 opens the floating video player with its URL and leaves a
        // preview bitmap set. Extra 11 opens the image preview, and extra 12 is a downloadable
        // text file.
        Wait.click(extra(activity, 9));
        Wait.until(() -> (BOOK + "x/song.mp3").equals(MediaPlayerUtils.playingPath));

        Wait.click(extra(activity, 10));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(BOOK + "x/cartoon.mp4", video.getStringExtra("extra_url"));
        assertTrue(BookDianXPageDrawFragment.previewBitmap != null);

        Wait.click(extra(activity, 11));
        assertEquals(ImagePreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        MultiView file = extra(activity, 12);
        shadowOf(activity).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After two clicks with storage permission granted, the ring shows the pause label and the
        // download entry for the file is STOPPED.
        file.performClick();
        file.performClick();
        Wait.idle();
        DonutProgress ring = file.circleProgress;
        assertEquals("暂停", ring.getText());
        assertEquals(DownloadState.STOPPED, DownloadManager.getInstance().getDownloadInfo(BOOK + "x/words.txt").getState());
        // A third click lets the download reach FINISHED. A click on the finished file starts an
        // ACTION_VIEW intent of type text/plain.
        file.performClick();
        Wait.until(() -> DownloadManager.getInstance().getDownloadInfo(BOOK + "x/words.txt").getState() == DownloadState.FINISHED);
        file.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
    }

    @Test
    public void theFloatingPlayerPlaysOverThePageAndCloses() {
        // The static previewBitmap is set before the player is built, and the test then expects
        // layout_bg to have a background.
        BookDianXPageDrawFragment.previewBitmap = android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.RGB_565);
        Intent intent = new Intent().putExtra("extra_url", BOOK + "x/cartoon.mp4").putExtra("show_close", true);
        FloatActivity player = Robolectric.buildActivity(FloatActivity.class, intent).setup().get();
        // The player's first child is the VideoView whose URI and playing state are checked. The
        // player's close button finishes the activity.
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard video = player.findViewById(R.id.videocontroller);
        android.widget.VideoView surface = (android.widget.VideoView) video.getChildAt(0);
        assertEquals(BOOK + "x/cartoon.mp4", shadowOf(surface).getVideoURIString());
        assertTrue(surface.isPlaying());
        assertTrue(player.findViewById(R.id.layout_bg).getBackground() != null);
        Wait.click(video.rigthClose);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aTextNoteIsKeptOnItsPage() {
        LoginActivityTest.login("13800000001", "123456");
        ActivityController<DianXActivity> controller = open(true);
        DianXActivity activity = controller.get();
        ViewGroup menu = activity.findViewById(R.id.multi_menu);
        // Child 0 of the note menu is clicked before each option, and child 1 opens the text-note
        // dialog.
        Wait.click(menu.getChildAt(0));
        Wait.click(menu.getChildAt(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_txt)).setText("记得背单词");
        Wait.click(dialog.findViewById(R.id.txt_confirm));
        // Notes are counted by exact text on the current page. After a full teardown and a fresh
        // open the count must match, so the note has to outlive the activity.
        int notes = countNotes(activity);
        assertTrue(notes > 0);
        controller.pause().stop().destroy();
        DianXActivity again = open(true).get();
        assertEquals(notes, countNotes(again));
    }

    @Test
    public void aNoteDroppedOnDeleteIsRemoved() {
        LoginActivityTest.login("13800000001", "123456");
        DianXActivity activity = open(true).get();
        ViewGroup menu = activity.findViewById(R.id.multi_menu);
        Wait.click(menu.getChildAt(0));
        // Child 5 opens the link-note dialog. Text entered without a scheme is stored with an http
        // scheme in front, as the assert below shows.
        Wait.click(menu.getChildAt(5));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_txt)).setText("www.learnhub.example");
        Wait.click(dialog.findViewById(R.id.txt_confirm));
        MultiView link = null;
        for (MultiView view : shown(activity.getCurrentFragment(), MultiView.class)) {
            if (view.getItem() != null && view.getItem().getContent().contains("learnhub")) link = view;
        }
        assertEquals("http://www.learnhub.example", link.getItem().getContent());
        shadowOf(activity).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clicking the link note starts an activity whose extra_url is the stored address.
        Wait.click(link);
        assertEquals("http://www.learnhub.example", shadowOf(activity).getNextStartedActivity().getStringExtra("extra_url"));

        // Drag to delete: a long press, a small move to (10, 10), 50 ms of looper time, then a
        // move and a release over the centre of deleteButton.
        link.performLongClick();
        long t = android.os.SystemClock.uptimeMillis();
        link.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        int[] at = new int[2];
        activity.deleteButton.getLocationOnScreen(at);
        // The centre is the button's on-screen origin plus half its size. For example, origin
        // (100, 900) and size 80 by 60 give (140, 930).
        float x = at[0] + activity.deleteButton.getWidth() / 2f;
        float y = at[1] + activity.deleteButton.getHeight() / 2f;
        link.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        link.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The dropped note leaves the view tree, and MultiItemDao's findPage(1, 0) returns no item
        // with that content.
        assertNull(link.getParent());
        assertTrue(com.renvevik.android.download.MultiItemDao.getInstance().findPage(1, 0).stream()
                .noneMatch(item -> item.getContent().contains("learnhub")));
    }

    /**
     * Reads AudioRecorder's private recorder field from its single instance. The tests treat null
     * as no recording under way.
     */
    private static Object recording() throws ReflectiveOperationException {
        java.lang.reflect.Field recorder = com.renvevik.android.utils.AudioRecorder.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        return recorder.get(com.renvevik.android.utils.AudioRecorder.getInstance());
    }

    @Test
    public void anAudioNoteIsRecordedAfterTheCountdownAndAPictureComesFromThePhotos() throws Exception {
        LoginActivityTest.login("13800000001", "123456");
        DianXActivity activity = open(true).get();
        shadowOf(activity).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA);
        ViewGroup menu = activity.findViewById(R.id.multi_menu);
        Wait.click(menu.getChildAt(0));
        // The image option sits at MENU_IMAGE + 1 among the menu's children. Choosing local
        // pictures starts a pick from the images content URI.
        Wait.click(menu.getChildAt(BookDianXPageDrawFragment.MENU_IMAGE + 1));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_local_video));
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());

        Wait.click(menu.getChildAt(0));
        Wait.click(menu.getChildAt(3));
        // Starting and at once stopping, then waiting 4.5 s of real time and idling, must still
        // leave the recorder field null.
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_start_video));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.stop_audio));
        Thread.sleep(4500);
        Wait.idle();
        assertNull(recording());

        Wait.click(menu.getChildAt(0));
        Wait.click(menu.getChildAt(3));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_start_video));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On the second try the countdown runs out. The test polls until a recorder exists, then
        // stops it, which clears the field and adds an audio-type note to the page.
        Wait.until(() -> {
            try {
                return recording() != null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        Wait.click(dialog.findViewById(R.id.stop_audio));
        assertNull(recording());
        assertTrue(shown(activity.getCurrentFragment(), MultiView.class).stream()
                .anyMatch(view -> view.getItem() != null && view.getItem().getType() == BookDianXPageDrawFragment.MENU_AUDIO));
    }

    /**
     * Counts the notes on the current page whose content is exactly the text that
     * aTextNoteIsKeptOnItsPage saves.
     */
    private static int countNotes(DianXActivity activity) {
        int notes = 0;
        for (MultiView view : shown(activity.getCurrentFragment(), MultiView.class)) {
            if (view.getItem() != null && "记得背单词".equals(view.getItem().getContent())) notes++;
        }
        return notes;
    }

    @Test
    public void anExpiredSessionOnTheHotspotsIsRenewedOrAsksForLogin() throws Exception {
        LoginActivityTest.login("13800000001", "123456");
        // Reads the server's private SESSIONS map, so a renewal shows up as exactly one new
        // session.
        java.lang.reflect.Field field = com.renvevik.server.Accounts.class.getDeclaredField("SESSIONS");
        field.setAccessible(true);
        java.util.Map<?, ?> sessions = (java.util.Map<?, ?>) field.get(null);
        int before = sessions.size();
        // Page 2 meets the expired session; page 1's picture comes after the renewal.
        CountDownLatch picture = holdPicture(BOOK + "p1.png");
        AppContext.sessionId = "expired";
        Intent intent = new Intent().putExtra("book_id", 1).putExtra("online", true);
        DianXActivity renewed = Robolectric.buildActivity(DianXActivity.class, intent).setup().get();
        // One new session shows the expired session was renewed. Only then is the held picture
        // released and each page checked for doubled points.
        Wait.until(() -> sessions.size() == before + 1);
        Wait.settle();
        picture.countDown();
        assertEachPageShowsItsPointsOnce(renewed);

        // The server refuses the stored token: one login screen. Closed without logging in, the
        // next page that meets the expired session asks again.
        AppContext.sessionId = "expired";
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), AppContext.TOKEN_KEY, "refused");
        DianXActivity activity = Robolectric.buildActivity(DianXActivity.class, intent).setup().get();
        // Only one login request may follow. Afterwards the token preference is empty rather than
        // missing, which the default x would reveal.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Wait.settle();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(BookDianXPageDrawFragment.REQUEST_CODE_DIANDU_LOGIN, login.requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("", PreferenceUtils.getPreference(activity, AppContext.TOKEN_KEY, "x"));
        // Cancelling the login and moving to page 2 brings a new login request. This time the test
        // logs in and returns RESULT_LOGIN_OK.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        activity.viewPager.setCurrentItem(2);
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        login = shadowOf(activity).getNextStartedActivityForResult();
        LoginActivityTest.login("13800000001", "123456");
        shadowOf(activity).receiveResult(login.intent, LoginActivity.RESULT_LOGIN_OK, new Intent());
        // Back on page 0, every page made so far must show its points exactly once after the
        // second renewal path.
        activity.viewPager.setCurrentItem(0);
        assertEachPageShowsItsPointsOnce(activity);
    }

    /** A new Glide, with nothing cached, that holds the picture at url until the latch opens. */
    private static CountDownLatch holdPicture(String url) throws ReflectiveOperationException {
        // Glide's private tearDown drops the singleton, so Glide.get below builds a new instance.
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        CountDownLatch latch = new CountDownLatch(1);
        // The registered factory serves GlideUrl to InputStream loads. Its fetcher blocks only on
        // the one URL, for at most 15 seconds, and then fetches as usual.
        Glide.get(RuntimeEnvironment.getApplication()).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (model, width, height) -> new HttpUrlFetcher(model) {
                    @Override
                    public InputStream loadData(Priority priority) throws Exception {
                        if (model.toStringUrl().equals(url)) latch.await(15, TimeUnit.SECONDS);
                        return super.loadData(priority);
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
        return latch;
    }

    /**
     * Once the pages made have their pictures and nothing is under way: page 1 has two sentences
     * and four extras, page 2 one sentence.
     */
    private static void assertEachPageShowsItsPointsOnce(DianXActivity activity) {
        // These are the fragments the adapter has made so far. One without a view is skipped while
        // waiting for pictures.
        List<android.support.v4.app.Fragment> pages = ((com.renvevik.android.adapter.BookDianXPageFragmentAdapter) activity.viewPager.getAdapter()).getFragments();
        Wait.until(() -> pages.stream().allMatch(page -> page.getView() == null
                || ((ImageView) page.getView().findViewById(R.id.book_page_image)).getDrawable() != null));
        Wait.settle();
        BookDianXPageDrawFragment first = (BookDianXPageDrawFragment) pages.get(0);
        BookDianXPageDrawFragment second = (BookDianXPageDrawFragment) pages.get(1);
        assertEquals(2, shown(first, AreaView.class).size());
        // Extras are the MultiViews without an item, so notes added in earlier steps do not affect
        // this count.
        assertEquals(4, shown(first, MultiView.class).stream().filter(view -> view.getItem() == null).count());
        assertEquals(1, shown(second, AreaView.class).size());
    }
}
