/*
 * Shows an announcement in a dialog that cannot be dismissed by tapping outside or pressing back.
 * Every view is found by resource name in the host app's package, so the layout must define those
 * ids. Callers fill in the title, text and a Glide-loaded image, show or hide the image, confirm
 * button, close icon and checkbox, attach their own click handlers, and read the checkbox through
 * checkShowAgain.
 */
package com.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

//公告弹窗
public class AnnouncementDialog extends Dialog {

	private TextView text, tvTitle;
	private ImageView ivClose, ivAnnounceImg;
	private CheckBox mCheckBox;
	private Button btnConfirm;

	public AnnouncementDialog(Context context, int theme) {

		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		// Resolved by name at runtime, so the dialog works with resources packaged in the host app
		// rather than a fixed R class.
		int layout_id = context.getResources().getIdentifier("dialog_announcement", "layout", context.getPackageName());
		setContentView(layout_id);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		text = (TextView) findViewById(getContext().getResources().getIdentifier("iv_text_view", "id", getContext().getPackageName()));
		tvTitle = (TextView) findViewById(getContext().getResources().getIdentifier("dialog_title", "id", getContext().getPackageName()));
		ivAnnounceImg = (ImageView) findViewById(getContext().getResources().getIdentifier("iv_announcement_img", "id", getContext().getPackageName()));
		ivClose = (ImageView) findViewById(getContext().getResources().getIdentifier("iv_close_dialog", "id", getContext().getPackageName()));
		mCheckBox = (CheckBox) findViewById(getContext().getResources().getIdentifier("checkBox_dialog", "id", getContext().getPackageName()));
		btnConfirm = (Button) findViewById(getContext().getResources().getIdentifier("btn_announcement_confirm", "id", getContext().getPackageName()));
		// The default close action only dismisses; setCloseClickListener replaces this listener
		// rather than adding to it, so a replacement must dismiss by itself if needed.
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnnouncementDialog.this.dismiss();
			}
		});

	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setTextStr(String message) {
		text.setText(message);
	}

	/**
	 * Any exception thrown while starting the Glide load is swallowed, leaving the image view as
	 * it was.
	 */
	public void setAnnounceImage(Context context, String url) {
		try {
			Glide.with(context).load(url).into(ivAnnounceImg);
		} catch (Exception e) {

		}
	}

	/**
	 * Reports the checkbox state at the moment of the call; nothing here stores it.
	 */
	public boolean checkShowAgain() {
		return mCheckBox.isChecked();
	}

	/**
	 * Makes the image view visible; setImgGone hides it and frees its layout space.
	 */
	public void setImgInvisible() {
		ivAnnounceImg.setVisibility(View.VISIBLE);
	}
	public void setImgGone() {
		ivAnnounceImg.setVisibility(View.GONE);
	}

	public void setBtnInvisible() {
		btnConfirm.setVisibility(View.VISIBLE);
	}
	public void setBtnGone() {
		btnConfirm.setVisibility(View.GONE);
	}

	public void setCloseInvisible() {
		ivClose.setVisibility(View.VISIBLE);
	}
	public void setCloseGone() {
		ivClose.setVisibility(View.GONE);
	}

	public void setCheckInvisible() {
		mCheckBox.setVisibility(View.VISIBLE);
	}
	public void setCheckGone() {
		mCheckBox.setVisibility(View.GONE);
	}

	public void setCloseClickListener(View.OnClickListener l) {
		ivClose.setOnClickListener(l);
	}

	public void setBtnConfirmClickListener(View.OnClickListener l) {
		btnConfirm.setOnClickListener(l);
	}

	public void setBtnConfirmText(String text) {
		btnConfirm.setText(text);
	}

	public void setImgClickListener(View.OnClickListener l) {
		ivAnnounceImg.setOnClickListener(l);
	}

}
