/*
 * Hosts the shelf activity inside a fragment by running it in a LocalActivityManager and placing
 * its window's decor view in a FrameLayout. Resume, pause, stop and destroy are forwarded to the
 * manager, so the embedded activity follows the fragment's lifecycle.
 */
package com.renvevik.android.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvevik.android.activity.BookShelfActivity;

/**
 * The shelf tab: runs the shelf (BookShelfActivity, on the same fragment_module1 layout) inside
 * the tab, made anew each time the tab is shown so that it lists the books downloaded meanwhile.
 */
public class ModuleAFragment extends BaseFragment  {
    private LocalActivityManager shelfManager;
    private FrameLayout shelfFrame;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public ModuleAFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Single mode: the manager keeps at most one embedded activity resumed.
        shelfManager = new LocalActivityManager(getActivity(), true);
        shelfManager.dispatchCreate(savedInstanceState);
        shelfFrame = new FrameLayout(getActivity());
        showShelf();
        return shelfFrame;
    }

    public void showShelf() {
        Intent shelf = new Intent(getActivity(), BookShelfActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Old views are removed first, so the frame holds only the latest decor view.
        shelfFrame.removeAllViews();
        shelfFrame.addView(shelfManager.startActivity("shelf", shelf).getDecorView());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when show or hide toggles this fragment; being shown again restarts the shelf.
        if (!hidden) {
            showShelf();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shelfManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        shelfManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        shelfManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shelfManager.dispatchDestroy(getActivity().isFinishing());
    }
}
