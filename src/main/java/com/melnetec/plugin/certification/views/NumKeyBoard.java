/*
 * Popup keypad of digits, an X key and a delete area that edits one EditText through a
 * NumKeyBoardHandler. The constructor sizes the popup, inflates its layout, resolves the ten digit
 * button ids by name and calls initButton. initButton sizes each key to a third of the width and a
 * quarter of the height and attaches the listeners. Every tap becomes a Message for the handler,
 * which performs the append or delete when it handles the message.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melnetec.plugin.certification.utils.ResourceHelper;

public class NumKeyBoard extends PopupWindow {

	private Context         context;
	private int              mw, mh;
	private View          currView;
	private NumKeyBoardHandler handler;
	/**
	 * When false, the X key does nothing and the handler limits the field to 6 characters.
	 */
	private boolean need_X   = false;
	/**
	 * mNumIds[i] holds the id named n_num_i, but that button is labelled mTextNum.charAt(i). So
	 * n_num_0 shows "1" and n_num_9 shows "0".
	 */
	public int[]            mNumIds;
	/**
	 * Index i gives both the label and the character typed for mNumIds[i].
	 */
	String             mTextNum = "1234567890";

	/**
	 * 数字旁的软键盘（紧凑型）
	 */
	@SuppressWarnings({ "deprecation"})
	public NumKeyBoard(Context context, int width, int height, boolean need_X,
	                        EditText editText) {
		this.context = context;
		this.mw = width;
		this.mh = height;
		this.need_X = need_X;

		// need_X is passed on as well, because it also sets the handler's length cap.
		handler = new NumKeyBoardHandler(editText, context, need_X);
		setWidth(mw);
		setHeight(mh);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// Inflated without a parent, then made the popup's content.
		currView = mLayoutInflater.inflate(
		                        ResourceHelper.getLayoutId(context, "vp_num_keyboard"),
		                        null);
		setContentView(currView);
		mNumIds = new int[10];
		mNumIds[0] = ResourceHelper.getViewId(context, "n_num_0");
		mNumIds[1] = ResourceHelper.getViewId(context, "n_num_1");
		mNumIds[2] = ResourceHelper.getViewId(context, "n_num_2");
		mNumIds[3] = ResourceHelper.getViewId(context, "n_num_3");
		mNumIds[4] = ResourceHelper.getViewId(context, "n_num_4");
		mNumIds[5] = ResourceHelper.getViewId(context, "n_num_5");
		mNumIds[6] = ResourceHelper.getViewId(context, "n_num_6");
		mNumIds[7] = ResourceHelper.getViewId(context, "n_num_7");
		mNumIds[8] = ResourceHelper.getViewId(context, "n_num_8");
		mNumIds[9] = ResourceHelper.getViewId(context, "n_num_9");

		initButton();
		// The popup does not take input focus but does accept touches, including touches outside
		// it.
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(ResourceHelper.getStyleId(context, "AnimationPreview"));
		// Transparent background, so the popup has no visible frame.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 消除了边框
		update();
	}
	
	private void initButton() {
		// For a 300×200 popup, each key is 100×50.
		int btnHeight = (mh) / 4;
		int btnWidth = (mw) / 3;
		int wUnit = btnWidth / 25;
		int hUnit = btnHeight / 25;

		for (int i = 0; i < mNumIds.length; i++) {
			// Final copy of the index for the click listener to capture.
			final int tag = i;
			Button btnNum = (Button) currView.findViewById(mNumIds[i]);
			btnNum.setText(String.valueOf(mTextNum.charAt(i)));
			btnNum.setTextSize(22);
			btnNum.setHighlightColor(Color.rgb(192, 193, 193));
			btnNum.setTextColor(Color.rgb(84, 95, 101));
			btnNum.setBackgroundResource(ResourceHelper.getDrawableId(context, "vp_button_style"));
			btnNum.setWidth(btnWidth);
			btnNum.setHeight(btnHeight);

			// The cast requires every key to sit directly in a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnNum
			                        .getLayoutParams();

			// Every key gets left and bottom margins of 2. Indices 0–2, the keys labelled 1, 2 and
			// 3, also get a top margin of 2, and every third index gets a right margin of 2. For
			// example, i=5 gets (2, 0, 2, 2).
			lp.setMargins(2, (i >= 0 && i < 3) ? 2 : 0, i % 3 == 2 ? 2 : 0, 2);
			btnNum.setLayoutParams(lp);
			btnNum.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendKeyEventMessage(NumKeyBoardHandler.APPEND,
					                        mTextNum.charAt(tag));

				}
			});
		}
		// The X key types 'X' only when the keypad was built with need_X.
		Button btnX = (Button) currView.findViewById(ResourceHelper.getViewId(context, "n_char_X"));
		btnX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (need_X) {
					sendKeyEventMessage(NumKeyBoardHandler.APPEND, 'X');
				}
			}
		});

		// The X key is the same size as the digits but uses a smaller text size, 10 against 22.
		btnX.setHeight(btnHeight);
		btnX.setWidth(btnWidth);
		btnX.setTextSize(10);
		btnX.setBackgroundResource(ResourceHelper.getDrawableId(context, "vp_button_style"));
		// 重设位置
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnX.getLayoutParams();
		lp.setMargins(2, 0, 0, 2);
		btnX.setLayoutParams(lp);

		LinearLayout actionDel = (LinearLayout) currView.findViewById(ResourceHelper.getViewId(context,
		                        "actionDel"));
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) actionDel
		                        .getLayoutParams();
		// The delete area is sized through its layout params so it matches one key.
		lp1.width = btnWidth;
		lp1.height = btnHeight;
		lp1.setMargins(2, 0, 2, 2);
		actionDel.setLayoutParams(lp1);

		actionDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The space is a placeholder, since the handler reads the character only for
				// APPEND.
				sendKeyEventMessage(NumKeyBoardHandler.DELETE, ' ');
			}
		});

		// Returning true consumes the long press, so no delete click follows it.
		actionDel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				sendKeyEventMessage(NumKeyBoardHandler.DELETE_ALL, ' ');
				return true;
			}
		});

		// The final popup height is the requested height plus 8.
		setHeight(mh + 8);
	}

	/**
	 * Puts the operation in what and the character under the key "char", which is the key
	 * NumKeyBoardHandler reads back.
	 */
	final void sendKeyEventMessage(final int opt, final char data) {
		Message msg = new Message();
		msg.what = opt;
		Bundle bundle = new Bundle();
		bundle.putChar("char", data);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
