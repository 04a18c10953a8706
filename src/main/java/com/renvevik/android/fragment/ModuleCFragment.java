/*
 * Hosts two child fragments in a ViewPager, with a pair of tab labels above it. onViewCreated
 * fills the page list with a ShowFragment at page 0 and a QuestionFragment at page 1. A
 * page-change listener calls highlightTab so the markers and label colors follow the page, and
 * tapping a label moves the pager. Activity results that reach this fragment are passed to every
 * child fragment, and permission results to the first child.
 */
package com.renvevik.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.quanzi_layout)
public class ModuleCFragment extends BaseFragment {
    @ViewInject(R.id.viewPager)
    public ViewPager viewPager;
    /**
     * The adapter gets this list by reference, so the clear and refill in onViewCreated are
     * exactly what the new adapter pages over.
     */
    private List<Fragment> fragments = new ArrayList<>();
    public ShowFragment showFragment;
    private QuestionFragment questionFragment;
    private static final String logTag = ModuleCFragment.class.getSimpleName();
    @ViewInject(R.id.tag1)
    private View firstTag;
    @ViewInject(R.id.tag2)
    private View secondTag;
    @ViewInject(R.id.text_my_answer)
    private TextView myAnswerText;
    @ViewInject(R.id.text_my_question)
    private TextView myQuestionText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The "my question" label selects page 0 and the "my answer" label selects page 1.
     */
    @Event(R.id.text_my_question)
    private void onMyQuestionTabClick(View view) {
        viewPager.setCurrentItem(0);
    }

    @Event(R.id.text_my_answer)
    private void onMyAnswerTabClick(View view) {
        viewPager.setCurrentItem(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFragment = new ShowFragment();
        questionFragment = new QuestionFragment();
        // The order of the list decides page order. highlightTab treats page 0 as the question
        // tab. A view made again starts from an empty list.
        fragments.clear();
        fragments.add(showFragment);
        fragments.add(questionFragment);
        // The child fragment manager scopes the pages to this fragment. onActivityResult and
        // onRequestPermissionsResult later query the same manager to find the children.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this.getChildFragmentManager(), fragments);
        Log.d(logTag, "onCreateView: sectionsPagerAdapter=" + sectionsPagerAdapter);
        Log.d(logTag, "onCreateView: mViewPager=" + viewPager);
        Log.d(logTag, "onCreateView: mTagAnswer=" + secondTag);
        viewPager.setAdapter(sectionsPagerAdapter);
        // highlightTab runs only when the page changes, so before the first change the tab look
        // comes from the layout.
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Asks the host for camera and external storage permission with request code 0; the cast
     * requires the host activity to be MainActivity.
     */
    private void requestCameraPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((MainActivity) getActivity()).requestAppPermission(permissions, 0);
    }

    /**
     * true shows the first marker and turns the question label red; false does the reverse. The
     * label that is not selected is set to grey.
     */
    public void highlightTab(boolean myQuestion) {
        if (myQuestion) {
            firstTag.setVisibility(View.VISIBLE);
            secondTag.setVisibility(View.GONE);
            myQuestionText.setTextColor(Color.RED);
            myAnswerText.setTextColor(Color.parseColor("#666666"));
        } else {
            firstTag.setVisibility(View.GONE);
            secondTag.setVisibility(View.VISIBLE);
            myQuestionText.setTextColor(Color.parseColor("#666666"));
            myAnswerText.setTextColor(Color.RED);
        }
    }

    /**
     * Serves pages straight from the list. FragmentPagerAdapter keeps the fragments it creates per
     * position, so the list order must not change while the adapter is in use.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 counts as the question tab; any other page selects the answer highlight.
            boolean myQuestions = position == 0;
            highlightTab(myQuestions);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child fragment the manager currently holds gets the result, so a child can act on
        // a result that arrives at this fragment.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Only the first child in the manager's list receives permission results. The list must
        // hold at least one fragment, because get(0) is called after the null check.
        if (fragments != null && fragments.get(0) != null) {
            fragments.get(0).onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }
}
