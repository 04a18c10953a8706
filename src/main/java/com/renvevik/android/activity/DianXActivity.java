/*
 * Loads a book by id and shows its pages with tappable hotspots. onCreate reads the book id and
 * online flag from the Intent, registers with the token helper and calls loadBook. The loadBook
 * callback decrypts, caches and parses the server reply, then setupPager fills a ViewPager through
 * BookDianXPageFragmentAdapter and builds the sliding menu. Much of the book state sits in static
 * fields and public accessors. Arc menu taps and activity results go to the page now shown, and
 * permission answers go to one registered listener. The last selected page is saved to shared
 * preferences on each stop and read back on the next successful load.
 */
package com.renvevik.android.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.adapter.BookDianXPageFragmentAdapter;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.entry.DianXPage;
import com.renvevik.android.entry.MultiItem;
import com.renvevik.android.entry.SchoolBookBase;
import com.renvevik.android.fragment.BookDianXPageDrawFragment;
import com.renvevik.android.fragment.MenuDianXListFragment;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MediaPlayerUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.widget.ArcMenu;
import com.renvevik.android.widget.SwitchButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支持点读功能的
 */
@ContentView(R.layout.activity_book_dianx)
public class DianXActivity extends BaseActivity
	implements ViewPager.OnPageChangeListener, TokenHelper.TokenListener {

  /**
   * Intent extra for the book id, which defaults to 1 when absent. It is also appended to the book
   * name to form the shared-preferences key for the saved page.
   */
  public static final String BOOK_ID_KEY = "book_id";
  /**
   * Error code in the book response that triggers a token refresh; onTokenCallback receives the
   * same code and reloads the book.
   */
  public static final int TOKEN_EXPIRED_CODE = 10;
  /**
   * Intent extra read into thirdBookId, which also defaults to 1.
   */
  public static final String THIRD_BOOK_ID_KEY = "third_book_id";


  /**
   * Index of the page now selected. It is first restored from preferences in setupPager and then
   * kept by onPageSelected. getCurrentFragment uses it to index the adapter's fragment list.
   */
  public static int currentPage;
  /** Whether the screen is landscape; pages scale their hotspots for it. */
  public static boolean isLandscape;
  /** Where the pages start on the screen, set by the page shown. */
  public static int screenOriginY;
  /**
   * The request code of the last activity result that carried an Intent. Results with null data
   * leave it unchanged.
   */
  public static int requestCode;
  public static int lastMenuIndex;
  public static final String PROGRESS_KEY = "book_progress";
  /**
   * Intent extra read into the online flag, which defaults to false.
   */
  public static final String ONLINE_KEY = "online";
  public static final int MENU_MODE_SINGLE = 1;
  public static final int MENU_MODE_DOUBLE = 2;
  // 0: off, MENU_MODE_SINGLE: repeat, MENU_MODE_DOUBLE: whole
  public static int menuState;


  /**
   * The loaded book's ONLINE_BASE with a trailing slash added. It is rewritten on every successful
   * load.
   */
  public static String onlineBaseUrl;
  private static final String TAG = "DianXActivity";
  public static String dataPathKey = "DATAPATH";
  public static String bookTypeKey = "book_type";

  public static String pendingBookTag = "";


  /**
   * Set from bookId in onCreate. Being static, it holds the id of the most recently created
   * instance.
   */
  public static int currentBookId = 0;
  public static int lastBookId = 0;

  /**
   * Flipped by the translate switch and starts true. Being static, its value carries over to later
   * instances of this screen in the same process.
   */
  public static boolean translateOn = true;
  /**
   * The string form of the last returned Uri. A result without a Uri leaves the earlier value, and
   * that value is what the local picks in onActivityResult pass on.
   */
  static String lastResultPath = "";
  /**
   * The shared TokenHelper instance. onCreate registers this activity as its listener before the
   * first load, so refresh results come back through onTokenCallback, onTokenFailed and
   * onTokenCleared.
   */
  public TokenHelper tokenManager;
  /** The session that a page found expired and asked to renew, or to log in again, for all pages. */
  public String expiredSession;
  /**
   * Null until a load succeeds. While it is null, saveProgress writes nothing and setupPager
   * cannot build its preferences key.
   */
  public SchoolBookBase currentBook;
  RelativeLayout bookLayout;
  /**
   * At most one of these two is true at a time, because each toggle switches the other off when
   * turning itself on.
   */
  boolean wholeEnabled;
  boolean repeatEnabled;
  /**
   * Wall-clock milliseconds at creation.
   */
  public long startTime;
  public int bookId;
  public int thirdBookId;
  public boolean online;
  /**
   * The page list from the last successful load, handed to the pager adapter.
   */
  public List<DianXPage> pages;
  @ViewInject(R.id.viewPager) public ViewPager viewPager;
  /**
   * Created empty at the end of onCreate.
   */
  public List<PopupWindow> popupWindows;
  private SwitchButtonView switchButton;
  private String cacheKey;
  private SharedPreferences prefs;
  private ImageOptions imageOptions;
  /**
   * The last position reported by onPageSelected. saveProgress writes this value, not currentPage.
   */
  private int savedPage;
  private SlidingMenu slidingMenu;
  private BookDianXPageFragmentAdapter pagerAdapter;
  private PermissionResultListener permissionListener;
  /**
   * The offsets, scales, media path and URL, touch position and bounds below are only stored and
   * returned by the accessors at the end of the class. No method here reads them.
   */
  private double offsetX;
  private double offsetY;
  private double scaleX;
  private double scaleY;
  private String mediaPath;
  private String mediaUrl;
  private int touchPosition;
  private Rect bounds;
  /**
   * Returns text, which starts empty. No method of this class changes it.
   */
  public String getText() {
    return text;
  }

  public SchoolBookBase getCurrentBook() {
    return currentBook;
  }

  public void setCurrentBook(SchoolBookBase currentBook) {
    this.currentBook = currentBook;
  }

  @ViewInject(R.id.init_layout) LinearLayout initLayout;
  @ViewInject(R.id.open_menu) ImageView openMenu;
  @ViewInject(R.id.btn_delete) public Button deleteButton;
  @ViewInject(R.id.top_view) public View topView;
  @ViewInject(R.id.train) public TextView train;
  /**
   * Each switch has an on label and tag and an off label and tag. A toggle makes one pair visible
   * and hides the other pair.
   */
  @ViewInject(R.id.on_translate) public TextView onTranslate;
  @ViewInject(R.id.tag_on_translate) public ImageView tagOnTranslate;
  @ViewInject(R.id.off_translate) public TextView offTranslate;
  @ViewInject(R.id.tag_off_translate) public ImageView tagOffTranslate;
  @ViewInject(R.id.on_whole) public TextView onWhole;
  @ViewInject(R.id.tag_on_whole) public ImageView tagOnWhole;
  @ViewInject(R.id.off_whole) public TextView offWhole;
  @ViewInject(R.id.tag_off_whole) public ImageView tagOffWhole;
  @ViewInject(R.id.switch_repeat) View switchRepeat;
  @ViewInject(R.id.switch_whole) View switchWhole;
  @ViewInject(R.id.switch_translate) View switchTranslate;
  @ViewInject(R.id.on_repeat) public TextView onRepeat;
  @ViewInject(R.id.tag_on_repeat) public ImageView tagOnRepeat;
  @ViewInject(R.id.off_repeat) public TextView offRepeat;
  @ViewInject(R.id.tag_off_repeat) public ImageView tagOffRepeat;
  @ViewInject(R.id.multi_menu) public ArcMenu multiMenu;
  @ViewInject(R.id.voice_progress) public ProgressBar voiceProgress;
  @ViewInject(R.id.close_voice) public TextView closeVoice;
  @ViewInject(R.id.voice_play) public TextView voicePlay; // 录音语言播放
  private String text = "";

  @Event(R.id.open_menu)
  private void onMenuButtonClick(View v) {
    // The sliding menu exists only after setupPager has run, so before the book loads this tap
    // does nothing.
    if (slidingMenu != null && !slidingMenu.isMenuShowing()) {
      slidingMenu.showMenu();
    }
  }

  /**
   * Registering a click listener makes the view clickable, so taps on it are consumed there and
   * not passed to views beneath it.
   */
  @Event(R.id.place_holder)
  private void onPlaceholderClick(View v) {
  }

  @Event(R.id.switch_translate)
  private void onTranslateToggleClick(View v) {
    // Only the static flag and the four views change here. The pages are not notified.
    translateOn = !translateOn;
    if (translateOn) {
      onTranslate.setVisibility(View.VISIBLE);
      tagOffTranslate.setVisibility(View.GONE);
      offTranslate.setVisibility(View.GONE);
      tagOnTranslate.setVisibility(View.VISIBLE);
    }
    else {
      onTranslate.setVisibility(View.GONE);
      tagOffTranslate.setVisibility(View.VISIBLE);
      offTranslate.setVisibility(View.VISIBLE);
      tagOnTranslate.setVisibility(View.GONE);
    }
  }

  @Event(R.id.switch_whole)
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
  private void onWholeToggleClick(View v) {
    toggleWhole();
  }

  @Event(R.id.switch_repeat)
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
  private void onRepeatToggleClick(View v) {
    toggleRepeat();
  }

  /**
   * A fixed pool of three threads, created per instance and public for other code. This class
   * submits no tasks to it.
   */
  public ExecutorService executor = Executors.newFixedThreadPool(3);

  /**
   * Keeps whole and repeat mutually exclusive. Example: repeat is on and whole is pressed.
   * wholeEnabled becomes true, then toggleRepeat turns repeat off, and its off branch leaves
   * menuState alone because wholeEnabled is already true. Finally menuState becomes
   * MENU_MODE_DOUBLE. Turning whole off resets menuState to 0 only when repeat is also off.
   */
  public void toggleWhole() {
    wholeEnabled = !wholeEnabled;
    if (wholeEnabled) {
      if (repeatEnabled) {
        toggleRepeat();
      }
      onWhole.setVisibility(View.VISIBLE);
      tagOffWhole.setVisibility(View.GONE);
      offWhole.setVisibility(View.GONE);
      tagOnWhole.setVisibility(View.VISIBLE);
      menuState = MENU_MODE_DOUBLE;
    }
    else {
      if (!repeatEnabled) {
        menuState = 0;
      }
      onWhole.setVisibility(View.GONE);
      tagOffWhole.setVisibility(View.VISIBLE);
      offWhole.setVisibility(View.VISIBLE);
      tagOnWhole.setVisibility(View.GONE);
    }
  }

  /**
   * repeatEnabled is flipped and menuState set before toggleWhole is called. This order matters:
   * toggleWhole's off branch then sees repeat on and leaves menuState at MENU_MODE_SINGLE instead
   * of zeroing it. Example: whole on, press repeat. The result is repeat on, whole off and
   * menuState 1.
   */
  private void toggleRepeat() {
    repeatEnabled = !repeatEnabled;
    if (repeatEnabled) {
      menuState = MENU_MODE_SINGLE;
      if (wholeEnabled) {
        toggleWhole();
      }
      onRepeat.setVisibility(View.VISIBLE);
      tagOffRepeat.setVisibility(View.GONE);
      offRepeat.setVisibility(View.GONE);
      tagOnRepeat.setVisibility(View.VISIBLE);
    }
    else {
      if (!wholeEnabled) {
        menuState = 0;
      }
      onRepeat.setVisibility(View.GONE);
      tagOffRepeat.setVisibility(View.VISIBLE);
      offRepeat.setVisibility(View.VISIBLE);
      tagOnRepeat.setVisibility(View.GONE);
    }
  }

  /**
   * Passes the arc menu position to the page now shown. Nothing happens before the pager adapter
   * exists.
   */
  private void onMenuItemClick(int i) {
    if (getCurrentFragment() != null) {
      getCurrentFragment().onPermissionRequested(i);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tokenManager = TokenHelper.getInstance();
    tokenManager.setOnTokenListener(this);
    bookLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_book, null);

    startTime = System.currentTimeMillis();

    // Returning false leaves every touch to the pager's own handling.
    viewPager.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    // Computed once at creation. A rotation that recreates the activity computes it again.
    isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    bookId = getIntent().getIntExtra(BOOK_ID_KEY, 1);
    online = getIntent().getBooleanExtra(ONLINE_KEY, false);

    currentBookId = bookId;
    thirdBookId = getIntent().getIntExtra(THIRD_BOOK_ID_KEY, 1);

    // The request is asynchronous. setupPager, run from its success callback, reads prefs, which
    // is assigned on the next line.
    loadBook();
    prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    multiMenu.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener() {
      @Override
      public void onClick(View view, int pos) {
        onMenuItemClick(pos);
      }
    });
    popupWindows = new ArrayList<>();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * The argument is ignored; this only swaps the loading view for the menu button, once the pager
   * is set up.
   */
  private void hideInitLayout(String loadWhat) {
    initLayout.setVisibility(View.GONE);
    openMenu.setVisibility(View.VISIBLE);
  }

  @Event(R.id.back)
  private void onBackClick(View v) {
    // Closing the screen triggers onStop, which saves the page.
    finish();
  }

  /**
   * Built on each successful load. It opens with a full-screen swipe and fills the menu frame with
   * a MenuDianXListFragment. The pager is added as an ignored view, so swipes over it stay with
   * the pager instead of opening the menu.
   */
  private void setupSlidingMenu() {
    slidingMenu = new SlidingMenu(this);
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
    slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    slidingMenu.setMenu(R.layout.book_menu_frame);
    slidingMenu.addIgnoredView(viewPager);
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.menu_frame, new MenuDianXListFragment())
        .commit();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops any audio still playing when the screen is destroyed.
    MediaPlayerUtils.stop();
    Log.d(TAG, "onDestroy: ");
  }


  @Override
  protected void onStop() {
    super.onStop();
    // Saving on every stop keeps the page even when the process is later killed in the background.
    saveProgress();
    Log.d(TAG, "onStop: ");
  }

  /**
   * The key is the book name followed by "book_id", so a book named X saves under "Xbook_id", the
   * same key setupPager reads. The commit is synchronous, and an empty edit is committed when no
   * book has loaded.
   */
  private void saveProgress() {
    //save book progress
    SharedPreferences.Editor editor = prefs.edit();
    if (currentBook != null) {
      editor.putInt(currentBook.getBOOK_NAME() + BOOK_ID_KEY, savedPage);
    }
    editor.commit();
  }

  /**
   * Hides the sliding menu and jumps to page i. It needs setupPager to have run first, because
   * slidingMenu is null until then.
   */
  public void selectPage(int i) {
    slidingMenu.showContent();
    viewPager.setCurrentItem(i);
  }

  /**
   * Runs once the book has loaded. It restores the last saved page, defaulting to 0, builds the
   * sliding menu and shows the menu button. Any exception is only printed, which can leave the
   * pager without an adapter.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
  private void setupPager() {
    try {
      pagerAdapter = new BookDianXPageFragmentAdapter(getSupportFragmentManager(), pages);
      viewPager.setAdapter(pagerAdapter);
      viewPager.setOnPageChangeListener(this);
      setupSlidingMenu();
      // The key matches saveProgress. A book never saved before opens at page 0.
      currentPage = prefs.getInt(currentBook.getBOOK_NAME() + BOOK_ID_KEY, 0);
      viewPager.setCurrentItem(currentPage);
      hideInitLayout("book");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //从服务器加载图书
  public void loadBook() {
    // Posts the book id in the body with the session cookie. The MD5 of the request's string form
    // names the file the decrypted JSON is cached under, in the "json" cache directory.
    RequestParams params = new RequestParams("https://www.textbook-reader.example/appBook/v2/loadSchoolBookAppStruct");
    params.addBodyParameter("bookid", bookId+"");
    final String md5 = MD5.md5(params.toString());
    final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
    params.addHeader("Cookie","JSESSIONID="+ AppContext.sessionId);
    params.addHeader("Content-Type", "application/json;charset=UTF-8");
    Log.d(TAG, "loadBook: url=" + params.toString());
    x.http().post(params, new Callback.CommonCallback<String>() {

      // The body is decrypted, then cached under the request hash, then parsed. An error code of 0
      // installs the pages and builds the pager. TOKEN_EXPIRED_CODE asks for a new token, and
      // onTokenCallback reloads. Other codes and parse failures are only logged. A failed request
      // tells the user and closes the screen.
      @Override
      public void onSuccess(String result) {
             try {
          String json = BookUtils.decryptJson(result);
          Log.d(TAG, "onSuccess: +"+json);
          FileCache.save(cacheDir,md5, json);
          // A reply that does not parse, or parses to null, throws inside the try and is only
          // printed.
          SchoolBookBase bookBase = new Gson().fromJson(json, new TypeToken<SchoolBookBase>() {}.getType());
          if (bookBase.getErrorCode() == 0) {
            pages = bookBase.getsPages();
            onlineBaseUrl = bookBase.getONLINE_BASE()+"/";
            // The book must be set before setupPager, which reads its name for the saved-page key.
            setCurrentBook(bookBase);
            setupPager();
            currentBook = bookBase;
          } else if (bookBase.getErrorCode() == TOKEN_EXPIRED_CODE) {
            // Passing TOKEN_EXPIRED_CODE makes onTokenCallback match it and call loadBook again
            // once the token is renewed.
            tokenManager.refreshToken(TOKEN_EXPIRED_CODE, DianXActivity.this);
          }

        } catch (Exception e1) {
          e1.printStackTrace();
        }
       }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        Log.d(TAG, "onError: ");
        // The toast is shown first, and the handler's message 1 closes the screen two seconds
        // later so the message can be read.
        Toast.makeText(DianXActivity.this, R.string.empty_error, Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessageDelayed(1, 2000);
      }

      @Override
      public void onCancelled(CancelledException cex) {

      }

      @Override
      public void onFinished() {

      }
    });

  }


  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // savedPage is what gets stored, and currentPage is what getCurrentFragment uses.
    savedPage = position;
    currentPage = position;
    // Removing any pending message 0 before posting a new one means quick swipes leave at most one
    // such message, timed from the last selection.
    handler.removeMessages(0);
    handler.sendEmptyMessageDelayed(0, 1000);
  }

  @Override
  public void onTokenFailed(int requestCode) {
    // Sends the user to log in, passing along the request code whose token could not be renewed.
    gotoLogin(this, requestCode);
  }

  @Override
  public void onTokenCleared() {

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Created on the main thread, so its messages run there. Message 1 closes the screen and is sent
   * by the load error path.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          finish();
          break;
      }
    }
  };

  /**
   * Returns null until a load succeeds. After that it casts the adapter's fragment at currentPage,
   * so every fragment in that list must be a BookDianXPageDrawFragment.
   */
  public BookDianXPageDrawFragment getCurrentFragment() {
    return
        pagerAdapter == null ? null : (BookDianXPageDrawFragment) pagerAdapter.getFragments().get(currentPage);
  }



  /**
   * Any result whose Intent is null is ignored, including RESULT_LOGOUT. The local video, image,
   * audio and file picks take the media path from the returned Uri; the camera's video and image
   * use the RESULT_PATH_KEY extra instead. REQUEST_CODE_DIANDU_LOGIN reloads the points of every
   * page shown. A login screen closed without logging in lets the next page that meets the
   * expired session ask again.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult: Intent= "+data);
    // Every result other than a successful login clears the expired session, including picker and
    // camera results.
    if (resultCode != LoginActivity.RESULT_LOGIN_OK) {
      expiredSession = null;
    }
    if (data != null) {
      DianXActivity.requestCode = requestCode;
      Uri uri = data.getData();
      if (uri != null) {
        // A result without a Uri keeps the previous path here.
        lastResultPath = uri.toString();
      }
      Log.d(TAG, "onActivityResult: " + lastResultPath);
      if (resultCode == LoginActivity.RESULT_LOGOUT) {
        finish();
      }
      else if (requestCode == BookDianXPageDrawFragment.REQUEST_LOCAL_VIDEO) {
        addMultiItem(BookDianXPageDrawFragment.ITEM_VIDEO, lastResultPath);
      }
      else if (requestCode == BookDianXPageDrawFragment.REQUEST_LOCAL_IMAGE) {
        addMultiItem(BookDianXPageDrawFragment.ITEM_IMAGE, lastResultPath);
      }
      else if (requestCode == BookDianXPageDrawFragment.MENU_IMAGE) {
        addMultiItem(BookDianXPageDrawFragment.ITEM_IMAGE,
            data.getStringExtra(BookDianXPageDrawFragment.RESULT_PATH_KEY));
      }
      else if (requestCode == BookDianXPageDrawFragment.MENU_VIDEO) {
        addMultiItem(BookDianXPageDrawFragment.ITEM_VIDEO,
            data.getStringExtra(BookDianXPageDrawFragment.RESULT_PATH_KEY));
      }
      else if (requestCode == BookDianXPageDrawFragment.MENU_FILE) {
        addMultiItem(BookDianXPageDrawFragment.ITEM_FILE, lastResultPath);
      }
      else if (requestCode == BookDianXPageDrawFragment.REQUEST_LOCAL_AUDIO) {
        addMultiItem(BookDianXPageDrawFragment.ITEM_AUDIO, lastResultPath);
      }
      else if (requestCode == BookDianXPageDrawFragment.REQUEST_CODE_DIANDU_LOGIN) {
        reloadPoints();
      }
    }
  }


  /**
   * Wraps BaseActivity.requestPermission and forwards the answer to the one registered listener.
   * permissionType is passed back on grant so the listener can tell which action to continue. With
   * no listener set, the answer is dropped.
   */
  public void requestPermissions(ArrayList<String> perms, final int permissionType) {
    requestPermission(perms, true, new BaseActivity.PermissionCallback() {
      @Override
      public void onGranted() {
        if (permissionListener != null) {
          permissionListener.onPermissionGranted(permissionType);
        }
      }

      @Override
      public void onDenied() {
        if (permissionListener != null) {
          permissionListener.onPermissionDenied();
        }
      }
    });
  }

  /**
   * Only one listener is held. Setting a new one replaces the previous one.
   */
  public interface PermissionResultListener {
    void onPermissionDenied();

    void onPermissionGranted(int permissionType);
  }

  public void setOnPermissionResultListener(PermissionResultListener listener) {
    this.permissionListener = listener;
  }



  /**
   * Adds a MultiItem for this book and the current page to the page now shown, with the remaining
   * numeric fields set to 0. Nothing happens before the pager adapter exists.
   */
  private void addMultiItem(int multiType, String mediaUrl) {
    if (getCurrentFragment() != null) {
      MultiItem multiItem =
          new MultiItem(bookId, 0, currentPage, 0, 0, multiType, mediaUrl);
      getCurrentFragment().addMultiItem(multiItem);
    }
  }

  /** Every page shown loads its hotspots again, now that the session is back. */
  private void reloadPoints() {
    // Fragments without a view are skipped, so only pages whose views exist reload here.
    for (Fragment page : pagerAdapter.getFragments()) {
      if (page.getView() != null) {
        ((BookDianXPageDrawFragment) page).reloadPoints();
      }
    }
  }

  /**
   * The book request, or the pages' hotspots, are repeated once the session is renewed.
   */
  @Override
  public void onTokenCallback(int requestCode) {
    switch (requestCode) {
      case TOKEN_EXPIRED_CODE:
        loadBook();
        break;
      case BookDianXPageDrawFragment.REQUEST_CODE_DIANDU_LOGIN:
        reloadPoints();
        break;
    }
  }

  public Rect getBounds() {
    return bounds;
  }

  public void setBounds(Rect bounds) {
    this.bounds = bounds;
  }

  public int getTouchPosition() {
    return touchPosition;
  }

  public void setTouchPosition(int touchPosition) {
    this.touchPosition = touchPosition;
  }



  public String getMediaPath() {
    return mediaPath;
  }

  public void setOffsetX(double offsetX) {
    this.offsetX = offsetX;
  }

  public void setOffsetY(double offsetY) {
    this.offsetY = offsetY;
  }

  public void setScaleX(double scaleX) {
    this.scaleX = scaleX;
  }

  public void setScaleY(double scaleY) {
    this.scaleY = scaleY;
  }

  public void setMediaPath(String mediaPath) {
    this.mediaPath = mediaPath;
  }

  public String getMediaUrl() {
    return mediaUrl;
  }

  public void setMediaUrl(String mediaUrl) {
    this.mediaUrl = mediaUrl;
  }

  public double getOffsetX() {
    return offsetX;
  }

  public double getOffsetY() {
    return offsetY;
  }

  public double getScaleX() {
    return scaleX;
  }

  public double getScaleY() {
    return scaleY;
  }



}
