/*
 * Drives ExtraActivity down its chain of list screens, from categories to a page's URL and title.
 * Each tap returns the intent the next screen would start, and the test feeds that intent back
 * into a fresh ExtraActivity. The interface_type extra picks which list is shown, and the asserted
 * extras show how it moves from one level to the next. setUp starts the server before each test,
 * because the rows are loaded from it.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.renvevik.android.R;
import com.renvevik.android.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtraActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    /** Opens the list, taps its row and returns what the tap started. */
    private static Intent tap(Intent intent, int count, int row) {
        // setup() runs create, start and resume, so the list starts loading before rows() waits
        // for exactly count rows.
        ExtraActivity activity = Robolectric.buildActivity(ExtraActivity.class, intent).setup().get();
        ListView rows = ListActivityTest.rows(activity, R.id.voice_listview, count);
        // The adapter builds a fresh row view, and the click goes to that row's item_layout child
        // rather than through the list's item click.
        Wait.click(rows.getAdapter().getView(row, null, rows).findViewById(R.id.item_layout));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawingsCategoriesThenDrawingsThenThePage() {
        // Type 0 with the drawings title lists two categories. Tapping the first gives type 1 and
        // file_id 1, and the next tap reuses that intent as its own.
        Intent drawings = tap(new Intent().putExtra("file_title", "简笔画").putExtra("interface_type", 0), 2, 0);
        assertEquals(1, drawings.getIntExtra("interface_type", 0));
        assertEquals(1, drawings.getIntExtra("file_id", 0));
        Intent page = tap(drawings, 2, 0);
        assertEquals("http://www.learning-app.example/draw/7.htm", page.getStringExtra("extra_url"));
        assertEquals("小猫", page.getStringExtra("extra_title"));
    }

    @Test
    public void outsideReadingMenusThenChaptersThenThePage() {
        // Type 2 lists two menus. The second row leads to type 3, a chapter list whose single row
        // opens the page.
        Intent chapters = tap(new Intent().putExtra("interface_type", 2), 2, 1);
        assertEquals(3, chapters.getIntExtra("interface_type", 0));
        Intent page = tap(chapters, 1, 0);
        assertEquals("http://www.learning-app.example/read/7.htm", page.getStringExtra("extra_url"));
    }

    @Test
    public void aPullWhileTheServerIsDownEnds() {
        ExtraActivity activity = Robolectric.buildActivity(ExtraActivity.class, new Intent().putExtra("interface_type", 2)).setup().get();
        ListActivityTest.rows(activity, R.id.voice_listview, 2);
        // There is no assertion of its own here: the test passes if the pull helper returns for a
        // list that already holds its two rows.
        com.renvevik.android.fragment.ModuleZiXunTest.pullWhileTheServerIsDown(activity.findViewById(R.id.voice_listview), -600);
    }
}
