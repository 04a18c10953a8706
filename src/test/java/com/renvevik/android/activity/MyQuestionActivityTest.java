/*
 * Tests MyQuestionActivity's two fragment pages: questions at index 0 and answers at index 1,
 * found by their order in the fragment manager. One test chains helpers from other tests. It asks
 * and answers a question, publishes a new one through PublishQuestionActivity and hands the result
 * back, then pulls to refresh with an expired session and checks that the list grows. A user who
 * answered then finds the question on the answers page, where publish is hidden.
 */
package com.renvevik.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.taobao.openimui.entity.CustomQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyQuestionActivityTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    /** The page's fragment: 0 my questions, 1 my answers. */
    private static View page(MyQuestionActivity activity, int index) {
        // This depends on the fragment manager listing the pages in tab order.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    private static ListView rows(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.question_listview)).getRefreshableView();
    }

    @Test
    public void listsMyQuestionsAndAnswersAndPutsANewQuestionOnTop() {
        QuestionDetailActivityTest.askedAndAnswered("我问的问题", "我的回答");
        MyQuestionActivity mine = Robolectric.setupActivity(MyQuestionActivity.class);
        View questions = page(mine, 0);
        AllQuestionActivityTest.row(rows(questions), "我问的问题");

        Wait.click(questions.findViewById(R.id.publish));
        Intent publish = shadowOf(mine).getNextStartedActivity();
        Intent result = PublishQuestionActivityTest.ask(publish, "又问一个");
        // The publish result is handed back by hand. The new question must come first in the list
        // at once, without a reload. Its content is stored encoded, so it is decoded with
        // binaryToString before comparing.
        shadowOf(mine).receiveResult(publish, 7, result);
        assertEquals("又问一个", com.renvevik.android.utils.BinaryUtils.binaryToString(
                ((CustomQuestion) rows(questions).getAdapter().getItem(0)).getQ_CONTENT()));
        int count = rows(questions).getAdapter().getCount();
        int answered = rows(page(mine, 1)).getAdapter().getCount();
        com.handmark.pulltorefresh.library.PullToRefreshListView pull = questions.findViewById(R.id.question_listview);
        // Giving the list a size lets the pull gesture act on it.
        pull.layout(0, 0, 480, 800);
        PublishQuestionActivityTest.ask("别处问的");
        // A stale session id makes the refresh renew it. The wait only ends once the pull is over
        // and the id has changed.
        com.renvevik.android.AppContext.sessionId = "expired";
        com.renvevik.android.fragment.ModuleZiXunTest.pull(pull, 600);
        Wait.until(() -> !pull.isRefreshing() && !"expired".equals(com.renvevik.android.AppContext.sessionId));
        Wait.settle();
        assertEquals(count + 1, rows(questions).getAdapter().getCount());
        AllQuestionActivityTest.row(rows(questions), "别处问的");
        // Asking another question must not change the count of answered questions.
        assertEquals(answered, rows(page(mine, 1)).getAdapter().getCount());

        LoginActivityTest.login("13800000003", "111111");
        MyQuestionActivity answerer = Robolectric.setupActivity(MyQuestionActivity.class);
        Wait.click(answerer.findViewById(R.id.text_my_answer));
        View answers = page(answerer, 1);
        assertEquals(View.GONE, answers.findViewById(R.id.publish).getVisibility());
        AllQuestionActivityTest.row(rows(answers), "我问的问题");
    }
}
