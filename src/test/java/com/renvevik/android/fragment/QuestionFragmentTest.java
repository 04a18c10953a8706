/*
 * A Robolectric test of QuestionFragment hosted on its own in a plain FragmentActivity. It covers
 * the question list, a row's picture grid and its sizing, opening a question, and asking one after
 * login. Rows are found by their text through AllQuestionActivityTest.row. The ask flow runs in
 * order: login started, login result, PublishQuestionActivity started, its result fed back, and
 * the new question then leads the list.
 */
package com.renvevik.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.Wait;
import com.renvevik.android.activity.AllQuestionActivityTest;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.LoginActivityTest;
import com.renvevik.android.activity.PublishQuestionActivity;
import com.renvevik.android.activity.PublishQuestionActivityTest;
import com.renvevik.android.activity.QuestionDetailActivity;
import com.taobao.openimui.entity.CustomQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentTest {

    @Before
    public void setUp() {
        Wait.startServer();
    }

    @Test
    public void circleQuestionsListOpenAndAskAfterLogin() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        QuestionFragment fragment = new QuestionFragment();
        // commitNow attaches the fragment synchronously, so getView is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView rows = ((PullToRefreshListView) fragment.getView().findViewById(R.id.question_listview)).getRefreshableView();
        android.widget.GridView pictures = AllQuestionActivityTest.row(rows, "《静夜思》的作者是谁？").findViewById(R.id.question_pic_grid);
        assertEquals(4, pictures.getAdapter().getCount());
        // Measured at an exact 480 px width with an unspecified height, the grid lays out 3
        // columns.
        pictures.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.UNSPECIFIED);
        assertEquals(3, pictures.getNumColumns());
        android.view.View fourth = pictures.getAdapter().getView(3, null, pictures).findViewById(R.id.pic_imageview);
        // The fourth picture, built with no convertView, must have square layout params of
        // positive size.
        assertEquals(fourth.getLayoutParams().width, fourth.getLayoutParams().height);
        assertTrue(fourth.getLayoutParams().width > 0);
        Wait.click(AllQuestionActivityTest.row(rows, "七八是多少？"));
        assertEquals(QuestionDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Wait.click(fragment.getView().findViewById(R.id.publish_question));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivityTest.login("13800000001", "123456");
        shadowOf(activity).receiveResult(login, LoginActivity.RESULT_LOGIN_OK, new Intent());
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishQuestionActivity.class.getName(), publish.getComponent().getClassName());
        // 7 is passed as the publish screen's result code, with data from
        // PublishQuestionActivityTest.ask for the text 圈子里问. Row 0 must then decode to that text.
        shadowOf(activity).receiveResult(publish, 7, PublishQuestionActivityTest.ask(publish, "圈子里问"));
        assertEquals("圈子里问", com.renvevik.android.utils.BinaryUtils.binaryToString(
                ((CustomQuestion) rows.getAdapter().getItem(0)).getQ_CONTENT()));
    }
}
