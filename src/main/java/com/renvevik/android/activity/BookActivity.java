/*
 * Opens a downloaded book from the folder named by the intent's path plus a fixed suffix, parses
 * that folder's data.json into a book, and builds one pager page for each book page. A page with
 * no items gets a plain page fragment, and any other page gets a drawing page. A sliding chapter
 * menu and an arc menu sit over the pager; the arc menu and results from other activities act only
 * on the page shown, and only when it is a drawing page. Play mode, text display, orientation and
 * the book id live in static fields, so they outlive this screen and a new one starts with the
 * last play and text settings.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renvevik.android.R;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.entry.MyBook;
import com.renvevik.android.entry.MyBookPage;
import com.renvevik.android.fragment.BookPageDrawFragment;
import com.renvevik.android.fragment.BookPageFragment;
import com.renvevik.android.fragment.MenuListFragment;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.widget.ArcMenu;
import com.renvevik.android.widget.BookView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The offline reader of a downloaded book: its unpacked folder's pages in a pager, the chapter
 * menu, the play modes (1 repeat a sentence, 2 play the page through) and the page notes.
 */
@ContentView(R.layout.activity_book)
public class BookActivity extends BaseActivity {
    /**
     * Intent and argument keys: the book path extra is read here, and the folder key is handed to
     * each plain page.
     */
    public static final String EXTRA_BOOK_PATH = "book_path";
    public static final String EXTRA_BOOK_TYPE = "book_type";
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String bookCoverKey = "book_cover";
    public static final String EXTRA_BOOK_DIR = "book_dir";
    /** Notes are kept under this id: the book's folder. */
    public static int bookId;
    /**
     * 0 is off, 1 repeat, 2 play through; it is static and onCreate does not reset it.
     */
    public static int playMode;
    public static int rootTop;
    public static boolean showText = true;
    public static boolean landscape;

    public List<PopupWindow> popupWindows = new ArrayList<>();
    /**
     * A pool of three threads, made with each instance.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    @ViewInject(R.id.btn_delete)
    public Button deleteButton;
    @ViewInject(R.id.multi_menu)
    public ArcMenu arcMenu;
    @ViewInject(R.id.top_view)
    public View menuBar;
    @ViewInject(R.id.voice_progress)
    public ProgressBar progressBar;
    @ViewInject(R.id.loading_text)
    public TextView loadingText;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.mode_label)
    private TextView modeLabel;
    private MyBook book;
    private String bookDir;
    private SlidingMenu slidingMenu;
    private final List<Fragment> pages = new ArrayList<>();
    private PermissionResultListener permissionListener;

    public interface PermissionResultListener {
        void onPermissionGranted(int permType);

        void onPermissionDenied();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The folder is the given path with the suffix added, and the book id is that folder
        // string's hashCode, so the same folder always gives the same id.
        bookDir = getIntent().getStringExtra(EXTRA_BOOK_PATH) + "_suny100";
        bookId = bookDir.hashCode();
        book = new Gson().fromJson(FileCache.read(bookDir + File.separator + "data.json"), MyBook.class);
        // Gson returns null for null or empty text, so an empty or unreadable data.json ends the
        // screen here, before the pager or menus are set up.
        if (book == null) {
            showToast(getString(R.string.book_missing));
            finish();
            return;
        }
        for (int i = 0; i < book.getPages().size(); i++) {
            MyBookPage page = book.getPages().get(i);
            // Plain fragments get the page and the folder as arguments; drawing fragments also get
            // their index in the book.
            if (page.getItems() == null || page.getItems().isEmpty()) {
                BookPageFragment fragment = new BookPageFragment();
                Bundle args = new Bundle();
                args.putSerializable("data", page);
                args.putString(EXTRA_BOOK_DIR, bookDir);
                fragment.setArguments(args);
                pages.add(fragment);
            } else {
                BookPageDrawFragment fragment = BookPageDrawFragment.newInstance(page, bookDir);
                fragment.setPageIndex(i);
                pages.add(fragment);
            }
        }
        // The adapter hands out the fragments built above, so the pages list must be complete
        // before this line.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.book_menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuListFragment()).commit();
        arcMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // The arc menu position goes to the page now shown; plain pages ignore it.
                Fragment page = pages.get(viewPager.getCurrentItem());
                if (page instanceof BookPageDrawFragment) {
                    ((BookPageDrawFragment) page).onAddTypeSelected(pos);
                }
            }
        });
        showMode();
    }

    public MyBook getCurrentBook() {
        return book;
    }

    public void selectPage(int index) {
        // Closes the menu first so that the chosen page is visible once the pager moves.
        slidingMenu.showContent();
        viewPager.setCurrentItem(index);
    }

    /** Play-all stops when the user taps a sentence of their own. */
    public void stopPlayAll() {
        playMode = 0;
        showMode();
    }

