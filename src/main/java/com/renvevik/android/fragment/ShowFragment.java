/*
 * Drives a screen where users browse and publish shows: a top grid of show types, a
 * pull-to-refresh list of shows loaded page by page from the server, and a compose form with up to
 * three images. Picking a menu entry sets the type filter or the sort order and reloads the list
 * through requestShows, which posts, caches the decrypted reply under an MD5 of the request, falls
 * back to that cache on error and hands the JSON to parseShows. Submitting uploads the chosen
 * images one at a time through ImageUploader, chained by its progress callback, then posts the
 * text and uploaded names in submitShow. When the server answers error code 10, TokenHelper renews
 * the session and calls onTokenCallback, which repeats the submit or the like. Scroll animations
 * of the list call animateMenu, which slides the type grid and steps the list's top margin through
 * handler messages.
 */
package com.renvevik.android.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.activity.ImagePreviewActivity;
import com.renvevik.android.activity.ImageSelectorActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.PhotoPrewActivity;
import com.renvevik.android.activity.ShowDetailActivity;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.emojicon.EmojiconTextView;
import com.renvevik.android.entry.ErrorCode;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.entry.RequestShowBase;
import com.renvevik.android.entry.ShowBase;
import com.renvevik.android.entry.ShowInfo;
import com.renvevik.android.entry.ShowType;
import com.renvevik.android.entry.ShowTypeBase;
import com.renvevik.android.ui.ImageUploader;
import com.renvevik.android.ui.UploadTask;
import com.renvevik.android.utils.BinaryUtils;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.FileUtils2;
import com.renvevik.android.utils.PreferenceUtils;
import com.renvevik.android.utils.TimeUtils;
import com.renvevik.android.utils.UserProfileNavigator;
import com.renvevik.android.widget.CircleView;
import com.renvevik.android.widget.EmptyLayout;
import com.renvevik.android.widget.MenuGridView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户晒单
 */
@ContentView(R.layout.show_fragment)
public class ShowFragment extends BaseFragment implements TokenHelper.TokenListener {

