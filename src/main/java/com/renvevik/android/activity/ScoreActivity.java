/*
 * Shows the signed-in user's point balance and lets them spend points or enter an invite code, all
 * through signed HTTP GETs that carry the session cookie. Each request sends a sign made as the
 * MD5 of the channel id, the current time and, for some requests, extra values. It then decrypts
 * the reply with BookUtils.decryptJson and parses it with Gson into an error-code object. A
 * code-10 reply calls mHelper.refreshToken with one of the REQUEST_ constants, and onTokenCallback
 * then repeats that same request. A successful balance load chains into checkFixStatus, and a
 * SCORE_CHANGE_ACTION broadcast reloads the balance while the activity is alive.
 */
package com.renvevik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.helper.TokenHelper;
import com.renvevik.android.entry.ErrorCode;
import com.renvevik.android.entry.LoginBase;
import com.renvevik.android.entry.TotalScore;
import com.renvevik.android.entry.TotalScoreBase;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.PreferenceUtils;

import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_score)
public class ScoreActivity extends BaseActivity implements TokenHelper.TokenListener {
	/**
	 * Request codes passed to mHelper.refreshToken and switched on in onTokenCallback to pick
	 * which call to repeat after the session is renewed, so the four values must stay distinct.
	 */
	private static final int REQUEST_LOAD_SCORE = 0;
	private static final int REQUEST_CHECK_FIX = 1;
	private static final int REQUEST_ADD_SHARE_CODE = 2;
	private static final int REQUEST_USE_SCORE= 3;
	/** What the user gave for the invite code or the spend that waits for a renewed session. */
	private String pendingShareCode, pendingScore, pendingDetail;
	/**
	 * Dialog of the interrupted invite or spend request, handed back to addShareCode or useScore
	 * on retry so that call can still dismiss it.
	 */
	private DialogInterface pendingDialog;
	private static final String TAG = "ScoreActivity";
	/**
	 * Action listened for by the receiver registered in onCreate; broadcasting it from anywhere in
	 * the app makes this screen reload the balance.
	 */
	public static final String SCORE_CHANGE_ACTION = "score_change";
	@ViewInject(R.id.score)
	private TextView scoreText;
	@ViewInject(R.id.shared)
	private TextView sharedView;

