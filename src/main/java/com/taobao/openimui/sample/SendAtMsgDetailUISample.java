/*
 * Customizes the tribe "@ message" detail page by overriding two hooks inherited from
 * IMTribeAtPageUI, with the Pointcut passed straight to the superclass. getCustomTitle builds a
 * white title bar with a clickable title and a back button that closes the host activity.
 * getAtAgainIntent builds the intent used when replying to all selected members.
 */
package com.taobao.openimui.sample;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageUI;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.renvevik.android.R;

import java.util.ArrayList;

public class SendAtMsgDetailUISample extends IMTribeAtPageUI {

	public SendAtMsgDetailUISample(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * 设置群@我的消息页titlebar
	 */
	@Override
	public View getCustomTitle(final Fragment fragment, final Context context,
			LayoutInflater inflater) {
		// Inflated with a null parent, so the XML root's layout params are not applied here; the
		// cast needs the layout root to be a RelativeLayout.
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.demo_custom_at_msg_titlebar,
				null);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		TextView titleView = (TextView) view.findViewById(R.id.title_txt);
		titleView.setText(context.getResources().getString(R.string.aliwx_at_message_detail_title));
		titleView.setTextColor(Color.BLACK);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title click only shows a short toast and navigates nowhere.
				Toast.makeText(context,
							"click ", Toast.LENGTH_SHORT).show();
				}
		});
		TextView btn = (TextView) view.findViewById(R.id.left_button);
		btn.setBackgroundResource(R.drawable.btn_back_selector);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the activity hosting the given fragment, returning to whichever screen
				// started it.
				fragment.getActivity().finish();
			}
		});
		btn.setVisibility(View.VISIBLE);
		return view;
	}
	
	/* 自定义回复所有人功能
	 * @see com.alibaba.mobileim.aop.custom.IMTribeAtPageUI#getAtAgainIntent(android.content.Context, java.util.ArrayList, java.lang.String, java.lang.String, long)
	 */
	@Override
	public Intent getAtAgainIntent(Context context,
			ArrayList<YWTribeMember> selectedUsers, String tribeId, String tribeName,
			long conversationTime) {
		// Only context and selectedUsers feed the intent; tribeId, tribeName and conversationTime
		// are not read.
		Intent intent = new Intent(context, WxChattingActvity.class);
		// With CLEAR_TOP, an existing chat activity in the task has the activities above it
		// removed and receives this intent instead of a new instance being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 跳转到@我的消息列表页
		//直接添加EXTRA_SEND_AT_MSG_LIST，使回复所有人时请求自定义回复所有人按钮点击
		intent.putExtra("sendAtMsgUnreadList",  selectedUsers);
		return intent;
	}

}
