/*
 * Pages between two question lists, each a fragment loading from its own endpoint, switched by two
 * tab labels or by swiping. Results from other screens go to the fragments: a newly published
 * question goes to the top of the first list, and request 90 reloads the list shown unless the
 * user logged out.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvevik.android.R;
import com.renvevik.android.fragment.MyQuestionFragment;
import com.renvevik.android.utils.ApiEndpoints;
import com.taobao.openimui.entity.CustomQuestion;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The user's own questions (page 0) and the questions the user answered (page 1).
 */
@ContentView(R.layout.activity_my_question)
public class MyQuestionActivity extends BaseActivity {
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    /**
     * Built once with the screen; the adapter returns these same instances, and onActivityResult
     * reaches them through this array.
     */
    private final MyQuestionFragment[] fragments = {
            MyQuestionFragment.newInstance(ApiEndpoints.BASE_URL + ApiEndpoints.LOAD_MY_QUESTION_LIST),
            MyQuestionFragment.newInstance(ApiEndpoints.BASE_URL + ApiEndpoints.LOAD_MY_ANSWERED_QUESTION_LIST)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
    }

    @Event(R.id.text_my_question)
    private void onMyQuestionClick(View view) {
        viewPager.setCurrentItem(0);
    }

    @Event(R.id.text_my_answer)
    private void onMyAnswerClick(View view) {
        viewPager.setCurrentItem(1);
    }

    @Event(R.id.back)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && data != null) {
            // A published question is added to page 0 even when page 1 is shown.
            fragments[0].addQuestionToTop((CustomQuestion) data.getSerializableExtra(PublishQuestionActivity.EXTRA_SUBMIT_QUESTION));
        } else if (requestCode == 90 && resultCode != LoginActivity.RESULT_LOGOUT) {
            // Only the page on screen reloads; the other keeps the list it has loaded.
            fragments[viewPager.getCurrentItem()].loadQuestions(true);
        }
    }
}
