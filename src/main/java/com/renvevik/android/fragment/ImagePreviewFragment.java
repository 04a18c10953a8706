/*
 * Displays one image, from a local file or a web address, in an ImageView wrapped by a
 * PhotoViewAttacher, with a progress bar until the image arrives. newInstance stores the path,
 * onCreateView reads it back and has Glide decode a bitmap, and taps go to the hosting
 * ImagePreviewActivity.
 */
package com.renvevik.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvevik.android.R;
import com.renvevik.android.activity.ImagePreviewActivity;
import com.renvevik.android.widget.PhotoViewAttacher;

import java.io.File;

public class ImagePreviewFragment extends Fragment {
    public static final String ARG_PATH = "path";

    /**
     * Use this factory so the path survives re-creation of the fragment from its arguments.
     */
    public static ImagePreviewFragment newInstance(String path) {
        final ImagePreviewFragment fragment = new ImagePreviewFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_preview, container, false);

        final ImageView imageView = (ImageView) view.findViewById(R.id.preview_image);


        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The bar stays visible when the path is empty, because nothing is then loaded.
        progressBar.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        String pathOrUrl = args.getString(ARG_PATH);

        Object url = pathOrUrl;
        if (!TextUtils.isEmpty(pathOrUrl)) {
            // 网络地址和本地地址分别处理
            if (!pathOrUrl.startsWith("http")) {
                url = new File(pathOrUrl);
            }

            Glide.with(container.getContext())
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(480, 800) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            imageView.setImageBitmap(resource);
                            progressBar.setVisibility(View.GONE);

                            // Refreshes the attacher once the new bitmap is in the view.
                            attacher.update();
                        }
                    });

            attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // The host must be an ImagePreviewActivity, or this cast fails.
                    ImagePreviewActivity activity = (ImagePreviewActivity) getActivity();
                    activity.onImageTap();
                }
            });
        }

        return view;
    }


}
