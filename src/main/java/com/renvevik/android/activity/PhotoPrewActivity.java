/*
 * Previews images as full-screen pages and lets the user drop some, returning the dropped paths.
 * onCreate loads one bitmap per path from the intent into an ImageView page, sets the adapter and
 * opens at the requested index. A page listener keeps currentPosition current, so a delete removes
 * the shown page and its path together. Closing, pressing back, or deleting the last page returns
 * the removed paths with result code 6.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvevik.android.R;
import com.renvevik.android.utils.FilePathUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_photo)
public class PhotoPrewActivity extends BaseActivity {


    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    /**
     * Created lazily by addPage; stays null for an empty path list, and the adapter then reports
     * zero pages.
     */
    private ArrayList<View> pageViews = null;
    private PagePagerAdapter pagerAdapter;
    private int currentPosition;
    private ArrayList<CharSequence> picPaths;
    /**
     * Paths deleted in this session, in deletion order; returned under EXTRA_PIC_PATHS.
     */
    private ArrayList<CharSequence> removedPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        removedPaths = new ArrayList<>();
        Intent intent = getIntent();
        // Index of the page to show first, defaulting to 0.
        int id = intent.getIntExtra(PhotoPrewActivity.EXTRA_PIC_ID,0);
        picPaths = intent.getCharSequenceArrayListExtra(PhotoPrewActivity.EXTRA_PIC_PATHS);
        // One page per path in the same order, so page index i and picPaths index i stay aligned.
        for (int i = 0; i < picPaths.size(); i++) {
            Bitmap bitmap = FilePathUtil.loadBitmap(picPaths.get(i).toString());
            addPage(bitmap);
        }
        pagerAdapter = new PagePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(id);
    }
    public static final String EXTRA_PIC_ID = "pic_id";
    public static final String EXTRA_PIC_PATHS="pic_paths";

    @Event(R.id.preview_delete)
    private void onDeleteClick(View view){
        // Removes the page and the path at the same index to keep both lists aligned. Deleting the
        // last page finishes with the result; otherwise setPages refreshes the cached count and,
        // because getItemPosition returns POSITION_NONE, every page is rebuilt.
        pageViews.remove(currentPosition);
        removedPaths.add(picPaths.remove(currentPosition));
        if(pageViews.isEmpty()){
            finishWithResult();
        }else{
            pagerAdapter.setPages(pageViews);
            pagerAdapter.notifyDataSetChanged();
        }
    }
    @Event(R.id.preview_close)
    private void onCloseClick(View view){
        finishWithResult();
    }
    private void addPage(Bitmap bitmap){
        if(pageViews == null){
            pageViews = new ArrayList<>();
        }
        ImageView bitmapView = new ImageView(this);

        bitmapView.setBackgroundColor(Color.BLACK);

        bitmapView.setImageBitmap(bitmap);

        bitmapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        pageViews.add(bitmapView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK
                &&event.getRepeatCount()==0){
            // A first back press, with repeat count 0, sets the result before onBackPressed;
            // held-down repeats go to the superclass.
            finishWithResult();
            onBackPressed();
            handled = true;
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Uses result code 6 and sends an empty list when nothing was deleted.
     */
    public void finishWithResult(){
        Intent intent = new Intent();
        intent.putCharSequenceArrayListExtra(PhotoPrewActivity.EXTRA_PIC_PATHS, removedPaths);
        setResult(6, intent);
        finish();
    }
    /**
     * pageCount is cached at construction and in setPages, so after changing the list, setPages
     * must run before notifyDataSetChanged or the count is stale.
     */
    class PagePagerAdapter extends PagerAdapter{

        private ArrayList<View> pages;
        private int pageCount;
        public PagePagerAdapter(ArrayList<View> views){
            this.pages = views;
            this.pageCount = views == null? 0: views.size();
        }

        public void setPages(ArrayList<View> pages){
            this.pages = pages;
            this.pageCount = pages == null? 0: pages.size();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-add every page on each data change.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }


        /**
         * The position wraps modulo pageCount; an addView failure is swallowed and the same view
         * is still returned.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            try{
                ((ViewPager)container).addView(pages.get(position%pageCount),0);
            }catch(Exception e){
            }
            return pages.get(position%pageCount);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity comparison is enough.
            return view==object;
        }
    }
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

}
