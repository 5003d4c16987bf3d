/*
 * An AlertDialog with a title, a message, a ProgressBar and up to two buttons, built from the
 * down_process layout. Its strings come through the constructor and are applied in onCreate, where
 * a blank label hides its button. Like ConfrimWidget, it calls XiaoBao.dissConfirm(), registers
 * itself in XiaoBao.downloadWidget, and adopts XiaoBao.downloadLister when that is set. Progress
 * and message are then updated through setProcess.
 */
package com.velsafen.xiaobai.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.util.XiaoBao;

public class DownloadWidget extends AlertDialog {
	public interface DownLoadListener {
		void onRightListener(View view);

		void onLeftListener(View view);
		
		void onCompleteListener(View view);
	}
	private TextView rightBtn;
	private TextView leftBtn;
	private TextView titleTV;
	private TextView contextTV;
	private ProgressBar pb;
	private int process;
	private String rightTx;
	private String leftTx;
	private String contentTx;
	private String titleTx;
	private DownLoadListener listener;

	public DownloadWidget(Context context, String title, String left,
			String right, String content) {
		super(context);
		this.rightTx = right;
		this.leftTx = left;
		this.contentTx = content;
		this.titleTx = title;

	}
	
	public void setListener(DownLoadListener ls) {
		this.listener = ls;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.down_process);
		XiaoBao.dissConfirm();		
		XiaoBao.downloadWidget = this;
		// A listener already given through setListener is kept only when XiaoBao.downloadLister is
		// null.
		if(XiaoBao.downloadLister !=null)
			this.listener = XiaoBao.downloadLister;
		titleTV = (TextView) this.findViewById(R.id.confirm_dialog_title_tv);
		titleTV.getPaint().setFakeBoldText(true);
		rightBtn = (TextView) this.findViewById(R.id.confirm_dialog_btn1);
		leftBtn = (TextView) this.findViewById(R.id.confirm_dialog_btn2);
		contextTV = (TextView) this.findViewById(R.id.confirm_dialog_context_tv);
		pb = (ProgressBar) this.findViewById(R.id.updateProgress);
		// The bar restarts at 0 each time the dialog is created.
		process = 0;
		pb.setProgress(process);

		if (!CommonTools.isNullOrBlank(titleTx)) {
			titleTV.setText(titleTx);
		}

		// This layout has no divider, so hiding a button changes nothing else.
		if (!CommonTools.isNullOrBlank(rightTx)) {
			rightBtn.setText(rightTx);
		} else {
			rightBtn.setVisibility(View.GONE);
		}

		if (!CommonTools.isNullOrBlank(leftTx)) {
			leftBtn.setText(leftTx);
		} else {
			leftBtn.setVisibility(View.GONE);
		}

		if (!CommonTools.isNullOrBlank(contentTx)) {
			contextTV.setText(contentTx);
		}

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
	
	
	/**
	 * Needs onCreate to have run first, because pb and contextTV are null before then. A blank
	 * text keeps the previous message while the bar still moves; for example, setProcess("", 40)
	 * sets the bar to 40 and leaves the old text. ProgressBar clamps values outside 0..max.
	 */
	public void setProcess(String text,int process){
		pb.setProgress(process);
		contentTx = text;
		if (!CommonTools.isNullOrBlank(contentTx)) {
			contextTV.setText(contentTx);
		}
	}
}
