/*
 * Shows one channel book's details and lets the user open it. When the network is available, the
 * activity posts the third-party book id with the session cookie, decrypts the reply, caches the
 * decrypted JSON under an MD5 of the request, and fills the name, grade, subject, publisher,
 * description, cover and chapter menu from it. If the request fails, the cached JSON for the same
 * request is parsed instead. The open button passes both ids to DianXActivity. A download callback
 * and an AsyncTask unzip a finished download beside its file, delete the archive and restore the
 * open label.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.download.DownloadCallback;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.entry.BookDetail;
import com.renvevik.android.entry.ChannelCustomBookMenu;
import com.renvevik.android.entry.ChannelCustomBookMenuBase;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.NetworkUtil;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.utils.ZipUtils;
import com.renvevik.android.widget.MenuListView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_book_detail)
public class ChannelBookDetailActivity extends BaseActivity {
	@ViewInject(R.id.name) TextView tvName;
	@ViewInject(R.id.grade) TextView tvGrade;
	@ViewInject(R.id.subject) TextView tvSubject;
	@ViewInject(R.id.produce) TextView tvProduce;
	@ViewInject(R.id.descript) TextView tvDescript;
	@ViewInject(R.id.cover) ImageView ivCover;
	@ViewInject(R.id.descrip_layout) View descripLayout;
	@ViewInject(R.id.menu_listview) MenuListView menuListView;
	@ViewInject(R.id.scrollview) ScrollView scrollView;

	@ViewInject(R.id.down_confirm) Button btnDownConfirm;
	@ViewInject(R.id.menu_layout) View menuLayout;
	@ViewInject(R.id.error_layout) View errorLayout;

	public static final String EXTRA_BOOK = "book";
	public static final String EXTRA_BOOK_ID = "book_id";
	public static final String EXTRA_BOOK_DOWNLOAD_URL = "book_downloal_url";
	private static final String TAG = "ChannelBookDetailActivity";

	/**
	 * Read from the "third_book_id" extra in loadData, defaulting to 1 when the extra is absent;
	 * it stays 0 if loadData never ran because the device was offline.
	 */
	int thirdBookId;
	/**
	 * Set from BOOK_ID only after a response with error code 0 is parsed; until then it is 0, and
	 * that 0 is what the open button and openBookHandler pass on.
	 */
	private int bookId;
	private ImageOptions coverOptions;
	private BookDetail bookDetail;
	private DownloadManager downloadManager;
	private boolean downloading;
	private DownloadInfo downloadInfo;
	/**
	 * coverUrl and bookName are filled by showContent; sharing does nothing until both are
	 * non-empty.
	 */
	private String downloadUrl, coverUrl, bookName;
	/**
	 * Book type from the ModuleBFragment.bookTypeExtra extra, 0 when missing.
	 */
	private int interfaceType;
	
	// 0：未加载 1:加载成功
	private int loadState;

	/**
	 * Every message, whatever its what or arguments, opens BookActivity with the current bookId.
	 */
	private Handler openBookHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.putExtra("book_id", bookId);
			intent.setClass(ChannelBookDetailActivity.this, BookActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadManager = DownloadManager.getInstance();
		// The same drawable serves as loading and failure image, so a cover that never loads keeps
		// the disabled cover; a loaded image is stretched with FIT_XY to the view bounds.
		coverOptions = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.MATRIX).setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(R.mipmap.book_disable_cover).setFailureDrawableId(R.mipmap.book_disable_cover).build();
		// Temporary label; showContent replaces it with R.string.open once data is parsed.
		btnDownConfirm.setText("打开");
		refreshView();
	}

	/**
	 * Without network this shows the error layout, hides the content and button, and sends no
	 * request; the retry button calls this again.
	 */
	private void refreshView() {
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			errorLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			btnDownConfirm.setVisibility(View.VISIBLE);
			initFromIntent();
		} else {
			errorLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			btnDownConfirm.setVisibility(View.GONE);
		}
	}

	private void initFromIntent() {
		interfaceType = getIntent().getIntExtra(ModuleBFragment.bookTypeExtra, 0);
		loadData();
	}

	@Event(R.id.back)
	private void onBackClick(View view) {
		finish();
	}

	@Event(R.id.retry)
	private void onRetryClick(View view) {
		refreshView();
	}

	@Event(R.id.share)
	private void onShareClick(View view) {
		// Before a successful parse, coverUrl and bookName are null, so a tap on share is ignored.
		if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(coverUrl))
			ShareUtils.showShareDialog(this, bookName, ShareUtils.buildDownloadUrl(x.app()), coverUrl);
	}

	@Event(R.id.down_confirm)
	private void onOpenClick(View view) {
		// Works even before loading, in which case bookId is 0; finish() removes this screen so
		// back does not return to it.
		Intent intent = new Intent();
		intent.putExtra("book_id", bookId);
		intent.putExtra("third_book_id", thirdBookId);
		intent.setClass(ChannelBookDetailActivity.this, DianXActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Extracts into a sibling path, e.g. "/d/book.zip" to "/d/book.zip_suny100"; when that path
	 * already exists, extraction is skipped entirely.
	 */
	private void extractIfNeeded(DownloadInfo downloadInfo) {
		String path = downloadInfo.getFileSavePath();
		File file = new File(path + "_suny100");
		if (!file.exists()) {
			new UnzipTask(path).execute(path, path + "_suny100");
		}
	}

	/**
	 * Linear scan of the manager's list without a break, so when several entries share the URL the
	 * last one wins; a null or empty downloadUrl skips the scan.
	 */
	private void checkDownloadInfo() {
		if (!TextUtils.isEmpty(downloadUrl)) {
			List<DownloadInfo> allDownloadInfo = downloadManager.getDownloadList();

			for (int i = 0; i < allDownloadInfo.size(); i++) {
				DownloadInfo info = allDownloadInfo.get(i);
				if (downloadUrl.equals(info.getUrl())) {
					downloadInfo = info;
					Log.d(TAG, "checkDownInfo: downloadInfo=" + downloadInfo);
				}
			}
		}
	}

	private void loadData() {
		thirdBookId = getIntent().getIntExtra("third_book_id", 1);
		getIntent().getIntExtra("book_id", 0);
		RequestParams params = new RequestParams("https://www.bookservice.example/appBook/v2/channelCustomBookMenu");
		
		// The id travels as a string form-body parameter named thirdbookid.
		params.addBodyParameter("thirdbookid", ""+thirdBookId);
		params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		
		Log.d(TAG, "loadData: url=" + params.toString());
		// The key depends only on params.toString(), so the same request always maps to the same
		// cache file; it is computed before the call so both callbacks share it.
		final String md5Key = MD5.md5(params.toString());
		final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
		
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				processResponse(result);
			}

			public void processResponse(String result) {
				try{
					// Decrypt, cache, then parse: any exception in these steps is only printed, so
					// the screen keeps its current state.
					String json = BookUtils.decryptJson(result);
					// The decrypted text is stored, so onError can parse the cached file without
					// decrypting it again.
					FileCache.save(cacheDir, md5Key, json);
					Log.d(TAG, "onSuccess: +"+json);					
					parseResponse(json);				
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				// If no cache file exists or it is empty, nothing is shown and no error message
				// appears.
				String jsonString = FileCache.read(cacheDir + File.separator + md5Key);
				if (!TextUtils.isEmpty(jsonString)) {
					parseResponse(jsonString);
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void parseResponse(String json) {
		Gson gson = new Gson();
		// Gson yields null for empty input; a null root is silently ignored, while a non-zero
		// error code shows the server's errorInfo in a long toast.
		ChannelCustomBookMenuBase root = gson.fromJson(json, new TypeToken<ChannelCustomBookMenuBase>() {}.getType());
		if (root == null || root.getErrorCode() != 0) {
			// 没有课本数据
			if (root != null) {
				Toast.makeText(ChannelBookDetailActivity.this, root.getErrorInfo(), Toast.LENGTH_LONG).show();
			}
		} else {
			// bookId must be set before checkDownloadInfo and showContent, because later clicks
			// read it.
			loadState = 1;
			bookId=root.getBOOK_ID();
			checkDownloadInfo();
			showContent(root.getBOOK_NAME(), root.getG_NAME(), root.getS_NAME(),
					root.getP_NAME(), root.getBOOK_DESCRIPTION(), root.getBOOK_IMAGE(),
					root.getMENU()	);
		}
	}

	private void showContent(String bookName, String gradeName, String subjectName,
			String publisherName, String bookDesc, String bookImage,
			List<ChannelCustomBookMenu> menus) {
		this.coverUrl = bookImage;
		this.bookName = bookName;
		// Switches the button to the red theme and the open label now that data is present.
		btnDownConfirm.setBackgroundResource(R.drawable.general_red_theme_selector);
		btnDownConfirm.setText(R.string.open);
		tvName.setText(bookName);
		tvGrade.setText(gradeName);
		tvSubject.setText(subjectName);
		tvProduce.setText(publisherName);
		// A null or empty description hides the whole description block rather than showing a
		// blank area.
		if (TextUtils.isEmpty(bookDesc)) {
			descripLayout.setVisibility(View.GONE);
		} else {
			descripLayout.setVisibility(View.VISIBLE);
			tvDescript.setText(bookDesc);
		}

		// xUtils loads the cover asynchronously using coverOptions, so the placeholder appears
		// first.
		x.image().bind(ivCover, bookImage, coverOptions, null);

		if (menus != null && menus.size() > 0) {
			menuLayout.setVisibility(View.VISIBLE);
			Log.d(TAG, "showContent: list.size=" + menus.size());

			MenuAdapter adapter = new MenuAdapter(menus);
			menuListView.setAdapter(adapter);
			// Returns to the top after the menu list is filled, since filling the list can change
			// the scroll position.
			scrollView.smoothScrollTo(0, 0);

		} else {
			menuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a dialog from downloading_dialog whose tip button only dismisses it.
	 */
	private void showDownloadingDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.downloading_dialog, null);
		Button button = (Button) view.findViewById(R.id.tip);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		dialog.show();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Caches the title view of a recycled row so getView avoids findViewById on reuse.
	 */
	class MenuViewHolder {
		private TextView tvMenuName;
	}

	class MenuAdapter extends BaseAdapter {
		List<ChannelCustomBookMenu> menus;

		public MenuAdapter(List<ChannelCustomBookMenu> menus) {
			this.menus = menus;
		}

		@Override
		public int getCount() {
			// The adapter holds the caller's list directly; a null list would fail here, which is
			// why showContent only builds it for non-empty menus.
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@SuppressLint("ResourceAsColor") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuViewHolder holder;
			if (convertView == null) {
				holder = new MenuViewHolder();
				// Inflated without a parent, so the item layout's root layout params are not
				// applied.
				convertView = getLayoutInflater().inflate(R.layout.menu_list_item, null);
				holder.tvMenuName = (TextView) convertView.findViewById(R.id.menu_name);
				convertView.setTag(holder);
			} else {
				holder = (MenuViewHolder) convertView.getTag();
			}
			
			final ChannelCustomBookMenu menu = menus.get(position);
			// Only the menu title is shown for each row.
			holder.tvMenuName.setText(menu.getMENU_TITLE());
			return convertView;
		}
	}

	class DownloadProgressCallback extends DownloadCallback {

		public DownloadProgressCallback(View rootView, DownloadInfo info) {
			super(rootView, info);
		}

		@Override
		public void onLoading(long total, long current) {
			// Percent is computed in double before truncation, e.g. current 512 of total 2048
			// gives 0.25 × 100 = 25.
			int percent = (int) ((double) current / total * 100);
			btnDownConfirm.setText("正在下载(" + percent + "%)");
			Log.d(TAG, "onLoading: 正在下载(" + percent + "%)");
		}

		@Override
		public void onWaiting() {
		}

		@Override
		public void onStarted() {
		}

		@Override
		public void onSuccess(File file) {
			// downloadInfo is the field inherited from DownloadCallback
			extractIfNeeded(downloadInfo);
		}

		@Override
		public void onError(Throwable error, boolean isOnCallback) {
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
		}

	}

	/**
	 * Takes the archive path and target path as params[0] and params[1]; zipPath is kept so the
	 * archive can be deleted after a successful extraction.
	 */
	class UnzipTask extends AsyncTask<String, Integer, Boolean> {

		String zipPath;

		public UnzipTask(String zipPath) {
			super();
			this.zipPath = zipPath;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return unzip(params);
		}

		/**
		 * Returns false only on IOException from ZipUtils, which turns into the failure toast in
		 * onUnzipResult.
		 */
		protected Boolean unzip(String... params) {
			File zipFile = new File(params[0]);
			try {
				ZipUtils.unzipFile(zipFile, params[1]);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onUnzipProgress(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so onUnzipResult may touch btnDownConfirm.
			onUnzipResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onUnzipProgress(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected void onUnzipResult(Boolean result) {
			super.onPostExecute(result);
			// On success, the archive is deleted and the button returns to the red open state; on
			// failure, the archive is left in place and only a toast is shown.
			if (result) {
				(new File(zipPath)).delete();
				btnDownConfirm.setBackgroundResource(R.drawable.general_red_theme_selector);
				btnDownConfirm.setText(R.string.open);
			} else {
				Toast.makeText(ChannelBookDetailActivity.this, "初始化失败！", Toast.LENGTH_LONG).show();
			}

		}
	}

}
