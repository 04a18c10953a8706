/*
 * Fills a multiple-choice list with the image files found directly in the public Pictures folder
 * and in the Camera folder under DCIM. On done, the checked rows become LocalMedia results, unless
 * they and the count passed in as already chosen come to more than three.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvevik.android.R;
import com.renvevik.android.entry.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Picks pictures from the device's picture and camera folders, up to three with those chosen
 * before ("extra_already_num"); "done" returns them as "outputList".
 */
@ContentView(R.layout.activity_image_selector)
public class ImageSelectorActivity extends BaseActivity {
    private static final int MAX_PICTURES = 3;
    @ViewInject(R.id.image_list)
    private ListView imageList;
    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        addPictures(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
        imageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
    }

    private void addPictures(File dir) {
        // Only the folder's own files are read, not its subfolders; a missing or unreadable folder
        // gives null from listFiles and adds nothing.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Lower-cased first, so IMG.JPG matches as well.
            String name = files[i].getName().toLowerCase();
            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(files[i].getAbsolutePath());
            }
        }
    }

    @Event(R.id.done)
    private void onDoneClick(View view) {
        ArrayList<LocalMedia> outputList = new ArrayList<>();
        SparseBooleanArray checked = imageList.getCheckedItemPositions();
        // Checked positions index the same paths list that the adapter shows.
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                outputList.add(new LocalMedia(paths.get(i)));
            }
        }
        // E.g. with 2 already chosen, checking 1 gives 3 and passes; checking 2 gives 4, and the
        // screen stays open with a toast.
        if (outputList.size() + getIntent().getIntExtra("extra_already_num", 0) > MAX_PICTURES) {
            showToast("最多可上传3张图片");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("outputList", outputList));
        finish();
    }

    @Event(R.id.back)
    private void onBackClick(View view) {
        finish();
    }
}
