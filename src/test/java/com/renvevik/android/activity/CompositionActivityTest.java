/*
 * Robolectric tests for the composition screen, whose content depends on the interface_type extra.
 * Types 4 and 2 show tag clouds whose tags open a list or a video player, and type 3 shows an
 * audio grid. The audio path goes on into the track list. It covers the offline error layout and
 * retry, playback that wraps from the last track to the first, the share dialog and the error
 * toast after a pull-to-refresh. Playback is checked through the static playing path in
 * MediaPlayerUtils.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.widget.TagCloudView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CompositionActivityTest {
    /**
     * Base of the three track URLs that setUp registers and that the tests compare with the
     * playing path.
     */
    private static final String AUDIO = "http://app-res.learnhub.example/res/audio/";

    @Before
    public void setUp() {
        Wait.startServer();
        // Gives the shadow player a 5000 ms duration for each track, so these exact sources can be
        // prepared and played.
        for (String track : new String[]{"301.mp3", "302.mp3", "303.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + track), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    /**
     * Builds the activity and runs it through setup, with only the interface type set.
     */
    private static CompositionActivity open(int type) {
        return Robolectric.buildActivity(CompositionActivity.class, new Intent().putExtra("interface_type", type)).setup().get();
    }

    /** Taps the tag of that name in the tag clouds, and tells what it started. */
    private static Intent tapTag(CompositionActivity activity, String name) {
        // Each row view is built fresh by the adapter with no convert view. Tag children are
        // matched by exact text, and the first match is clicked, which ends the search.
        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.menu_listview)).getRefreshableView();
        Wait.until(() -> rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TagCloudView tags = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tag_grid);
            for (int j = 0; j < tags.getChildCount(); j++) {
                if (name.contentEquals(((android.widget.TextView) tags.getChildAt(j)).getText())) {
                    Wait.click(tags.getChildAt(j));
                    return shadowOf(activity).getNextStartedActivity();
                }
            }
        }
        // Reached only when no row holds the tag, so a missing tag fails the test by name.
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void compositionAndVideoTagsOpenTheirLists() {
        // Type 4's tag leads to ListActivity with file_id 12, and type 2's tag leads to
        // PlayActivity with file_id 21.
        Intent list = tapTag(open(4), "三年级写人");
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(12, list.getIntExtra("file_id", 0));
        Intent videos = tapTag(open(2), "古诗动画");
        assertEquals(PlayActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals(21, videos.getIntExtra("file_id", 0));
    }

    @Test
    public void audioGridOpensTheTracksThatPlayAndWrap() {
        CompositionActivity activity = open(3);
        GridView grid = activity.findViewById(R.id.composition_grid);
        Wait.until(() -> grid.getAdapter() != null);
        // Clicking the name view in the first grid cell opens the track list.
        Wait.click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.name));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SrcDetailActivity.class.getName(), started.getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the new track list start offline, so its error layout shows.
        // The saved network info is restored before the retry button is clicked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SrcDetailActivity tracks = Robolectric.buildActivity(SrcDetailActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, tracks.findViewById(R.id.error_layout).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Wait.click(tracks.findViewById(R.id.btn_retrive));
        ListView rows = ((PullToRefreshListView) tracks.findViewById(R.id.voice_listview)).getRefreshableView();
        Wait.until(() -> rows.getAdapter().getCount() == 3);

        // Row 2 is the last of the three tracks, so the next onNext wraps to the first: 303, then
        // 301. onNext followed by onPrevious lands back on 301 and leaves it playing.
        Wait.click(rows.getAdapter().getView(2, null, rows));
        Wait.until(() -> (AUDIO + "303.mp3").equals(MediaPlayerUtils.playingPath));
        tracks.onNext();
        Wait.until(() -> (AUDIO + "301.mp3").equals(MediaPlayerUtils.playingPath));
        tracks.onNext();
        tracks.onPrevious();
        Wait.until(() -> (AUDIO + "301.mp3").equals(MediaPlayerUtils.playingPath));
        assertTrue(MediaPlayerUtils.isPlaying());
        Wait.click(tracks.findViewById(R.id.share_btn));
        assertEquals("分享到", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Pulls the list down by 600 px through the ModuleZiXunTest helper, after which the
        // error_message toast is expected.
        com.renvevik.android.fragment.ModuleZiXunTest.pullWhileTheServerIsDown(tracks.findViewById(R.id.voice_listview), -600);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(tracks.getString(R.string.error_message)));
    }
}
