/*
 * An AlertDialog that shows a title, a message and up to two text buttons. All four strings are
 * taken at construction and applied in onCreate to the views of confirm_dialog_item3. A blank
 * label hides its button together with the shared divider image, so the divider stays only when
 * both labels are set. Both clicks go to one ConfrimListener set through addListener; each handler
 * reads the field at click time, so the listener may be set before or after the dialog is shown.
 */
package com.velsafen.xiaobai.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;

public class ConfrimDialog extends AlertDialog {
	private TextView rightBtn;
	private TextView leftBtn;
	private TextView titleTV;
	private TextView contextTV;
	private ImageView dviImg;
	private ConfrimListener listener;

	private String rightTx;
	private String leftTx;
	private String contentTx;
	private String titleTx;

	/**
	 * Only stores the strings, because the views do not exist until onCreate inflates the layout.
	 */
	public ConfrimDialog(Context context, String title, String left,
			String right, String content) {
		super(context);
		this.rightTx = right;
		this.leftTx = left;
		this.contentTx = content;
		this.titleTx = title;
	}
	
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}
	
	@Override
	public void setCancelMessage(Message msg) {
		super.setCancelMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.confirm_dialog_item3);
		
		titleTV = (TextView) this.findViewById(R.id.confirm_dialog_title_tv);
		titleTV.getPaint().setFakeBoldText(true);
		rightBtn = (TextView) this.findViewById(R.id.confirm_dialog_btn1);
		leftBtn = (TextView) this.findViewById(R.id.confirm_dialog_btn2);
		contextTV = (TextView) this.findViewById(R.id.confirm_dialog_context_tv);
		dviImg = (ImageView) this.findViewById(R.id.mm_foot_alert_btn_divider);

		// The title is always parsed as HTML, while the content below is parsed only in one case.
		if (!CommonTools.isNullOrBlank(titleTx)) {
			titleTV.setText(Html.fromHtml(titleTx));
		}

		if (!CommonTools.isNullOrBlank(rightTx)) {
			rightBtn.setText(rightTx);
		} else {
			rightBtn.setVisibility(View.GONE);
			dviImg.setVisibility(View.GONE);
		}

		if (!CommonTools.isNullOrBlank(leftTx)) {
			leftBtn.setText(leftTx);
		} else {
			leftBtn.setVisibility(View.GONE);
			dviImg.setVisibility(View.GONE);
		}

		if (!CommonTools.isNullOrBlank(contentTx)) {
			// Content is parsed as HTML only if it contains the literal tag "<html>"; for example
			// "a<b>b</b>" has no such tag and is shown with its tags as plain text.
			if(contentTx.indexOf("<html>") > -1){
				contextTV.setText(Html.fromHtml(contentTx));
			}else{
				contextTV.setText(contentTx);
			}
			
		}

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, a click does nothing and the dialog stays open, since no
				// code here dismisses it.
				if (listener != null)
					listener.onLeftListener(v);
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null)
					listener.onRightListener(arg0);
			}
		});
	}

	public interface ConfrimListener {
		void onRightListener(View view);

		void onLeftListener(View view);
	}

	public void addListener(ConfrimListener conLis) {
		this.listener = conLis;
	}

}