    public void requestPermissionList(ArrayList<String> permissions, final int permType) {
        // The permType given here comes back unchanged to whichever listener was set last; with no
        // listener set, the answer is dropped.
        requestPermission(permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (permissionListener != null) permissionListener.onPermissionGranted(permType);
            }

            @Override
            public void onDenied() {
                if (permissionListener != null) permissionListener.onPermissionDenied();
            }
        });
    }

    public void setOnPermissionResultListener(PermissionResultListener listener) {
        permissionListener = listener;
    }

    @Event(R.id.open_menu)
    private void onMenuClick(View v) {
        slidingMenu.showMenu();
    }

    @Event(R.id.switch_repeat)
    private void onRepeatClick(View v) {
        // From 2 a tap switches to 1, and from 1 it goes back to 0.
        playMode = playMode == 1 ? 0 : 1;
        showMode();
    }

    @Event(R.id.switch_whole)
    private void onWholeClick(View v) {
        playMode = playMode == 2 ? 0 : 2;
        showMode();
    }

    @Event(R.id.switch_translate)
    private void onTextClick(View v) {
        showText = !showText;
        showMode();
    }

    private void showMode() {
        // E.g. playMode 2 with showText false shows the whole label, a dot separator, then the
        // translate label followed by the off label.
        String mode = getString(playMode == 1 ? R.string.repeat : playMode == 2 ? R.string.whole : R.string.off);
        modeLabel.setText(mode + " · " + getString(R.string.translate) + getString(showText ? R.string.on : R.string.off));
    }

    @Event(R.id.back)
    private void onBackClick(View v) {
        finish();
    }

    /** A note made with the camera, recorder or a picker, put on the page shown. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || !(pages.get(viewPager.getCurrentItem()) instanceof BookPageDrawFragment)) {
            return;
        }
        Uri uri = data.getData();
        // Request codes 1 and 3 return a file path in the result_path extra; other codes carry a
        // Uri, whose string form is used.
        String path = requestCode == 1 || requestCode == 3 ? data.getStringExtra("result_path") : uri == null ? null : uri.toString();
        // Maps the request code to a note type: 1 or 10 to 1, 20 to 2, 3 or 30 to 3, 5 to 5, and
        // any other code to -1, which adds nothing. E.g. code 30 with a Uri adds a type 3 note for
        // the current page index.
        int type = requestCode == 1 || requestCode == 10 ? 1 : requestCode == 20 ? 2 : requestCode == 3 || requestCode == 30 ? 3 : requestCode == 5 ? 5 : -1;
        if (path != null && type > 0) {
            ((BookPageDrawFragment) pages.get(viewPager.getCurrentItem()))
                    .addItemView(new MultiItem(bookId, 0, viewPager.getCurrentItem(), 0, 0, type, path));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback and the open book view are both reached through static members, not through
        // this screen, so they are stopped and closed here.
        MediaPlayerUtils.stop();
        if (BookView.sOpenedBookView != null) {
            BookView.sOpenedBookView.startCloseBookAnimation();
        }
    }
}
