/*
 * Lists the user's point history page by page in a pull-to-refresh list. loadScoreDetail sends a
 * signed GET with pageNo and pageSize and saves the decrypted reply to a file cache. It then
 * appends the parsed ScoreDetail rows to the list shared with ScoreDetailAdapter. Pulling down
 * resets pageNo to 0 and replaces the rows, while pulling up increments pageNo and appends. A
 * code-10 reply renews the session with code 220, after which onTokenCallback reloads the current
 * page; a failed renewal goes to login.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.entry.ScoreDetail;
import com.renvevik.android.entry.ScoreDetailBase;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.FileCache;
import com.renvevik.android.utils.TimeUtils;
import com.renvevik.android.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_score_detail)
public class ScoreDetailActivity extends BaseActivity implements TokenHelper.TokenListener {
	private static final String TAG = "ScoreDetailActivity";
	@ViewInject(R.id.voice_listview)
	private PullToRefreshListView listView;
	private List<ScoreDetail> scoreDetails;
	@ViewInject(R.id.title)
	private TextView titleView;
	private ScoreDetailAdapter adapter;
	private EmptyLayout emptyLayout;
	/**
	 * Zero-based page index. Only pull-down resets it, so after an empty or failed page it stays
	 * advanced, and the next pull-up skips ahead.
	 */
	private int pageNo=0 ;
	private int pageSize = 50;
	private boolean loading = false;
	private boolean initialized = false;
	/**
	 * Retry from the error view reloads the current page without clearing the rows already shown.
	 */
	private View.OnClickListener errorRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadScoreDetail(false);
		}
	};

	@Event(R.id.go_back)
	private void onBackClick(View v) {
		this.finish();
	}
	private void initListView() {
		// The adapter keeps this same list object, so changes made through scoreDetails appear
		// after notifyDataSetChanged; assigning a new list here would disconnect them.
		scoreDetails = new ArrayList<>();
		adapter = new ScoreDetailAdapter(scoreDetails);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						ScoreDetailActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageNo=0;
				loadScoreDetail(true);
				Log.d(TAG, "onPullDownToRefresh: 下拉");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(TAG, "onPullUpToRefresh: 上拉");
				pageNo++;
				loadScoreDetail(false);
			}
		});
		// First load fetches page 0 in append mode, which works because the list starts empty.
		loadScoreDetail(false);
	}

	private void loadScoreDetail(final boolean refresh) {
		// Every request, including pull-up paging, switches the empty layout to its loading state
		// first.
		emptyLayout.showLoading();
		String cTime = System.currentTimeMillis() + "";
		// The hashed text joins channel, time, page and size, e.g. "c1|123|0|50"; pageNo and
		// pageSize are sent with the same values.
		String sTemp = getResources().getString(R.string.suny_channel) + "|" + cTime+ "|" + pageNo+ "|" + pageSize;
		String sign = MD5.md5(sTemp);

		RequestParams params = new RequestParams("https://www.bookapp.example/applicationuser/v2/loadUserScoreDetailList");
		params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
		params.addBodyParameter("cTime", cTime);
		params.addBodyParameter("pageNo", pageNo+"");
		params.addBodyParameter("pageSize", pageSize+"");
		params.addBodyParameter("sign", sign);
		params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		Log.d(TAG, "loadBook: url=" + params.toString());
		// The cache file name is the MD5 of the request's string form, computed after all
		// parameters and headers are set.
		final String cacheKey = MD5.md5(params.toString());
		final String cacheDir = FileUtil.getCacheDir("json").getAbsolutePath();
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			public void handleResponse(String result) {
				try {
					String data = BookUtils.decryptJson(result);
					Log.d(TAG, "onSuccess: +" + data);
					// The reply is written before parsing, so error replies are cached too.
					FileCache.save(cacheDir, cacheKey, data);
					Gson gson = new Gson();
					ScoreDetailBase base = gson.fromJson(data, new TypeToken<ScoreDetailBase>() {
                    }.getType());
					if (base.getErrorCode() == 0) {
						List<ScoreDetail> temp = base.getDetail();
						// An empty page shows the empty view and stops the spinner but keeps the
						// existing rows, so a pull-down that returns nothing leaves the old list
						// in place.
						if (temp.size() == 0) {
							emptyLayout.showEmpty();
							listView.onRefreshComplete();
							return;
						}
						// Only pull-down clears the rows; retries, token replays and pull-up all
						// append.
						if(refresh){
							scoreDetails.clear();
						}
						scoreDetails.addAll(temp);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					} else if (base.getErrorCode() == 10) {
						// Code 220 is also the code onTokenFailed passes to gotoLogin, and the one
						// onActivityResult checks.
						mHelper.refreshToken(220, ScoreDetailActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A transport failure shows the error view, whose button calls errorRetryListener.
				emptyLayout.showError();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initListView, since the first loadScoreDetail calls
		// emptyLayout.showLoading immediately.
		emptyLayout = new EmptyLayout(this, listView);
		emptyLayout.setErrorButtonClickListener(errorRetryListener);
		mHelper.setOnTokenListener(this);
		initListView();
		setLoadingLabels();
	}

	private void setLoadingLabels(){
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开加载");// 下拉达到一定距离时，显示的提示
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在刷新...");// 刷新时
		endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
	}
	@Event(value = R.id.voice_listview, type = AdapterView.OnItemClickListener.class)
	private void onDetailItemClick(AdapterView<?> parent, final View view,
								  int position, long id) {


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// After the login started with code 220 returns, the page reloads unless the user
			// logged out.
			if (requestCode == 220 && resultCode != LoginActivity.RESULT_LOGOUT) {
				loadScoreDetail(false);
			}
		}
	}

	@Override
	public void onTokenCallback(int requestCode) {
		// Every successful renewal reloads the current page in append mode, whatever requestCode
		// was.
		loadScoreDetail(false);
	}

	@Override
	public void onTokenFailed(int requestCode) {
		gotoLogin(this, requestCode);
	}

	@Override
	public void onTokenCleared() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	class ScoreDetailAdapter extends BaseAdapter {
		List<ScoreDetail> items;
		private int selectedPosition = -1;

		public ScoreDetailAdapter(List<ScoreDetail> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			ScoreDetailHolder holder = null;
			// A new row inflates the layout and stores its views in a holder tag; a recycled row
			// reads the holder back instead of searching for the views again.
			if (convertView == null) {
				holder = new ScoreDetailHolder();
				convertView = getLayoutInflater().inflate(R.layout.score_detail_item,
						null);
				holder.layout= convertView.findViewById(R.id.score_layout);
				holder.detailView= (TextView) convertView.findViewById(R.id.score_detail);
				holder.timeView= (TextView) convertView.findViewById(R.id.score_time);
				holder.scoreView= (TextView) convertView.findViewById(R.id.score);
				convertView.setTag(holder);
			} else {
				holder = (ScoreDetailHolder) convertView.getTag();
			}
			ScoreDetail scoreDetail = items.get(position);
			// Positive amounts get a "+" prefix, so 200 shows as "+200积分". Negative amounts carry
			// their own minus sign, and zero shows as "0积分".
			String score = scoreDetail.getUSER_SCORE()+"积分";
			if(scoreDetail.getUSER_SCORE() > 0 ){
				score = "+" + score;
			}
			holder.scoreView.setText(score);
			holder.timeView.setText(TimeUtils.formatTimestamp(scoreDetail.getSCORE_TIME()));
			holder.detailView.setText(scoreDetail.getUSER_SCORE_DETAIL());
			return convertView;
		}
	}

	class ScoreDetailHolder {
		private View layout ;
		private TextView detailView;
		private TextView timeView;
		private TextView scoreView;
	}
}
