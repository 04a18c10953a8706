package com.renvevik.android.reader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.activity.BaseActivity;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.BookView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Reads a text book (type 5): its "title" and the text of the file at "path".
 */
@ContentView(R.layout.activity_read)
public class Read extends BaseActivity {
    @ViewInject(R.id.read_title)
    private TextView titleView;
    @ViewInject(R.id.read_text)
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(getIntent().getStringExtra("title"));
        String path = getIntent().getStringExtra("path");
        // A missing path and an unreadable file both show the missing-book message.
        String text = path == null ? null : FileCache.read(path);
        textView.setText(text == null ? getString(R.string.book_missing) : text);
    }

    @Event(R.id.back)
    private void onBackClick(View v) {
        finish();
    }

    /** Closes the shelf's cover overlay that opened this book, as BookActivity does. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no cover overlay is open, and then there is nothing to close.
        if (BookView.sOpenedBookView != null) {
            BookView.sOpenedBookView.startCloseBookAnimation();
        }
    }
}
