/*
 * Displays the image whose URI string arrives in the "image" intent extra, cropped to fill the
 * view, and finishes when the back control is clicked.
 */
package com.renvevik.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.renvevik.android.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_iamge)
public class ImageActvity extends BaseActivity {
    private static final String TAG = "ImageActvity";
    @ViewInject(R.id.imageview)
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri=getIntent().getStringExtra("image");
        Log.d(TAG, "onCreate: "+uri);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The extra is parsed as-is into a Uri, and the view loads the image from it.
        imageView.setImageURI(Uri.parse(uri));
    }

    @Event(2131624088)
    private void onBackClick(View view){
        finish();
    }

}
