/*
 * Shows a list of pictures passed in the intent in a pager, starting at a given position, with a
 * position counter in the title bar that an intent flag can hide. Each page's fragment is created
 * from the picture's path when the pager needs it. Callers open this screen through startPreview,
 * which puts copies of their lists into the intent.
 */
package com.renvevik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.fragment.ImagePreviewFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Pictures shown one a page ("previewList", from "position"); a tap on the picture shows or hides
 * the title bar.
 */
@ContentView(R.layout.activity_image_preview)
public class ImagePreviewActivity extends BaseActivity {
    @ViewInject(R.id.preview_pager)
    private ViewPager pager;
    @ViewInject(R.id.preview_bar)
    private View titleBar;
    @ViewInject(R.id.preview_index)
    private TextView indexText;
    private List<LocalMedia> pictures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list arrives as the ArrayList that startPreview put into the intent.
        pictures = (List<LocalMedia>) getIntent().getSerializableExtra("previewList");
        if (getIntent().getBooleanExtra("no_index", false)) {
            indexText.setVisibility(View.GONE);
        }
        // A state adapter can drop and rebuild page fragments, so each page is created here from
        // its path rather than kept.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImagePreviewFragment.newInstance(pictures.get(position).getPath());
            }

            @Override
            public int getCount() {
                return pictures.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A counter that starts at 1; e.g. the third of five pictures reads 3/5.
                indexText.setText((position + 1) + "/" + pictures.size());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        // Set here too, since no page-change event fires when the start position is already the
        // current page, such as position 0.
        indexText.setText((position + 1) + "/" + pictures.size());
    }

    /**
     * Shows the pictures from this position; the caller hears the result under request code 68.
     */
    public static void startPreview(Activity activity, List<LocalMedia> images, List<LocalMedia> selected,
                                    int maxSelectNum, int position) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        // Copied into ArrayLists, which are Serializable and so can go into the intent.
        intent.putExtra("previewList", new ArrayList<>(images));
        intent.putExtra("previewSelectList", new ArrayList<>(selected));
        intent.putExtra("maxSelectNum", maxSelectNum);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, 68);
    }

    public void onImageTap() {
        // Each tap flips the bar between shown and gone.
        titleBar.setVisibility(titleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Event(R.id.back)
    private void onBackClick(View v) {
        finish();
    }
}