    /**
     * Message codes for the handler: open and close step the list's top margin, refresh redraws
     * the list, and the start-delay message is posted by onStart.
     */
    private static final int MSG_MENU_OPEN = 0;
    private static final int MSG_MENU_CLOSE = 1;
    private static final int MSG_REFRESH_LIST = 2;
    private static final int MSG_START_DELAY = 3;
    @ViewInject(R.id.show_menu_grade)
    private GridView menuGrid;
    @ViewInject(R.id.show_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.progress_text)
    private TextView progressText;
    @ViewInject(R.id.progress_layout)
    private View progressLayout;
    @ViewInject(R.id.show_pic_grid)
    private MenuGridView picGrid;
    @ViewInject(R.id.edit_content)
    private EditText contentEdit;
    @ViewInject(R.id.btn_reply_submit)
    private TextView submitButton;
    @ViewInject(R.id.show_title)
    private TextView titleText;
    @ViewInject(R.id.publish)
    private View publishButton;
    @ViewInject(R.id.answer_layout)
    public View answerLayout;
    public ImageUploader uploader;
    public UploadTask uploadTask;
    /**
     * 晒单参数
     */
    private List<LocalMedia> selectedMedia;
    private static final String TAG = "ShowFragment";
    private TypeMenuAdapter typeAdapter;
    private PicGridAdapter mediaAdapter;
    /**
     * Side in pixels of each compose thumbnail, set in onCreate to a fifth of the screen width.
     */
    private int thumbSize;
    private ImageOptions imageOptions;
    public TokenHelper loginManager;
    private ImageOptions placeholderOptions;
    /**
     * Zero-based page sent with the list request; pull-down and a menu click reset it to 0,
     * pull-up adds one.
     */
    private int page;
    /** Counts the list's loads: a reply to one that a later load replaced is dropped. */
    private int showsLoad;
    private List<ShowInfo> showList;
    private ShowListAdapter showAdapter;
    private Animator menuAnimator, secondAnimator;
    /**
     * Index into selectedMedia of the image being uploaded; the progress callback advances it and
     * uploadNextImage reads it.
     */
    private int currentIndex;
    public static final int REQUEST_LOGIN = 91;
    public static final int TYPE_LATEST_ID = 30;
    public static final int TYPE_MOST_FAV_ID = 31;
    public static final String ACTION_TYPE_KEY = "show_action_type";
    private EmptyLayout emptyLayout;
    /**
     * True from the start of a submit post until one of its callbacks resets it, so trySubmit does
     * not start a new upload meanwhile.
     */
    private boolean submitting;
    /**
     * Server show type the user last picked in the menu; it stays null until then, which keeps the
     * compose form closed, and its ID is sent as the submit's type.
     */
    private ShowType selectedType;
    /**
     * Prefixes sent with each list page; parseShows keeps the last non-empty ones and the adapters
     * put them before relative avatar and image paths.
     */
    private String userPhotoBase;
    private String imageBase;
    /**
     * Count view of the list row that ShowListAdapter bound most recently.
     */
    private TextView favCountView;
    /** The show whose like waits for a renewed session. */
    private ShowInfo pendingFavShow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // E.g. a 1080-pixel-wide screen gives 216-pixel thumbnails.
	    thumbSize = (int) (MainActivity.screenWidth * 0.2);
        loginManager = TokenHelper.getInstance();
        // Registers on the shared TokenHelper so that a renewed session comes back through
        // onTokenCallback.
        loginManager.setOnTokenListener(this);
    }

    @Event(R.id.add_question)
    private void onNewShowClick(View view) {
        // Only a server type chosen in the menu opens the form; the media list is reset to the
        // single empty-path entry that PicGridAdapter draws as the add tile.
        if (selectedType != null) {
            selectedMedia.clear();
            selectedMedia.add(new LocalMedia(""));
            mediaAdapter.notifyDataSetChanged();
            contentEdit.setText("");
            answerLayout.setVisibility(View.VISIBLE);
            titleText.setText(selectedType.getSHOW_TYPE_NAME());
        }
    }

    @Event(R.id.cancel_button)
    private void onCancelClick(View view) {
        answerLayout.setVisibility(View.GONE);
        // Drops names of images already uploaded, so a later submit does not send them.
        uploadedPaths.clear();
        hideKeyboard();
    }

    @Event(R.id.btn_reply_submit)
    private void onSubmitClick(View view) {
        // Once the form is open, selectedMedia ends with the add-tile entry, so a size under 2
        // means no real image; with no text as well, nothing is sent.
        if (TextUtils.isEmpty(contentEdit.getText().toString()) && selectedMedia.size() < 2) {
            return;
        }

        // An empty stored token sends the user to log in first; the result arrives in
        // onActivityResult under REQUEST_LOGIN, which calls trySubmit.
        Object token = PreferenceUtils.getPreference(getActivity(),
                AppContext.TOKEN_KEY, ""); // 获取Token
        if (TextUtils.isEmpty(token.toString())) {
            startLogin(REQUEST_LOGIN);
        } else {
            trySubmit();
        }
    }

    private void trySubmit() {
        if (!TextUtils.isEmpty(contentEdit.getText().toString().trim()) ||
                selectedMedia.size() >= 1) {
            // More than one entry means at least one real image, so the images are uploaded first
            // and submitShow runs from the upload listener after the last one; otherwise the text
            // is posted at once.
            if (selectedMedia.size() > 1 && !submitting) {
                // A new upload starts from none, so an earlier failed try adds nothing.
                currentIndex = 0;
                uploadedPaths.clear();
                uploadNextImage();
            } else {
                submitShow();
            }
            hideKeyboard();
        }

    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so this returns when there is no result data, or when the
        // request code is 220 and the result is anything but RESULT_LOGOUT.
        if (data == null || requestCode == 220 &&
                resultCode != LoginActivity.RESULT_LOGOUT) {
            return;
        }
        // Images picked in the selector are appended after those already chosen.
        if (requestCode == ShowFragment.REQUEST_PICK_IMAGES) {
            List<LocalMedia> selectedList = (ArrayList<LocalMedia>) data.getSerializableExtra("outputList");
            setMediaList(selectedList, false);
        } else if (requestCode == REQUEST_LOGIN) {
            // Any login result other than logout retries the submit that was waiting for it.
            if (resultCode != LoginActivity.RESULT_LOGOUT) {
                trySubmit();
            }
        } else if (requestCode == 6) {
            List<CharSequence> removedPaths = data.getCharSequenceArrayListExtra(PhotoPrewActivity.EXTRA_PIC_PATHS);
            for (CharSequence path : removedPaths) {
                selectedMedia.remove(new LocalMedia(path.toString()));
            }

            mediaAdapter.notifyDataSetChanged();
        } else if (requestCode == 68) {
            List<LocalMedia> selectedList = (ArrayList<LocalMedia>) data.getSerializableExtra("outputList");
            setMediaList(selectedList, true);
        }
    }

    /**
     * Keeps the add-tile entry last: with isDeleted the list is rebuilt from the result, otherwise
     * the old tail entry is removed before the new images go in. E.g. [a, tile] plus [b, c]
     * becomes [a, b, c, tile].
     */
    private void setMediaList(List<LocalMedia> selectedList, boolean isDeleted) {
        if (isDeleted) {
            selectedMedia.clear();
        } else {
            selectedMedia.remove(selectedMedia.size() - 1);
        }
        selectedMedia.addAll(selectedList);
        selectedMedia.add(new LocalMedia(""));
        mediaAdapter.notifyDataSetChanged();
    }

    private void setupListView() {
        // Two option sets for xUtils image loading: center-cropped pictures, and a fit-to-size
        // variant whose load failures show the default head drawable.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        placeholderOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setFailureDrawableId(R.drawable.aliwx_head_default)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String text = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(text);
                // A pull-down restarts at the first page and passes true, so parseShows clears the
                // list before adding.
                page = 0;
                refreshShows(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // A pull-up asks for the next page and passes false, so its shows are appended.
                page++;
                refreshShows(false);
            }
        });
        // The list reports scroll animations here; a delay of 0 opens the type menu and any other
        // value closes it.
        listView.setOnAnimListener(new PullToRefreshBase.OnAnimListener() {
            @Override
            public void onAnim(int delayTime) {
                animateMenu(delayTime);
            }
        });
        // The adapter keeps this same list object, so parseShows and submitShow change what is
        // shown by editing showList and notifying.
        showList = new ArrayList<ShowInfo>();
        showAdapter = new ShowListAdapter(showList);
        listView.setAdapter(showAdapter);
        // First load of page 0, as an append to the empty list.
        refreshShows(false);
    }

    private void animateMenu(int delayTime) {
        // Cancels a running slide so a new one starts from the grid's current translation.
        if (menuAnimator != null && menuAnimator.isRunning()) {
            menuAnimator.cancel();
        }
        menuHeight = menuGrid.getHeight();

        // Opening slides the grid back to translation 0 and grows the list's top margin from 0 in
        // 20-pixel steps through MSG_MENU_OPEN. E.g. with a 200-pixel menu and dip2px(20) = 40,
        // margins 20 to 220 are applied and the step to 240 ends the loop.
        if (delayTime == 0) {
            menuAnimator = ObjectAnimator.ofFloat(menuGrid, "translationY",
                    menuGrid.getTranslationY(), 0);
            menuOffset = 0;
            handler.sendEmptyMessageDelayed(MSG_MENU_OPEN, 20);
        } else {
            // Closing slides the grid up past its height plus 25dp and shrinks the margin from
            // menuHeight minus 30dp; with a 200-pixel menu and dip2px(30) = 60 it starts at 140,
            // applies 120 down to 20 and stops on reaching 0.
            menuAnimator = ObjectAnimator.ofFloat(menuGrid, "translationY",
                    menuGrid.getTranslationY(), -menuHeight - DensityUtil.dip2px(25));
            menuOffset = menuHeight - DensityUtil.dip2px(30);
            handler.sendEmptyMessageDelayed(MSG_MENU_CLOSE, 20);
        }
        menuAnimator.start();
    }

    private void setMenuTopMargin(int topMargin) {
        // Builds fresh full-size params each call, so the list carries only ALIGN_PARENT_TOP and
        // this top margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = topMargin;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        listView.setLayoutParams(layoutParams);
    }

    /**
     * The flag reaches parseShows as isRefresh and decides whether the list is cleared first.
     */
    private void refreshShows(boolean firstPage) {
        requestShows(firstPage);
    }

    /**
     * Opens the login screen; its result returns to onActivityResult with the given code.
     */
    public void startLogin(int requestCode) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void uploadNextImage() {
        // Uploads the entry at currentIndex; the name joins the storage path prefix, the stored
        // user ID (a random UUID when none is saved), an underscore, the current milliseconds and
        // the file's own name.
        if (!selectedMedia.isEmpty() && selectedMedia.size() > currentIndex) {
            String filePath = selectedMedia.get(currentIndex).getPath();
            String imageFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            String uploadFileName = FileUtils2.buildPath("questions/") +
                    PreferenceUtils.getPreference(getActivity(),
                    AppContext.USER_ID_KEY, UUID.randomUUID().toString()) + "_"
                    + System.currentTimeMillis() + imageFileName;
            // The name is recorded before the upload starts; submitShow sends these names in the
            // same order as the images.
            uploadedPaths.add(uploadFileName);
            uploader.upload(uploadTask, uploadFileName, filePath);
            showProgress();
        }
    }

    /**
     * Shows the upload overlay with an empty label until the first progress report fills it.
     */
    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText("");
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        progressText.setText("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTypes = new ArrayList<ShowType>();
        /**
         *  add and select top menu
         */
        typeAdapter = new TypeMenuAdapter(showTypes);
        menuGrid.setAdapter(typeAdapter);

        // From opening the form on, this list ends with an empty-path entry drawn as the add tile,
        // so the real images are its first size - 1 entries.
        selectedMedia = new ArrayList<LocalMedia>();
        mediaAdapter = new PicGridAdapter();
        picGrid.setAdapter(mediaAdapter);

        uploader = new ImageUploader();
        uploadTask = uploader.createTask(getActivity());

        uploader.setUploadListener(new ImageUploader.UploadListener() {
            @Override
            public void onProgress(int progress) {
                // The shown counter is 1-based over real images: with three images, the first file
                // reads (1/3).
                int current = currentIndex + 1;
                int total = selectedMedia.size() - 1;
                progressText.setText("正在上传图片(" + current + "/" + total + ")" + progress + "%");
                // Reaching 100 marks one file done: the index moves on and either the next file
                // starts or, after the last, the show is posted. E.g. with 3 images (size 4),
                // after the third currentIndex is 3, not below 3, so submitShow runs.
                if (progress == 100) {
                    hideProgress();
                    currentIndex++;
                    Log.d(TAG, "onSuccess: currentIndex=" + currentIndex);
                    if (currentIndex < selectedMedia.size() - 1) {
                        uploadNextImage();
                    } else {
                        submitShow();
                        for (int i = 0; i < uploadedPaths.size(); i++) {
                            Log.d(TAG, "onProgress: " + uploadedPaths.get(i));
                        }
                    }
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure() {
                // A failed upload only hides the progress; the chain stops and nothing is posted.
                hideProgress();
            }
        });

        // EmptyLayout covers the list with loading, empty or error states; its retry button
        // reloads both the types and the shows.
        emptyLayout = new EmptyLayout(getActivity(), listView);
        emptyLayout.setErrorButtonClickListener(retryListener);
        loadShowTypes();
        setupListView();
        // The publish button stays hidden until TypeMenuAdapter draws a selected server type.
        publishButton.setVisibility(View.GONE);
    }

    /**
     * Posts for one page of shows and hands the decrypted JSON to parseShows; isRefresh tells it
     * whether to clear the list first.
     */
    private void requestShows(final boolean isRefresh) {
        emptyLayout.showLoading();
        String url;
        // newestOrder picks the newest-list or most-liked-list endpoint.
        if (newestOrder) {
            url = "http://www.learnapp.example/" + "applicationuser/v3/loadNewerShowList";
        } else {
            url = "http://www.learnapp.example/" + "applicationuser/v3/loadMostFavShowList";
        }
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rows", "" + pageSize);
        // showTypeId starts at -1, so no type filter is sent until a server type is picked.
        if (showTypeId > 0) {
            params.addBodyParameter("show_type", "" + showTypeId);
        }
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The cache file name is the MD5 of the full request, so each endpoint, page and type
        // filter has its own cached reply.
        final String key = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        final int load = ++showsLoad;
        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                if (load != showsLoad) return;
                try {

                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    // The decrypted reply is cached before parsing, so a later onError for the
                    // same request can show it.
                    FileCache.save(cacheDir, key, json);
                    parseShows(json, isRefresh);
                } catch (Exception e) {
                    // A decrypt or parse failure only ends the refresh indicator.
                    listView.onRefreshComplete();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (load != showsLoad) return;
                // On a network error the cached reply for the same request is parsed instead; with
                // no cache the error state shows.
                String json = FileCache.read(cacheDir + File.separator + key);
                if (TextUtils.isEmpty(json)) {
                    emptyLayout.showError();
                    listView.onRefreshComplete();
                } else {
                    parseShows(json, isRefresh);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after whichever outcome, so the pull-to-refresh indicator stops even for a
                // reply dropped as stale.
                listView.onRefreshComplete();
            }
        });
    }

    private void parseShows(String json, boolean isRefresh) {
        Gson gson = new Gson();
        Type objectType = new TypeToken<RequestShowBase>() {
        }.getType();
        RequestShowBase requestShowBase = gson.fromJson(json, objectType);
        // Only error code 0 changes anything; other codes leave the list as it is.
        if (requestShowBase.getErrorCode() == 0) {
            List<ShowInfo> items = requestShowBase.getShowList();
            // Prefixes are replaced only when the reply carries them, so a reply without one keeps
            // the last known value.
            if (!TextUtils.isEmpty(requestShowBase.getImageBase())) {
                imageBase = requestShowBase.getImageBase();
            }
            if (!TextUtils.isEmpty(requestShowBase.getUserphotoBase())) {
                userPhotoBase = requestShowBase.getUserphotoBase();
            }

            if (isRefresh) {
                showList.clear();
            }
            // An empty page shows the empty state even when appending, while the shows already
            // loaded stay in the list.
            if (items.size() == 0) {
                emptyLayout.showEmpty();
                showAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            } else {
                showList.addAll(items);
                showAdapter.notifyDataSetChanged();
                listView.onRefreshComplete();
                // The click is posted to the UI thread's queue, so it runs after this notify has
                // been handled.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.performClick();
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.sendEmptyMessageDelayed(MSG_START_DELAY, 2000);
    }

    /**
     * 晒单提交服务器
     */

    private void submitShow() {
        // The sign is the MD5 of the channel string, a bar and ctime, and the same ctime is sent
        // as cTime.
        final String ctime = "" + System.currentTimeMillis();
        String signStr = getResources().getString(R.string.suny_channel) + "|" + ctime;
        String sign = MD5.md5(signStr);
        final RequestParams params = new RequestParams("https://www.learnapp.example/applicationuser/v3/submitStudentShow");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        // The text goes through BinaryUtils.stringToBinary, and ShowListAdapter reads it back with
        // binaryToString.
        params.addBodyParameter("show_text", BinaryUtils.stringToBinary(contentEdit.getText().toString()));
        StringBuilder imageLinks = new StringBuilder();
        // Uploaded names are joined with a bar after removing "questions/", e.g.
        // questions/7_11a.jpg and questions/7_12b.jpg give 7_11a.jpg|7_12b.jpg; with no uploads an
        // empty string is sent.
        if (!uploadedPaths.isEmpty()) {
            for (int i = 0; i < uploadedPaths.size(); i++) {
                imageLinks.append(uploadedPaths.get(i).replace("questions/", ""));
                if (i != uploadedPaths.size() - 1) {
                    imageLinks.append("|");
                }
            }
        }
        params.addBodyParameter("images", imageLinks.toString());
        // selectedType is read here; onNewShowClick only opens the form once it is set.
        params.addBodyParameter("type", "" + selectedType.getID());
        params.addBodyParameter("cTime", ctime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadData: url=" + params.toString());
        // Marks the submit as running and disables the button until a callback resets both.
        submitting = true;
        submitButton.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);
        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                try {
                    submitButton.setEnabled(true);
                    progressLayout.setVisibility(View.GONE);
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    Gson gson = new Gson();
                    Type objectType = new TypeToken<ShowBase>() {
                    }.getType();
                    ShowBase showBase = gson.fromJson(json, objectType);
                    switch (showBase.getErrorCode()) {
                        // Success puts the new show at the top, clears the upload names and closes
                        // the form, then redraws again one second later through MSG_REFRESH_LIST.
                        case 0:
                            ShowInfo showInfo = showBase.getModel();
                            showList.add(0, showInfo);
                            listView.setSelection(1);
                            showAdapter.notifyDataSetChanged();
                            uploadedPaths.clear();
                            answerLayout.setVisibility(View.GONE);
                            handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 1000);
                            break;
                        // Code 10 renews the session; TokenHelper then calls onTokenCallback with
                        // REQUEST_LOGIN, which posts again with the same text and upload names, as
                        // they are not cleared here.
                        case 10:
                            loginManager.refreshToken(REQUEST_LOGIN, getActivity());
                            break;
                        // These codes show the server's own message; any other code is passed over
                        // with nothing done.
                        case 1:
                        case 2:
                        case 3:
                        case 9:
                            showToast(showBase.getErrorInfo());
                            break;
                    }
                } catch (Exception e) {
                    submitting = false;
                    progressLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                submitButton.setEnabled(true);
                submitting = false;
                progressLayout.setVisibility(View.GONE);
                showToast(getResources().getString(R.string.error_message));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                submitButton.setEnabled(true);
                submitting = false;
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // onFinished resets the button, flag and progress after any outcome, the success
                // path included.
                submitButton.setEnabled(true);
                submitting = false;
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the show types for the menu; the reply is decrypted and cached under the MD5 of the
     * request, and only error code 0 changes the menu.
     */
    private void loadShowTypes() {
        //加载晒单分类
        final RequestParams params = new RequestParams("http://www.learnapp.example/applicationuser/v3/loadStudentShowConfig");
        Log.d(TAG, "loadBook: url=" + params.toString());
        final String key = MD5.md5(params.toString());
        final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    FileCache.save(cacheDir, key, json);

                    Gson gson = new Gson();
                    Type objectType = new TypeToken<ShowTypeBase>() {
                    }.getType();
                    ShowTypeBase showTypeBase = gson.fromJson(json, objectType);
                    if (showTypeBase.getErrorCode() == 0) {
                        List<ShowType> items = showTypeBase.getTypes();

                        // Loaded again by a retry, the types replace those shown.
                        showTypes.clear();
                        showTypes.addAll(items);
                        // Two fixed entries follow the server types, latest second to last and
                        // most liked last; TypeMenuAdapter depends on these positions.
                        ShowType showType = new ShowType();
                        showType.setID(TYPE_LATEST_ID);
                        showType.setSHOW_TYPE_NAME("最新发布");
                        showTypes.add(showType);
                        ShowType showTypeFav = new ShowType();
                        showTypeFav.setID(TYPE_MOST_FAV_ID);
                        showTypeFav.setSHOW_TYPE_NAME("最多点赞");
                        showTypes.add(showTypeFav);

                        Log.d(TAG, "onSuccess: types=" + items.size());

                        typeAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
    public void onTokenCallback(int requestCode) {
        Log.d(TAG, "onSuccess: type=" + requestCode);
        switch (requestCode) {
            case REQUEST_LOGIN:
                submitShow();
                break;
            case ShowDetailActivity.TOKEN_FAVORITE:
                favorShow(pendingFavShow);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTokenFailed(int requestCode) {

    }

    @Override
    public void onTokenCleared() {

    }

    /**
     * Retry reloads the types and requests the list again at the current page without clearing it.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadShowTypes();
            refreshShows(false);
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The menu cases reschedule themselves after animDelay milliseconds until the margin
            // leaves its range, set by animateMenu.
            switch (msg.what) {
                case MSG_MENU_OPEN:
                    menuOffset = menuOffset + 20;
                    if (menuOffset < menuHeight + DensityUtil.dip2px(20)) {
                        setMenuTopMargin(menuOffset);
                        handler.sendEmptyMessageDelayed(MSG_MENU_OPEN, animDelay);
                    }
                    break;
                case MSG_MENU_CLOSE:
                    menuOffset = menuOffset - 20;
                    if (menuOffset > 0) {
                        setMenuTopMargin(menuOffset);
                        handler.sendEmptyMessageDelayed(MSG_MENU_CLOSE, animDelay);
                    }
                    break;
                // Redraws the list a second after a successful submit.
                case MSG_REFRESH_LIST:
                    showAdapter.notifyDataSetChanged();
                    break;
                case MSG_START_DELAY:

                    break;
            }
        }

    };

    /**
     * Menu height read in animateMenu, and the current top margin that the handler steps by 20
     * pixels.
     */
    int menuHeight;
    int menuOffset;
    private List<ShowType> showTypes;
    /**
     * Rows asked for per page.
     */
    private int pageSize = 10;
    /**
     * Server type used as the list filter; -1 means none and is not sent.
     */
    private int showTypeId = -1;
    /**
     * Delay in milliseconds between margin steps; 0 reposts each step as soon as the queue allows.
     */
    int animDelay = 0;
    /**
     * True lists the newest shows, false the most liked.
     */
    private boolean newestOrder = true;

    private void highlightTab(TextView label) {
        label.setBackgroundResource(R.drawable.item_click);
        label.setTextColor(Color.RED);
    }

    class MenuViewHolder {
        private TextView label;
    }

    /**
     * Draws the type menu over showTypes, whose last two entries are the latest and most-liked
     * sort choices; every earlier entry is a server type that filters the list.
     */
    private class TypeMenuAdapter extends BaseAdapter {

        private List<ShowType> types;
        private int selectedPos = -1;
        private boolean latestSelected = true;

        private TypeMenuAdapter(List<ShowType> types) {
            this.types = types;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedPos(int selectedPos) {
            this.selectedPos = selectedPos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ShowType type = types.get(position);
            final MenuViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.book_menu_item, null);

                holder = new MenuViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.menu);

                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            // Each bind resets the label to the plain look first, since a recycled view keeps the
            // previous row's highlight.
            holder.label.setText(type.getSHOW_TYPE_NAME());
            holder.label.setBackgroundResource(R.drawable.item_normal);
            holder.label.setTextColor(Color.BLACK);
            // A server type is marked when its ID is the current filter, which also reveals the
            // publish button; the latest entry when sorting by newest; the last entry otherwise.
            // E.g. with 3 server types, positions 0-2 are types, 3 is latest and 4 is most liked.
            if (position < types.size() - 2) {
                if (type.getID() == showTypeId) {
                    highlightTab(holder.label);
                    publishButton.setVisibility(View.VISIBLE);
                }
            } else if (newestOrder && position < types.size() - 1) {
                highlightTab(holder.label);
            } else if (!newestOrder && position == types.size() - 1) {
                highlightTab(holder.label);
            }

            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A server type sets the filter and the type used for new shows; the last
                    // entry sorts by likes, the one before it by newest. In each case the list
                    // reloads cleared from page 0.
                    if (position < types.size() - 2) {
                        selectedType = type;
                        showTypeId = type.getID();
                    } else if (position == types.size() - 1) {
                        newestOrder = false;
                    } else {
                        newestOrder = true;
                    }
                    page = 0;
                    typeAdapter.notifyDataSetChanged();
                    refreshShows(true);
                }
            });
            return convertView;
        }


    }

    /**
     * 晒单参数
     */
    // 选择照片后的回调
    public static final int REQUEST_PICK_IMAGES = 32;
    public static final int REQUEST_PERMISSION = 99;
    /**
     * Names of images sent so far in this submit, in upload order; trySubmit and a successful
     * submit clear it.
     */
    private List<String> uploadedPaths = new ArrayList<String>();

    class PicViewHolder {
        private ImageView picView;
    }

    /**
     * Shows selectedMedia as square thumbnails of thumbSize pixels, with the last position drawn
     * as the add tile.
     */
    class PicGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectedMedia.size();
        }

        @Override
        public Object getItem(int position) {
            return selectedMedia.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PicViewHolder holder;
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.pic_imageview);

                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = thumbSize;
            params.height = thumbSize;
            holder.picView.setLayoutParams(params);
            // The final entry has an empty path and is drawn as the add button; the transparent
            // drawable keeps a recycled view from showing a picture over it.
            if (position == selectedMedia.size() - 1) {
                holder.picView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                holder.picView.setBackgroundResource(R.drawable.add_pic_selector);
            } else {
                Glide.with(parent.getContext())
                        .load(selectedMedia.get(position).getPath())
                        .placeholder(R.drawable.default_img_bg)
                        .centerCrop()
                        .override(thumbSize, thumbSize)
                        .into(holder.picView);
            }
            // Every tile, add tile included, goes through the permission request before
            // openImageAt chooses between preview and picker.
            holder.picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissionThenPick(position);
                    Log.d(TAG, "getView onClick: ");
                }
            });

            return convertView;
        }
    }

    private void checkPermissionThenPick(final int position) {
        // Casts the parent fragment to ModuleCFragment and its activity to MainActivity, so this
        // fragment must be hosted there. The listener is set before the request so the result
        // reaches it; only a grant continues to openImageAt.
        MainActivity activity = (MainActivity) ((ModuleCFragment) getParentFragment()).getActivity();
        ArrayList<String> permList = new ArrayList<String>();
        permList.add(Manifest.permission.CAMERA);
        permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Log.d(TAG, "requestPm: startrequestPermission");
        activity.setOnPermissionResultListener(new MainActivity.PermissionResultListener() {
            @Override
            public void onPermissionGranted(int requestCode) {
                openImageAt(position);
                Log.d(TAG, "onPermissionGranted: ");
            }

            @Override
            public void onPermissionDenied() {
                Log.d(TAG, "onPermissionDenied: ");
            }
        });
        activity.requestAppPermission(permList, REQUEST_PERMISSION);

    }

    private void openImageAt(int position) {
        // A real image opens the preview with a copy of the list minus the add tile, capped at 3
        // selections, under request 68.
        if (position < selectedMedia.size() - 1) {
            List<LocalMedia> previewMedia = new ArrayList<LocalMedia>();
            previewMedia.addAll(selectedMedia);
            previewMedia.remove(selectedMedia.size() - 1);
            Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
            intent.putExtra("previewList", (ArrayList) previewMedia);
            intent.putExtra("previewSelectList", (ArrayList) previewMedia);
            intent.putExtra("position", position);
            intent.putExtra("maxSelectNum", 3);
            startActivityForResult(intent, 68);
        } else {
            // Size 4 means three real images plus the tile, the limit; otherwise the selector is
            // told how many are already chosen, e.g. 1 when the size is 2.
            if (selectedMedia.size() >= 4) {
                showToast("最多可上传3张图片");
            } else {
                Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
                intent.putExtra("extra_already_num", selectedMedia.size() - 1);
                startActivityForResult(intent, REQUEST_PICK_IMAGES);
            }

        }
    }

    /**
     * Long toast on the hosting activity.
     */
    private void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * split takes a regex, so the bar is escaped; empty pieces are skipped and null gives an empty
     * list. E.g. "a.jpg||b.jpg" gives two entries.
     */
    private List<LocalMedia> parseImagePaths(String paths) {
        List<LocalMedia> localList = new ArrayList<LocalMedia>();
        if (paths != null) {
            String[] parts = paths.split("\\|");
            for (String path : parts) {
                if (!path.equals("")) {
                    localList.add(new LocalMedia(path));
                }
            }
        }
        return localList;
    }

    /**
     * Likes a show, signed with the MD5 of the time and the show ID joined by a bar. On code 0 the
     * count rises by one and CAN_FAV becomes 1 on the same object the list holds; on code 10 the
     * show is kept in pendingFavShow and the like repeats after the session is renewed.
     */
    private void favorShow(final ShowInfo show) {
        final RequestParams params = new RequestParams("https://www.learnapp.example/applicationuser/v3/studentFav");
        params.addBodyParameter("showid", "" + show.getID());
        final String ctime = "" + System.currentTimeMillis();
        String sign = MD5.md5(ctime + "|" + show.getID());
        params.addBodyParameter("cTime", ctime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                try {
                    String json = BookUtils.decryptJson(result);
                    Log.d(TAG, "onSuccess: +" + json);
                    Gson gson = new Gson();
                    Type objectType = new TypeToken<ErrorCode>() {
                    }.getType();
                    ErrorCode errorCode = gson.fromJson(json, objectType);
                    if (errorCode.getErrorCode() == 0) {
                        int favCount = show.getFAV_COUNT();
                        show.setFAV_COUNT(favCount + 1);
                        show.setCAN_FAV(1);
                    } else if (errorCode.getErrorCode() == 10) {
                        pendingFavShow = show;
                        loginManager.refreshToken(ShowDetailActivity.TOKEN_FAVORITE, getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Binds each ShowInfo to a row with avatar, name, type, counts, age, decoded text and an image
     * grid.
     */
    class ShowListAdapter extends BaseAdapter {

        private List<ShowInfo> shows;

        public ShowListAdapter(List<ShowInfo> shows) {
            this.shows = shows;
        }

        @Override
        public int getCount() {
            return shows.size();
        }

        @Override
        public Object getItem(int position) {
            return shows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShowItemHolder holder = null;
            if (convertView == null) {
                holder = new ShowItemHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.show_list_item, null);
                holder.userIcon = (CircleView) convertView.findViewById(R.id.img_icon);
                holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                holder.timeText = (TextView) convertView.findViewById(R.id.time_txt);
                holder.contentText = (EmojiconTextView) convertView.findViewById(R.id.content_text);
                holder.scoreText = (TextView) convertView.findViewById(R.id.offer_score);
                holder.favText = (TextView) convertView.findViewById(R.id.fav_text);
                holder.favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
                holder.typeText = (TextView) convertView.findViewById(R.id.type_name);
                holder.imageGrid = (MenuGridView) convertView.findViewById(R.id.question_pic_grid);
                convertView.setTag(holder);
            } else {
                holder = (ShowItemHolder) convertView.getTag();
            }
            final ShowInfo show = shows.get(position);


            // Relative avatar paths get userPhotoBase in front; a value starting with http is used
            // as it is.
            String userIconUrl = userPhotoBase + show.getUSER_PHOTO();
            String userPhoto = show.getUSER_PHOTO();
            if (userPhoto != null && userPhoto.startsWith("http")) {
                userIconUrl = show.getUSER_PHOTO();
            }
            Glide.with(parent.getContext())
                    .load(userIconUrl)
                    .placeholder(R.drawable.default_img_bg)
                    .centerCrop()
                    .into(holder.userIcon);
            holder.userName.setText(show.getUSER_NAME());

            // Show text is stored in BinaryUtils form and decoded here; empty text hides its view
            // so no blank line is left.
            String text = BinaryUtils.binaryToString(show.getSHOW_CONTENT());
            if (TextUtils.isEmpty(text)) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(text);
            }


            holder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileNavigator.openUserProfile("" + show.getUSER_ID(), getActivity());
                }
            });

            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileNavigator.openUserProfile("" + show.getUSER_ID(), getActivity());
                }
            });

            holder.typeText.setText(show.getSHOW_TYPE_NAME());
            holder.favText.setText("" + show.getFAV_COUNT());
            favCountView = holder.favText;
            holder.scoreText.setText("" + show.getCOMMENT_COUNT());

            holder.timeText.setText(TimeUtils.getTimeAgo(show.getCREATE_TIME()));

            // Image names come as a bar-separated string; at most three columns, so one image
            // fills the row and four or more wrap.
            List<LocalMedia> localMediaList = parseImagePaths(show.getIMAGES());
            if (!localMediaList.isEmpty()) {
                ImageGridAdapter imageAdapter = new ImageGridAdapter(localMediaList, false);
                holder.imageGrid.setNumColumns(Math.min(localMediaList.size(), 3));
                holder.imageGrid.setAdapter(imageAdapter);
                holder.imageGrid.setVisibility(View.VISIBLE);
                imageAdapter.notifyDataSetChanged();

            } else {
                holder.imageGrid.setVisibility(View.GONE);
            }
            // Both the row and any image cell open ShowDetailActivity with the show's ID.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowDetailActivity.class);
                    intent.putExtra("show_id", show.getID());
                    startActivity(intent);
                }
            });
            holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ShowDetailActivity.class);
                    intent.putExtra("show_id", show.getID());
                    startActivity(intent);
                }
            });

            return convertView;
        }


    }

    /**
     * Sizes cells by image count from the screen width: one image 94% wide and half as tall, two
     * 45.8% square, three or more 29.6% square. E.g. at 1080 pixels: 1015 by 507, 494 and 319.
     */
    class ImageGridAdapter extends BaseAdapter {

        private List<LocalMedia> media;
        private int itemWidth;
        private int itemHeight;


        public ImageGridAdapter(List<LocalMedia> media, boolean retainHeight) {
            this.media = media;
            switch (media.size()) {
                case 1:
                    itemWidth = (int) (MainActivity.screenWidth * 0.94);
                    itemHeight = itemWidth / 2;
                    break;
                case 2:
                    itemWidth = (int) (MainActivity.screenWidth * 0.458);
                    itemHeight = itemWidth;
                    break;
                default:
                    itemWidth = (int) (MainActivity.screenWidth * 0.296);
                    itemHeight = itemWidth;
                    break;
            }
        }

        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public Object getItem(int position) {
            return media.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final PicViewHolder holder;
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.pic_imageview);

                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            LocalMedia picPath = media.get(position);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = itemWidth;
            params.height = itemHeight;
            holder.picView.setLayoutParams(params);
            // Paths are relative to the imageBase from the latest list reply.
            Glide.with(parent.getContext())
                    .load(imageBase +picPath.getPath())
                    .into(holder.picView);

            return convertView;
        }
    }


    /**
     * View references for one list row, kept in the row's tag so a recycled row skips the lookups.
     */
    class ShowItemHolder {

        private TextView userName;
        private TextView typeText;
        private TextView timeText;
        private EmojiconTextView contentText;
        private TextView favText;
        private ImageView favIcon;
        private TextView scoreText;
        private MenuGridView imageGrid;
        private CircleView userIcon;
    }
}
