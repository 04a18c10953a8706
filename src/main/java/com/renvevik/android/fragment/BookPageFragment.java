/*
 * Shows one page of a book: the page image is loaded from a file in the book's folder and set as
 * the background of the injected ImageView. onCreateView builds the image options before the base
 * class inflates and binds the views, and onViewCreated then loads the page, so pageImage is bound
 * before loadPage uses it.
 */
package com.renvevik.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.entry.MyBookPage;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.book_single_page)
public class BookPageFragment extends BaseFragment {
    @ViewInject(R.id.viewPagerText)
    TextView pageText = null;
    @ViewInject(R.id.book_page_image)
    ImageView pageImage;

    private MyBookPage page;
    private ImageOptions imageOptions;
    private String bookPath = "";
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    /**
     * Needs arguments "data" (a MyBookPage) and EXTRA_BOOK_DIR; the image path is the book folder
     * joined with the page's relative image name.
     */
    void loadPage(){
        // Both arguments must be set before the view is made, and page must be non-null here.
        page = (MyBookPage) getArguments().getSerializable("data");
        String imagePath = page.getPageImage();
        bookPath = getArguments().getString(BookActivity.EXTRA_BOOK_DIR);
        // For example, folder /sdcard/book1 and image p1.png give /sdcard/book1/p1.png.
        final String path = bookPath + File.separator +imagePath;
        // Loading runs asynchronously; only success changes the view, while error, cancel and
        // finish just log the path.
        x.image().loadDrawable(path, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(final Drawable result) {
                showDrawable(result);
            }
            public void showDrawable(Drawable result){
                Log.e("success",path);
                pageImage.setBackground(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("onError",path);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("onCancelled",path);
            }

            @Override
            public void onFinished() {
                Log.e("onFinished",path);
            }
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Center the page image without scaling, and use the launcher icon while loading and on
        // failure.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        return super.onCreateView(inflater,container,savedInstanceState);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call binds nothing here, since the default onCreateView has already injected
        // the views.
        super.onViewCreated(view, savedInstanceState);
        loadPage();
    }
}