	@ViewInject(R.id.order_business)
	private View orderBusinessView;
	/**
	 * Set by checkFixStatus: true on server code 0, false on code 1. The invite-code dialog is
	 * offered only while it is false, and it starts false before the check answers.
	 */
	private boolean hasShared;
	private ScoreChangeReceiver scoreChangeReceiver;
	/**
	 * Long-press counter used to reveal the business-order entry; it is reset only in onRestart,
	 * while lastClickTime keeps the time of the previous press.
	 */
	private int clickCount;
	private long lastClickTime;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the first request so that a code-10 reply from loadScore can reach
		// onTokenCallback.
		mHelper.setOnTokenListener(this);
		// An empty stored user name means nobody is logged in; gotoLogin uses request code 220,
		// and its result comes back through onActivityResult, which loads the score on
		// RESULT_LOGIN_OK.
		String userName = PreferenceUtils.getPreference(x.app(), LoginActivity.KEY_USER_NAME, "").toString();
		if (TextUtils.isEmpty(userName)) {
			gotoLogin(this, 220);
		} else {
			loadScore();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SCORE_CHANGE_ACTION);
		scoreChangeReceiver = new ScoreChangeReceiver();
		// Paired with unregisterReceiver in onDestroy; the two must stay balanced, since
		// unregistering a receiver that was never registered throws.
		registerReceiver(scoreChangeReceiver, intentFilter);
	}

	/**
	 * 判断是否分享
	 */
	private void checkFixStatus() {
		// The same time string goes out as cTime and inside the hashed text, e.g. channel "c1" and
		// time "123" hash "c1|123", so both must come from this one value.
		String cTime = System.currentTimeMillis() + "";
		String sTemp = getResources().getString(R.string.suny_channel) + "|" + cTime;
		String sign = MD5.md5(sTemp);

		RequestParams params = new RequestParams("https://www.bookapp.example/applicationuser/v2/checkFix");
		params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
		params.addBodyParameter("cTime", cTime);
		params.addBodyParameter("sign", sign);
		params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		Log.d(TAG, "loadBook: url=" + params.toString());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			public void handleResponse(String result) {
				try {
					String data = BookUtils.decryptJson(result);
					Log.d(TAG, "onSuccess: +" + data);
					Gson gson = new Gson();
					LoginBase base = gson.fromJson(data, new TypeToken<LoginBase>() {
                    }.getType());
					// Code 0 shows the shared entry and 1 hides it. Code 10 renews the session and
					// reruns this check through REQUEST_CHECK_FIX. Any other code leaves the view
					// and hasShared unchanged.
					if (base.getErrorCode() == 0) {
						hasShared= true;
						sharedView.setVisibility(View.VISIBLE);
					} else if (base.getErrorCode() == 1) {
						hasShared= false;
						sharedView.setVisibility(View.GONE);
					}else if (base.getErrorCode() == 10) {
						mHelper.refreshToken(REQUEST_CHECK_FIX,ScoreActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Event(R.id.go_back)
	private void onBackClick(View v) {
		finish();
	}

	@Event(R.id.placeholdview)
	private void onPlaceholderClick(View v) {
	}

	@Event(R.id.store)
	private void onStoreClick(View view) {
		Intent intent = new Intent(ScoreActivity.this, ScoreStoreActivity.class);
		startActivity(intent);
	}

	/**
	 * xUtils' listener proxy also answers Android 13's onLongClickUseDefaultHapticFeedback, which
	 * would count each press twice: the count hears onLongClick alone, and the other one gets the
	 * framework's own answer.
	 */
	@Event(value = R.id.store, type = View.OnLongClickListener.class, method = "onLongClickUseDefaultHapticFeedback")
	private boolean onStoreHapticFeedback(View view) {
		return true;
	}

	@Event(value = R.id.store, type = View.OnLongClickListener.class, method = "onLongClick")
	private boolean onStoreLongClick(View view) {
		// The first press seeds lastClickTime, so its gap is 0 and it counts. Later presses count
		// only if they fall within 1000 ms of the previous one; a longer gap adds nothing but does
		// not reset the count. Presses at 0, 600 and 1400 ms give counts 1, 2 and 3, and the entry
		// appears.
		long clickTime = System.currentTimeMillis();
		if (lastClickTime == 0) {
			lastClickTime = clickTime;
		}
		if (clickTime - lastClickTime <= 1000) {
			clickCount++;

		}
		if (clickCount >= 3) {
			orderBusinessView.setVisibility(View.VISIBLE);
		}
		lastClickTime = clickTime;
		// Returning true consumes the long press, so no ordinary click is delivered after it.
		return true;
	}

	@Event(R.id.order)
	private void onOrderListClick(View view) {
		Intent intent = new Intent(ScoreActivity.this, OrderListActivity.class);
		startActivity(intent);
	}

	@Event(R.id.business_order)
	private void onBusinessOrderClick(View view) {
		Intent intent = new Intent(ScoreActivity.this, BusinessOrderListActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each return to the screen hides the business-order entry and restarts the count, so it
		// must be revealed again on every visit.
		clickCount = 0;
		orderBusinessView.setVisibility(View.GONE);
	}

	/**
	 * True only for a non-empty string of ASCII digits; the pattern alone would also accept "". A
	 * digit string beyond int range still passes here and makes Integer.valueOf throw in the
	 * dialog handler.
	 */
	public boolean isNumeric(String str) {
		return !TextUtils.isEmpty(str) && Pattern
				.compile("[0-9]*")
				.matcher(str)
				.matches();
	}

	@Event(R.id.inputScore)
	private void onInputScoreClick(View view) {
		LayoutInflater layoutInflater = getLayoutInflater();
		View inputView = layoutInflater.inflate(R.layout.input_score_view, null);
		final EditText scoreInput = (EditText) inputView.findViewById(R.id.score_et);
		final EditText markInput = (EditText) inputView.findViewById(R.id.mark_et);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
		inputDialog.setView(inputView)
				.setTitle(R.string.title_cosume)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String enteredScore = scoreInput.getText().toString().trim();
						String mark = markInput.getText().toString().trim();
						// A blank remark falls back to a fixed default text, which is sent as the
						// detail parameter.
						if(TextUtils.isEmpty(mark)){
							mark="消费";
						}
						if (isNumeric(enteredScore)) {
							// Rounds down to a whole hundred with a floor of 100: 250 becomes 200,
							// and both 99 and 0 become 100.
							int score = (Integer.valueOf(enteredScore)/100)*100;
							if(score<100){
								score = 100;
							}
							// The dialog is passed along so useScore's response handler dismisses
							// it once the server answers.
							useScore(String.valueOf(score),mark,dialog);
						} else {
							Toast.makeText(ScoreActivity.this, getResources().getString(R.string.input_score), Toast.LENGTH_LONG)
									.show();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
	}

	@Event(R.id.detail)
	private void onDetailClick(View view) {
		Intent intent = new Intent(ScoreActivity.this, ScoreDetailActivity.class);
		startActivity(intent);
	}

	@Event(R.id.shared)
	private void onSharedClick(View view) {
		Intent intent = new Intent(ScoreActivity.this, SharedActivity.class);
		startActivity(intent);
	}

	@Event(R.id.share_code)
	private void onShareCodeClick(View view) {
		if(hasShared==false){
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.book_link_dialog_layout, null);
			final EditText editText= (EditText) dialogView.findViewById(R.id.edit_txt);
			final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
					.setView(dialogView).create();
			dialogView.findViewById(R.id.txt_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sharedCode = editText.getText().toString().trim();
					if(TextUtils.isEmpty(sharedCode)){
						showToast(getResources().getString(R.string.input_shared_code));
					}else{
						addShareCode(sharedCode,dialog);
					}
					// The dialog closes on confirm even when the code was empty or the request has
					// not yet answered; addShareCode still holds the reference for its own
					// dismiss.
					dialog.dismiss();
				}
			});
			dialogView.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			editText.setHint("请输入邀请码");
			editText.setTextColor(getResources().getColor(R.color.general_text_gray_color));
			editText.requestFocus();
			dialog.show();
		}
	}

	private void addShareCode(String sharedCode,final DialogInterface dialog){
		String cTime = System.currentTimeMillis() + "";
		// The order here differs from the other requests: code, time, then channel, e.g.
		// "X1|123|c1".
		String sTemp = sharedCode+"|"+ cTime + "|" + getResources().getString(R.string.suny_channel);
		String sign = MD5.md5(sTemp);

		RequestParams params = new RequestParams("https://www.bookapp.example/applicationuser/v2/addUserShareCode");
		params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
		params.addBodyParameter("cTime", cTime);
		params.addBodyParameter("sharedCode", sharedCode);
		params.addBodyParameter("sign", sign);
		params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		Log.d(TAG, "loadBook: url=" + params.toString());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			public void handleResponse(String result) {
				try {
					String data = BookUtils.decryptJson(result);
					Log.d(TAG, "onSuccess: +" + data);
					Gson gson = new Gson();
					ErrorCode base = gson.fromJson(data, new TypeToken<ErrorCode>() {
                    }.getType());
					// Code 4 keeps the dialog open and shows the server's errorInfo; every other
					// code dismisses it. Code 0 toasts and reloads the balance, and code 10 stores
					// the code and dialog before renewing the session so onTokenCallback can
					// resend them.
					if (base.getErrorCode() != 4) {
						dialog.dismiss();
					}
					if(base.getErrorCode() == 4){
						showToast(base.getErrorInfo());
					}else if(base.getErrorCode() == 0){
						showToast(getResources().getString(R.string.share_success));
						loadScore();
					}else if (base.getErrorCode() == 10) {
						pendingShareCode = sharedCode;
						pendingDialog = dialog;
						mHelper.refreshToken(REQUEST_ADD_SHARE_CODE,ScoreActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A transport failure shows a generic error toast, and nothing is queued for
				// retry.
				showToast(getResources().getString(R.string.error_message));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void useScore(String score,String detail ,final DialogInterface dialog) {
		String cTime = System.currentTimeMillis() + "";
		// The sign covers channel, time and amount, e.g. "c1|123|200"; the detail text is sent but
		// not included in the hash.
		String sTemp = getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + score;
		String sign = MD5.md5(sTemp);

		RequestParams params = new RequestParams("https://www.bookapp.example/applicationuser/v2/userUseScore");
		params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
		params.addBodyParameter("cTime", cTime);
		params.addBodyParameter("score", score);
		params.addBodyParameter("detail", detail);
		params.addBodyParameter("sign", sign);
		params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		Log.d(TAG, "loadBook: url=" + params.toString());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			public void handleResponse(String result) {
				try {
					String data = BookUtils.decryptJson(result);
					Log.d(TAG, "onSuccess: +" + data);
					Gson gson = new Gson();
					ErrorCode base = gson.fromJson(data, new TypeToken<ErrorCode>() {
                    }.getType());
					// Codes 0, 9 and 10 show no server message, and any other code shows
					// errorInfo. Code 10 saves the amount, detail and dialog for a replay through
					// REQUEST_USE_SCORE, and code 0 toasts success and reloads the balance.
					if (base.getErrorCode() != 10&&base.getErrorCode() != 9&&base.getErrorCode() != 0) {
						showToast(base.getErrorInfo());
					}
						dialog.dismiss();
					if (base.getErrorCode() == 10) {
						pendingScore = score;
						pendingDetail = detail;
						pendingDialog = dialog;
						mHelper.refreshToken(REQUEST_USE_SCORE,ScoreActivity.this);
					}
					if(base.getErrorCode()==0){
						showToast(getResources().getString(R.string.consume_success));
						loadScore();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast(getResources().getString(R.string.nonetwork_message));
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Fetches the total. Because code 0 also starts checkFixStatus, the shared-state check reruns
	 * after every successful reload, whether it follows a spend, an invite code or a broadcast.
	 */
	private void loadScore() {
		String cTime = System.currentTimeMillis() + "";
		String sTemp = getResources().getString(R.string.suny_channel) + "|" + cTime;
		String sign = MD5.md5(sTemp);

		RequestParams params = new RequestParams("https://www.bookapp.example/applicationuser/v2/loadUserScore");
		params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
		params.addBodyParameter("cTime", cTime);
		params.addBodyParameter("sign", sign);
		params.addHeader("Cookie", "JSESSIONID=" + AppContext.sessionId);
		params.addHeader("Content-Type", "application/json;charset=UTF-8");
		Log.d(TAG, "loadBook: url=" + params.toString());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			public void handleResponse(String result) {
				try {
					String data = BookUtils.decryptJson(result);
					Log.d(TAG, "onSuccess: +" + data);
					Gson gson = new Gson();
					TotalScoreBase base = gson.fromJson(data, new TypeToken<TotalScoreBase>() {
                    }.getType());
					if (base.getErrorCode() == 0) {
						checkFixStatus();
						TotalScore userScore = base.getAll();
						scoreText.setText(userScore.getALLSCORRE() + "");
					}else if (base.getErrorCode() == 10) {
						mHelper.refreshToken(REQUEST_LOAD_SCORE,ScoreActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast(getResources().getString(R.string.nonetwork_message));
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_LOGIN_OK loads the score and RESULT_LOGOUT closes the screen. When the returned
		// Intent is null, neither happens, whatever the result code.
		if (data != null) {
			if (resultCode == LoginActivity.RESULT_LOGIN_OK) {
				loadScore();
			} else if (resultCode == LoginActivity.RESULT_LOGOUT) {
				finish();
			}
		}
	}

	@Override
	public void onTokenCallback(int requestCode) {
		// Replays the request named by requestCode and ignores unknown codes. The pending fields
		// hold the values from the latest code-10 reply, so a second interrupted request of the
		// same kind replaces the first.
		switch (requestCode){
			case REQUEST_LOAD_SCORE:
				loadScore();
				break;
			case REQUEST_CHECK_FIX:
				checkFixStatus();
				break;
			case REQUEST_ADD_SHARE_CODE:
				addShareCode(pendingShareCode, pendingDialog);
				break;
			case REQUEST_USE_SCORE:
				useScore(pendingScore, pendingDetail, pendingDialog);
				break;
		}
	}

	@Override
	public void onTokenFailed(int requestCode) {
		// Any failed renewal sends the user to login with code 220, whose result is handled in
		// onActivityResult.
		gotoLogin(this, 220);
	}

	@Override
	public void onTokenCleared() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(scoreChangeReceiver);
	}

	class ScoreChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast reloads the balance, which in turn reruns checkFixStatus.
			loadScore();
		}
	}
}
