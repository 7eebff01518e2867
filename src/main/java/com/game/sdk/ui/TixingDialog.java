/*
 * A notice dialog that can't be cancelled, with a title, a message and two buttons, built from a
 * layout looked up by name. By default the real-name button opens the given url in
 * FloatWebActivity, passing along flag and is_skip, and closes the dialog unless flag contains
 * "4". Callers can replace that listener, set texts and visibility, or make the continue button
 * simply dismiss. The continue button has no listener until a caller sets one.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.floatwindow.FloatWebActivity;

public class TixingDialog extends Dialog {

	private TextView text;
	private TextView tvTitle;
	private Button btnRealName;
	private Button btnContinue;
	private View view_hint_flag;
	private String realNameUrl;//实名认证链接
	private Context mContext;
	private String flag;
	private String is_skip;

	/**
	 * theme is the dialog style resource. flag and skip are forwarded to the web screen, and flag
	 * also decides whether the default click dismisses.
	 */
	public TixingDialog(Context context, String flag, String skip, String url, int theme) {
		super(context, theme);
		mContext = context;
		this.flag = flag;
		is_skip = skip;
		realNameUrl = url;
		init(context);
	}

	private void init(Context context) {
		int layout_id = context.getResources().getIdentifier(
				"dialog_wenxin_tixing", "layout", context.getPackageName());
		setContentView(layout_id);
		setCanceledOnTouchOutside(false);
		// Back presses and outside taps are both ignored, so a button listener must close the
		// dialog.
		setCancelable(false);
		text = (TextView) findViewById(this.getContext().getResources().getIdentifier("tv_dialog_wenxin_tixing_text", "id", this.getContext().getPackageName()));
		tvTitle = (TextView) findViewById(this.getContext().getResources().getIdentifier("tv_dialog_wenxin_tixing_title", "id", this.getContext().getPackageName()));
		view_hint_flag = findViewById(this.getContext().getResources().getIdentifier("view_hint_flag", "id", this.getContext().getPackageName()));
		btnRealName = (Button) findViewById(this.getContext().getResources().getIdentifier("btn_real_name", "id", this.getContext().getPackageName()));
		btnContinue = (Button) findViewById(this.getContext().getResources().getIdentifier("btn_continue", "id", this.getContext().getPackageName()));

		btnRealName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web("实名认证", realNameUrl);
				// Example: a flag of "4" or "14" keeps the dialog open behind the web page, while
				// "1" dismisses it.
				if (!flag.contains("4")) {
					dismiss();
				}
			}
		});
	}

	public void web(String name, String url) {
		Intent intent_view = new Intent(mContext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		// Passes the dialog's flag and is_skip through to the web screen. NEW_TASK lets a context
		// that is not an activity start it.
		intent_view.putExtra("is_skip", is_skip);
		intent_view.putExtra("flag", flag);
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_view);
	}

	public void setTitle(String title) { tvTitle.setText(title); }

	public void setTextStr(String message) {
		text.setText(message);
	}

	public void setBtnRealNameText(String text) {
		btnRealName.setText(text);
	}

	public void setBtnContinueText(String text) {
		btnContinue.setText(text);
	}

	public void setBtnRealNameVisible() {
		btnRealName.setVisibility(View.VISIBLE);
	}

	/**
	 * Also hides the hint view that goes with this button.
	 */
	public void setBtnRealNameGone() {
		btnRealName.setVisibility(View.GONE);
		view_hint_flag.setVisibility(View.GONE);
	}

	public void setBtnContinueVisible() {
		btnContinue.setVisibility(View.VISIBLE);
	}

	public void setBtnContinueGone() {
		btnContinue.setVisibility(View.GONE);
	}

	/**
	 * Replaces the default open-then-maybe-dismiss listener set in init.
	 */
	public void setBtnRealNameClickListener(View.OnClickListener l) {
		btnRealName.setOnClickListener(l);
	}

	public void setBtnContinueClickListener(View.OnClickListener l) {

		btnContinue.setOnClickListener(l);
	}

	/**
	 * Makes the continue button close the dialog and do nothing else.
	 */
	public void setBtnContinueClickCloseListener() {
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
