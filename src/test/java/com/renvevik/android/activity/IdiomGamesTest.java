/*
 * Exercises the idiom games reached from ExpandActivity. The hub starts IdomGuess or IdiomLevel
 * with extras. IdomGuess checks a typed answer, IdiomLevel lists gateways that open according to
 * saved progress, and IdiomActivity runs a timed chain where tapped tiles fill answer slots.
 * Helpers build each screen from an intent, wait for its server data, then act through the views.
 * Progress is kept in the app's SharedPreferences under EXTRA_DIFFICULTY_LEVEL plus the level
 * number: the chain game writes it and the level grid reads it.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.entry.ChengYuWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdiomGamesTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @Test
    public void theHubOpensEachGame() {
        ExpandActivity hub = Robolectric.setupActivity(ExpandActivity.class);
        Wait.click(hub.findViewById(R.id.normal_play_two));
        // normal_play_two starts IdomGuess with game type 1, while intermediate_level starts
        // IdiomLevel with level 2 and the label 中级.
        assertEquals(1, shadowOf(hub).getNextStartedActivity().getIntExtra(IdomGuess.GAME_TYPE_KEY, 0));
        Wait.click(hub.findViewById(R.id.intermediate_level));
        Intent level = shadowOf(hub).getNextStartedActivity();
        assertEquals(2, level.getIntExtra(IdiomLevel.EXTRA_LEVEL, 0));
        assertEquals("中级", level.getStringExtra(IdiomLevel.EXTRA_DIFFICULTY_LEVEL));
    }

    /**
     * Puts one character of text into each slot of the choose grid and blanks the rest. For
     * example, 一日千 in four slots leaves slot 3 empty.
     */
    private static void answer(IdomGuess game, String text) {
        GridView slots = game.findViewById(R.id.choose_grid);
        for (int i = 0; i < slots.getChildCount(); i++) {
            ((EditText) slots.getChildAt(i).findViewById(R.id.edit_guess_item))
                    .setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
        }
        Wait.click(game.findViewById(R.id.guess_submit));
    }

    @Test
    public void guessingAnIdiomChecksTheLengthAndTheAnswer() {
        IdomGuess game = Robolectric.buildActivity(IdomGuess.class, new Intent().putExtra(IdomGuess.GAME_TYPE_KEY, 0)).setup().get();
        TextView question = game.findViewById(R.id.guess_question);
        // Both the first question and its four answer slots arrive after setup, so the test waits
        // for both before typing.
        Wait.until(() -> "一天跑一千里的马".contentEquals(question.getText())
                && ((GridView) game.findViewById(R.id.choose_grid)).getChildCount() == 4);
        // Three characters in a four-slot idiom trip the completeness toast, ahead of any check of
        // the answer itself.
        answer(game, "一日千");
        assertTrue(ShadowToast.showedToast("请输入完整答案哦~"));
        answer(game, "一日万里");
        assertTrue(ShadowToast.showedToast("猜错了"));
        answer(game, "一日千里");
        AlertDialog right = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("回答正确！", shadowOf(right).getMessage().toString());
        Wait.click(right.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("画蛇的时候多画了脚", question.getText().toString());

        // The tip dialog ends with the answer. Dismissing it moves to the next question, which
        // here wraps back to the first; skip then moves forward again.
        Wait.click(game.findViewById(R.id.tip_show));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("谜底：画蛇添足"));
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("一天跑一千里的马", question.getText().toString());
        Wait.click(game.findViewById(R.id.guess_skip));
        assertEquals("画蛇的时候多画了脚", question.getText().toString());
        Wait.click(game.findViewById(R.id.header_back));
        assertTrue(game.isFinishing());
    }

    @Test
    public void gatewaysBeyondTheSavedProgressAreLocked() {
        // With no saved progress for level 1, only gateway 1 is open. The second cell shows its
        // lock, and tapping it starts nothing.
        Intent intent = new Intent().putExtra(IdiomLevel.EXTRA_LEVEL, 1).putExtra(IdiomLevel.EXTRA_DIFFICULTY_LEVEL, "初级");
        IdiomLevel levels = Robolectric.buildActivity(IdiomLevel.class, intent).setup().get();
        GridView grid = ((PullToRefreshGridView) levels.findViewById(R.id.level_grid)).getRefreshableView();
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, second.findViewById(R.id.lock_icon).getVisibility());
        Wait.click(second);
        assertNull(shadowOf(levels).getNextStartedActivity());
        Wait.click(grid.getAdapter().getView(0, null, grid));
        // The open gateway is started for a result and carries gateway number 1 and the level's
        // gateway count of 3.
        Intent game = shadowOf(levels).getNextStartedActivityForResult().intent;
        assertEquals(1, game.getIntExtra(IdiomLevel.EXTRA_GATEWAY, 0));
        assertEquals(3, game.getIntExtra(IdiomLevel.EXTRA_GATEWAY_SIZE, 0));

        PullToRefreshGridView list = levels.findViewById(R.id.level_grid);
        // A failed pull followed by a successful one must still leave exactly three gateways.
        com.renvevik.android.fragment.ModuleZiXunTest.pullWhileTheServerIsDown(list, -600);
        com.renvevik.android.fragment.ModuleZiXunTest.pull(list, -600);
        Wait.until(() -> !list.isRefreshing());
        assertEquals(3, grid.getAdapter().getCount());
    }

    private static IdiomActivity chain() {
        return chain(1);
    }

    /**
     * The level number 1 travels in EXTRA_DIFFICULTY_LEVEL. The gateway count of 3 matters because
     * only the last gateway finishes the level.
     */
    private static IdiomActivity chain(int gateway) {
        Intent intent = new Intent().putExtra(IdiomLevel.EXTRA_DIFFICULTY_LEVEL, 1)
                .putExtra(IdiomLevel.EXTRA_GATEWAY, gateway).putExtra(IdiomLevel.EXTRA_GATEWAY_SIZE, 3);
        IdiomActivity game = Robolectric.buildActivity(IdiomActivity.class, intent).setup().get();
        GridView choices = game.findViewById(R.id.answer_grid);
        Wait.until(() -> choices.getAdapter().getCount() > 0);
        // Idling the main looper for 100 ms runs work posted after the data load before any tile
        // is picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return game;
    }

    /**
     * Clicks the first visible tile that shows word. Tiles that are not VISIBLE are skipped, so a
     * repeated character takes its next copy. If no visible tile shows word, the test fails.
     */
    private static void pick(IdiomActivity game, String word) {
        GridView choices = game.findViewById(R.id.answer_grid);
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView tile = choices.getChildAt(i).findViewById(R.id.level_txt);
            if (word.contentEquals(tile.getText()) && choices.getChildAt(i).getVisibility() == View.VISIBLE) {
                Wait.click(tile);
                return;
            }
        }
        throw new AssertionError(word + " not offered");
    }

    @Test
    public void aRightChainPassesTheGatewayAndSavesTheProgress() {
        IdiomActivity game = chain();
        pick(game, "气");
        pick(game, "风");
        pick(game, "发");
        AlertDialog passed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("闯关成功", shadowOf(passed).getTitle().toString());
        // After passing gateway 1, the value 1 is stored under the key for level 1.
        assertEquals(1, game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE)
                .getInt(IdiomLevel.EXTRA_DIFFICULTY_LEVEL + 1, 0));
    }

    @Test
    public void anEmptiedSlotTakesNoSecondTapAndAFullAnswerNoMorePicks() {
        IdiomActivity game = chain();
        pick(game, "气");
        GridView slots = game.findViewById(R.id.choose_grid);
        // The first pick is expected to land in slot 5 of the choose grid.
        TextView picked = slots.getChildAt(5).findViewById(R.id.level_txt);
        assertEquals("气", picked.getText().toString());
        // The first tap empties the slot. The second tap hits an empty slot and must change
        // nothing, so the same three picks still complete the chain.
        Wait.click(picked);
        Wait.click(picked);
        pick(game, "气");
        pick(game, "风");
        pick(game, "发");
        assertEquals("闯关成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ShadowAlertDialog.reset();
        // Gateway 3 of 3 needs two idioms. Once the first is complete, waiting 1100 ms must bring
        // up no dialog, and play continues with the second idiom.
        IdiomActivity longer = chain(3);
        pick(longer, "心");
        pick(longer, "杂");
        pick(longer, "念");
        pick(longer, "天");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        pick(longer, "念");
        pick(longer, "不");
        pick(longer, "忘");
        assertEquals("恭喜你完成关卡！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void everyGatewayOfEveryLevelPlaysToItsEndAndOnlyTheLastFinishesTheLevel() throws ReflectiveOperationException {
        // The game's private words list is read by reflection, so each gateway's chain can be
        // played without hard-coding its idioms.
        java.lang.reflect.Field words = IdiomActivity.class.getDeclaredField("words");
        words.setAccessible(true);
        for (int level = 1; level <= 3; level++) {
            Context app = org.robolectric.RuntimeEnvironment.getApplication();
            // Progress 9 is stored before the grid opens, so every gateway the grid lists is
            // expected to be tappable.
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt(IdiomLevel.EXTRA_DIFFICULTY_LEVEL + level, 9).commit();
            IdiomLevel levels = Robolectric.buildActivity(IdiomLevel.class, new Intent().putExtra(IdiomLevel.EXTRA_LEVEL, level)).setup().get();
            GridView grid = ((PullToRefreshGridView) levels.findViewById(R.id.level_grid)).getRefreshableView();
            Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
            int count = grid.getAdapter().getCount();
            for (int position = 0; position < count; position++) {
                Wait.click(grid.getAdapter().getView(position, null, grid));
                IdiomActivity game = Robolectric.buildActivity(IdiomActivity.class, shadowOf(levels).getNextStartedActivityForResult().intent).setup().get();
                Wait.until(() -> ((GridView) game.findViewById(R.id.answer_grid)).getAdapter().getCount() > 0);
                List<ChengYuWord> chain = (List<ChengYuWord>) words.get(game);
                // Index 0 is the given idiom. Each later idiom is answered with its last three
                // characters, after idling 1100 ms so the game moves on to it.
                for (int i = 1; i < chain.size(); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                    for (char word : chain.get(i).getWORD_LAST_THREE().toCharArray()) pick(game, String.valueOf(word));
                }
                AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
                // Only the final gateway of a level shows the completion message; every earlier
                // one shows the gateway-passed title.
                if (position == count - 1) {
                    assertEquals("恭喜你完成关卡！", shadowOf(result).getMessage().toString());
                } else {
                    assertEquals("闯关成功", shadowOf(result).getTitle().toString());
                }
            }
        }
    }

    @Test
    public void aWrongChainOrTheTimeoutFails() {
        IdiomActivity game = chain();
        pick(game, "天");
        pick(game, "人");
        pick(game, "心");
        assertEquals("接龙失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Dismissing the wrong-chain dialog leaves the game open, and its timer keeps running.
        Wait.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowAlertDialog.reset();

        // Idling 31 seconds runs the countdown out. The failure dialog shows again and the timer
        // reads 0s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("接龙失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("0s", ((TextView) game.findViewById(R.id.time_txt)).getText().toString());
    }
}
