/*
 * Renders rows of a message cursor either as chat bubbles or as article cards, and turns each
 * article's link field into a tap action. getView copies the current cursor row into a MsgParam.
 * It picks a left bubble, a right bubble or an article layout from the sender id and the isAritent
 * flag, and reuses a recycled view only when that view already carries the matching holder tag.
 * Each card tap goes through readMsg, which clears the unread flag through the content provider
 * and requeries the cursor. Pictures come from a soft-reference cache, a local file or an
 * asynchronous loader whose callback finds the image view by tag. setItemClick separately copies
 * an order record into static shared state and then opens the order detail screen.
 */
package com.velsafen.xiaobai.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.util.CommonTools;
import com.android.framework.util.DateUtils;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.google.gson.Gson;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.bean.OrderInfo;
import com.velsafen.xiaobai.db.DBHelperUtil;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.global.ParamsUtil;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.param.OrderInfoParam;
import com.velsafen.xiaobai.ui.ChouMoneyActivity;
import com.velsafen.xiaobai.ui.CommissionActivity;
import com.velsafen.xiaobai.ui.ContactsListActivity;
import com.velsafen.xiaobai.ui.InsuranceWapActivity;
import com.velsafen.xiaobai.ui.InvitingClientsActivity;
import com.velsafen.xiaobai.ui.LotteryIntroductoryPageWapActivity;
import com.velsafen.xiaobai.ui.LotteyChangeActivity;
import com.velsafen.xiaobai.ui.OneyuanWapActivity;
import com.velsafen.xiaobai.ui.OrderDetailActivity;
import com.velsafen.xiaobai.ui.OrderManagementWapActivity;
import com.velsafen.xiaobai.ui.ProductListActivity;
import com.velsafen.xiaobai.ui.UserInfoActivity;
import com.velsafen.xiaobai.ui.WapActivity;
import com.velsafen.xiaobai.util.TimeUtil;
import com.velsafen.xiaobai.view.ExpressionUtil;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.LoadingWidget;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Cursor adapter whose getView does all row building itself, so the superclass row binding is
 * bypassed.
 */
public class ChatMsgAdapter extends SimpleCursorAdapter {

	private static final String TAG = ChatMsgAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Activity used to start screens from order links and to look up the list view when an
	 * asynchronous image arrives.
	 */
	private Activity maniAv;
	private LayoutInflater mInflater;
	private HomeSyncImageLoader imageLoader;
	protected ContentResolver mContentResolver;
	/**
	 * Receives onFinishData once the row at the last cursor position has been bound.
	 */
	private ChatDataListener listener;
	private Gson gson;
	private DBHelperUtil db;
	/**
	 * Credential type ids in the order returned by the credentialsType table; filled lazily by
	 * initIdType and used to turn an id into a position.
	 */
	private int[] idTypeArray;
	/**
	 * Kept in a field so the dialog's own button listener can dismiss it and drop the reference.
	 */
	private ConfrimDialog confidDialog;
	
	
	public interface ChatDataListener{

        void onTopData(MsgParam cmm);
		void onFinishData(MsgParam cmm);
		
	}

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	
	/**
	 * The cursor must expose every column that getView reads by name, including _id and direct, or
	 * reading a row fails.
	 */
	public ChatMsgAdapter(Context context, Cursor cur,String from[],ChatDataListener  finishListener,Activity a) {
		// Layout id 0 and a null target-id array are passed because getView is overridden and
		// inflates its own layouts.
		super(context, 0, cur, from, null);
		this.listener = finishListener;
		this.maniAv = a;
		this.mContext = context;
		imageLoader = new HomeSyncImageLoader(context, true);
		mInflater = LayoutInflater.from(context);
		
		gson = new Gson();
		db = new DBHelperUtil(context);
		mContentResolver = mContext.getContentResolver();
	}
	
	
	/**
	 * Returns null when ExpressionUtil throws; the caller then falls back to the plain string.
	 */
	private SpannableString showMeText(String str) {
		if(str != null)
		{
			// Strips the opening bracket so "[f012" becomes "f012" and matches the pattern below;
			// a closing bracket, if any, is left in the text.
			str = str.replace("[f", "f");
		}
		// emoticon codes f000-f099 and f100-f107
		String zhengze = "f0[0-9]{2}|f10[0-7]"; 

		SpannableString spannableString = null;
		try {
			spannableString = ExpressionUtil.getExpressionString(mContext,
					str, zhengze);
		} catch (Exception e) {
		}		
		return spannableString;
	}
	
	public static List<String> readIds=new ArrayList<String>();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the row straight from the cursor by position instead of using bindView, so the
		// whole row lives in a fresh MsgParam for each call.
		Cursor cur = getCursor();
		
		cur.moveToPosition(position);
		
		MsgParam cmm = new MsgParam();
		
		cmm.setContent(cur.getString(cur.getColumnIndex("content")));
		cmm.setFromSmarkId(cur.getString(cur.getColumnIndex("fromSmarkId")));
		cmm.setFromStatus(cur.getInt(cur.getColumnIndex("fromStatus")));
		cmm.setFromUserId(cur.getInt(cur.getColumnIndex("fromUserId")));
		cmm.setFromUserName(cur.getString(cur.getColumnIndex("fromUserName")));
		cmm.setId(cur.getInt(cur.getColumnIndex("_id")));
		cmm.setIsAritent(cur.getInt(cur.getColumnIndex("isAritent")));
		cmm.setLink(cur.getString(cur.getColumnIndex("link")));
		cmm.setPic(cur.getString(cur.getColumnIndex("pic")));
		cmm.setSentTime(cur.getString(cur.getColumnIndex("sentTime")));
		cmm.setStatus(cur.getInt(cur.getColumnIndex("status")));
		cmm.setTitle(cur.getString(cur.getColumnIndex("title")));
		cmm.setToSmarkId(cur.getString(cur.getColumnIndex("toSmarkId")));
		cmm.setToUserId(cur.getInt(cur.getColumnIndex("toUserId")));
		cmm.setToUserName(cur.getString(cur.getColumnIndex("toUserName")));
		cmm.setType(cur.getInt(cur.getColumnIndex("type")));
		
		LogUtil.Log(cur.getInt(cur.getColumnIndex("direct")) + " dddddd "+cmm.getId());
		// direct 1 marks an unread message; setUnReadImg shows the marker for it and readMsg
		// resets it to 0.
		cmm.setDirect(cur.getInt(cur.getColumnIndex("direct")));
		
		cmm.getContent();
		// A message counts as incoming, drawn on the left, unless its sender id equals the
		// logged-in user's id.
		boolean isComMsg = true;
		if(cmm.getFromSmarkId().equals(Constants.userSmarkId))
			isComMsg = false;
		// Only isAritent == 1 selects the article card layout; every other value goes to a chat
		// bubble.
		boolean isArths = true;
		if(cmm.getIsAritent()==1 )
			isArths = true;
		else isArths = false;
			
		LeftViewHolder leftHolder = null;
		RightViewHolder rightHolder = null;
		MsgViewHolder msgHolder = null;
		ViewHolder holder = null;

		// Each layout stores its holder under its own tag key, so a recycled view yields a holder
		// only for the layout it was built with, and the null holders trigger a fresh inflate
		// below.
		if (convertView != null) {
			leftHolder = (LeftViewHolder) convertView.getTag(R.id.leftHolder);
			rightHolder = (RightViewHolder) convertView
			.getTag(R.id.rightHolder);
			msgHolder =(MsgViewHolder) convertView
			.getTag(R.id.centerHolder);
		}
		if(!isArths){
			if (isComMsg) {
				if (leftHolder == null) {
					// Inflated with a null parent, so the root layout parameters come from the
					// list when the view is attached.
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_left, null);
					leftHolder = new LeftViewHolder();
					leftHolder.tvSendTime = (TextView) convertView
							.findViewById(R.id.tv_sendtime);
					leftHolder.tvUserName = (TextView) convertView
							.findViewById(R.id.tv_username);
					leftHolder.tvContent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					leftHolder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					leftHolder.isComMsg = isComMsg;

					convertView.setTag(R.id.leftHolder, leftHolder);
				}
				holder = leftHolder;
			} else {
				if (rightHolder == null) {
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_right, null);
					rightHolder = new RightViewHolder();
					rightHolder.tvSendTime = (TextView) convertView
							.findViewById(R.id.tv_sendtime);
					rightHolder.tvUserName = (TextView) convertView
							.findViewById(R.id.tv_username);
					rightHolder.tvContent = (TextView) convertView
							.findViewById(R.id.tv_chatcontent);
					rightHolder.tvTime = (TextView) convertView
							.findViewById(R.id.tv_time);
					rightHolder.isComMsg = isComMsg;

					convertView.setTag(R.id.rightHolder, rightHolder);
				}
				holder = rightHolder;
			}
		}else{
		
			// Article card holder; besides the text views it keeps the picture, the more button,
			// the unread marker and the clickable content area.
			if (msgHolder == null) {
				convertView = mInflater.inflate(
						R.layout.msg_arth_item, null);
				msgHolder = new MsgViewHolder();
				msgHolder.tvSendTime = (TextView) convertView
						.findViewById(R.id.reader_app_item_date_tv);
				msgHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.reader_app_item_title_tv);
				msgHolder.titleBg = (ImageView) convertView
						.findViewById(R.id.reader_app_item_photo_iv);
				msgHolder.tvContent = (TextView) convertView
						.findViewById(R.id.reader_app_item_content_tv);
				msgHolder.imgLine = (RelativeLayout) convertView.findViewById(R.id.imgLine);
				msgHolder.tvTime = (TextView) convertView
						.findViewById(R.id.reader_app_item_time_tv);
				msgHolder.moreTxt = (TextView) convertView
				.findViewById(R.id.more_txt);
				
				msgHolder.contentLine = (LinearLayout) convertView.findViewById(R.id.reader_app_content_ll);
				msgHolder.moreBtn = (LinearLayout) convertView.findViewById(R.id.look_more);
				msgHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.auth_title_line);
				msgHolder.unreadImg = (ImageView)convertView.findViewById(R.id.unread_img);
				
				convertView.setTag(R.id.centerHolder, msgHolder);
			}
		}


		if(cmm!=null){
			if (cmm.getIsAritent() == 0) {
				String sendT = cmm.getSentTime()+"";
				// The send time is formatted only when it parses as an integer timestamp;
				// otherwise the recycled view keeps its old text.
				if(CommonTools.isInteger(sendT)){
					holder.tvSendTime.setText(TimeUtil.getChatTime(Long.valueOf(cmm.getSentTime()
									+ "")));
				}
				// Emoticon codes are turned into images when possible; a null result means the
				// plain text is shown.
				String msgString = cmm.getContent();
				SpannableString msc = showMeText(msgString);
				if (msc == null) {
					holder.tvContent.setText(msgString);
				} else {
					holder.tvContent.setText(msc);
				}
				
				// Clears compound drawables so the bubble text shows none.
				holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				
				holder.tvTime.setText("");
				
				
			} else {
				// The message id is used to build a per-row tag for the unread marker.
				String msgId = cmm.getId()+"";
				if(CommonTools.isInteger(cmm.getSentTime()+"")){
					msgHolder.tvTime.setText(TimeUtil.getChatTime(Long
							.valueOf(cmm.getSentTime() + "")));
					msgHolder.tvSendTime.setText(TimeUtil.getChatTime(Long
							.valueOf(cmm.getSentTime() + "")));
				}
				// Resets the recycled card before any link branch runs: marker and more button
				// hidden, click listener and stored message removed, so a row with no matching
				// link has no action.
				msgHolder.tvContent.setText(cmm.getContent());
				msgHolder.unreadImg.setTag(msgId+"unreadImg");
				msgHolder.unreadImg.setVisibility(View.GONE);
				msgHolder.moreBtn.setVisibility(View.GONE);
				msgHolder.contentLine.setOnClickListener(null);
				msgHolder.contentLine.setTag(R.id.msgHolder, null);
				
				cmm.getType();
				
				// Link branches are tested in this order and the first match wins; prefix tests
				// mean, for example, "orderId123" and "go_lottey_x" each pick their own branch.
				if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("orderId")){
					
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("查看订单");
					
					// The default tag holds the raw link and the msgHolder key holds the message,
					// so the click handler reads what the row currently shows rather than a
					// captured value.
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Marks the message read in storage first, then clears the flag on the
							// in-memory object as well.
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							// For link "orderId123" the id becomes "123", giving webLink +
							// "/proinfo/findOrder.do?oid=123&isApp=true&ao=true".
							String id = (v.getTag()+"").replace("orderId", "");
							
							StringBuffer reqUrl = new StringBuffer(String.valueOf(Constants.webLink));
							reqUrl.append("/proinfo/findOrder.do?oid=").append(id).append("&isApp=true&ao=true");
							
							Intent itent = new Intent(maniAv, OrderManagementWapActivity.class);
							itent.putExtra("url", reqUrl.toString());
							maniAv.startActivity(itent);
						}
					});
					
					setUnReadImg(cmm, msgHolder);
					
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().equals("product_list_0_1_gn")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("马上认证");
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							Intent intent = new Intent(mContext,ProductListActivity.class);
							intent.putExtra("type",1);
							mContext.startActivity(intent);
						}
					});
					setUnReadImg(cmm, msgHolder);
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().equals("product_list_0_2_gn")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("查看详情");
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							Intent intent = new Intent(mContext,ProductListActivity.class);
							intent.putExtra("type",2);
							mContext.startActivity(intent);
						}
					});
					setUnReadImg(cmm, msgHolder);
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().equals("product_list_3_gn")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("查看详情");
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							Intent intent = new Intent(mContext,ProductListActivity.class);
							intent.putExtra("type",3);
							intent.putExtra("typeId", 3);
							mContext.startActivity(intent);
						}
					});
					setUnReadImg(cmm, msgHolder);
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().equals("product_list_4_gn")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("查看详情");
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							Intent intent = new Intent(mContext,ProductListActivity.class);
							intent.putExtra("typeId",1);
							intent.putExtra("type",4);
							mContext.startActivity(intent);
						}
					});
					setUnReadImg(cmm, msgHolder);
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().equals("toCustmer")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("查看详情");
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							Intent intent = new Intent(mContext,ContactsListActivity.class);
							mContext.startActivity(intent);
						}
					});
					setUnReadImg(cmm, msgHolder);
				}
				else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("go_lottey")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("猛戳马上抽奖");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
						
							
							entity.setDirect(0);
							
							Intent lotIntent= new Intent(mContext,LotteyChangeActivity.class);
							lotIntent.putExtra("name", "示例抽奖");
							mContext.startActivity(lotIntent);
						}
					});
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("userId")){
					// This broadcast is sent each time such a row is bound, not when it is tapped.
					mContext.sendBroadcast(new Intent("com.velsafen.xiaobai.refush.user"));
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("查看详情");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							
							entity.setDirect(0);
							
							mContext.startActivity(new Intent(mContext,UserInfoActivity.class));
						}
					});
					setUnReadImg(cmm, msgHolder);
				
				}
				else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("yiwai_go_lottey")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("猛戳马上领奖");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							Intent lotIntent= new Intent(mContext,ChouMoneyActivity.class);
							lotIntent.putExtra("name","意外险抽奖");
							lotIntent.putExtra("id", 5);
							mContext.startActivity(lotIntent);
						}
					});
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("register_lottery")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("猛戳马上抽奖");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							Intent lotIntent= new Intent(mContext,ChouMoneyActivity.class);
							lotIntent.putExtra("name","注册抽奖");
							lotIntent.putExtra("id", 2);
							mContext.startActivity(lotIntent);
						}
					});
					setUnReadImg(cmm, msgHolder);
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("yiwai_lottey")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("猛戳马上抽奖");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							Intent intent = new Intent(mContext,ProductListActivity.class);
							intent.putExtra("typeId",1);
							intent.putExtra("type",4);
							mContext.startActivity(intent);
						}
					});
					setUnReadImg(cmm, msgHolder);
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("inviting")){
					mContext.sendBroadcast(new Intent("com.velsafen.xiaobai.refush.user"));

					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("猛戳继续邀请，获取抽奖机会哦 ");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							mContext.startActivity(new Intent(mContext,InvitingClientsActivity.class));
						}
					});
					setUnReadImg(cmm, msgHolder);
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("tiyan_lottey")){
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("猛戳马上去抽奖");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							Intent itent = new Intent(mContext,LotteryIntroductoryPageWapActivity.class);
							itent.putExtra("url", Constants.appUrl+"/app/lottey/returnExperiencePage.do?userId="+Constants.userId);
							mContext.startActivity(itent);
						}
					});
					setUnReadImg(cmm, msgHolder);
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("money")){
					
					mContext.sendBroadcast(new Intent("com.velsafen.xiaobai.refush.user"));

					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("查看我的奖励");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							mContext.startActivity(new Intent(mContext,CommissionActivity.class));
						}
					});
					setUnReadImg(cmm, msgHolder);
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("insuran_lottey")){
					
					mContext.sendBroadcast(new Intent("com.velsafen.xiaobai.refush.user"));

					// The lottery id comes after the first colon: "insuran_lottey:7" splits into
					// ["insuran_lottey", "7"] and gives id 7. Without a colon the row gets no
					// button or action.
					if(cmm.getLink().split(":").length>1){
						final String lottyeId =cmm.getLink().split(":")[1];
						msgHolder.moreBtn.setVisibility(View.VISIBLE);
						msgHolder.moreTxt.setText("猛戳马上去抽奖");
						
						
						msgHolder.contentLine.setTag(cmm.getLink());
						msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
						msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
								readMsg(entity);
								
								entity.setDirect(0);
								
								Intent it = new Intent(mContext, ChouMoneyActivity.class);
								// Integer.valueOf throws on a non-numeric id, and that happens at
								// tap time rather than while binding.
								it.putExtra("id", Integer.valueOf(lottyeId));
								mContext.startActivity(it);
							}
						});
						setUnReadImg(cmm, msgHolder);
					}
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("regist_lottey")){
					
					mContext.sendBroadcast(new Intent("com.velsafen.xiaobai.refush.user"));

					if(cmm.getLink().split(":").length>1){
						final String lottyeId =cmm.getLink().split(":")[1];
						
						// The more button is shown only while the user's status is not 1; the
						// unread marker is still updated either way.
						if(Constants.user.getStatus()!=1){
							msgHolder.moreBtn.setVisibility(View.VISIBLE);
							msgHolder.moreTxt.setText("猛戳马上去领取");
						}
						
						
						msgHolder.contentLine.setTag(cmm.getLink());
						msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
						msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
								readMsg(entity);
								
								entity.setDirect(0);
								
								// When the user's status is 1, a tap only marks the message read;
								// otherwise a confirm dialog offers to open the user info screen.
								if(Constants.user.getStatus()!=1){
									confidDialog = new ConfrimDialog(mContext, "示例应用", null, "马上去认证", "亲，您还未认证达人身份，认证通过后，话费就会自动充值到您手机号哟。");
									confidDialog.addListener(new ConfrimDialog.ConfrimListener() {
										
										@Override
										public void onRightListener(View v) {
											Intent it = new Intent(mContext,UserInfoActivity.class);
											mContext.startActivity(it);
											confidDialog.dismiss();
											// Dropping the reference lets the next tap build a new
											// dialog.
											confidDialog =null;
											
										}
										
										@Override
										public void onLeftListener(View v) {
											
											
										}
									});
									confidDialog.show();
								}
							}
						});
						setUnReadImg(cmm, msgHolder);
					}
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("zhong_lottey")){
					
					mContext.sendBroadcast(new Intent("com.velsafen.xiaobai.refush.user"));
					setUnReadImg(cmm, msgHolder);
					
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("猛戳马上邀请");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							mContext.startActivity(new Intent(mContext,InvitingClientsActivity.class));
						}
					});
				}else if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().startsWith("column_register")){
					
					mContext.sendBroadcast(new Intent("com.velsafen.xiaobai.refush.user"));
					setUnReadImg(cmm, msgHolder);
					
					msgHolder.moreBtn.setVisibility(View.VISIBLE);
					msgHolder.moreTxt.setText("查看详情");
					
					
					msgHolder.contentLine.setTag(cmm.getLink());
					msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
					msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
							readMsg(entity);
							
							entity.setDirect(0);
							
							mContext.startActivity(new Intent(mContext,InvitingClientsActivity.class));
						}
					});
				}
				else if(CommonTools.isNullOrBlank(cmm.getLink())||!cmm.getLink().startsWith("auto_quote")){
					// A link containing "one/toChoicePro.do" is itself the page URL, passed to the
					// web screen through the view tag.
					if(!CommonTools.isNullOrBlank(cmm.getLink()) && cmm.getLink().indexOf("one/toChoicePro.do")>-1){
						mContext.sendBroadcast(new Intent("com.velsafen.xiaobai.refush.user"));
						setUnReadImg(cmm, msgHolder);
						
						msgHolder.moreBtn.setVisibility(View.VISIBLE);
						msgHolder.moreTxt.setText("猛戳马上领取");
						
						
						msgHolder.contentLine.setTag(cmm.getLink());
						msgHolder.contentLine.setTag(cmm.getLink());
						msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
						msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
								readMsg(entity);
								
								entity.setDirect(0);
								
								Intent it = new Intent(mContext, OneyuanWapActivity.class);
								it.putExtra("title", "示例应用");
								it.putExtra("url", v.getTag()+"");
								it.putExtra("ishowRightBtn", true);
								mContext.startActivity(it);
								
							}
						});
					}else if(!CommonTools.isNullOrBlank(cmm.getLink())){
						// Any other non-blank link is treated as a URL and opened in a web screen
						// titled with the message title.
						msgHolder.moreBtn.setVisibility(View.VISIBLE);
						msgHolder.contentLine.setTag(cmm.getLink());
						LogUtil.Log("msg read:"+cmm.getDirect() +" id:"+cmm.getId());
						
						final String titleString =cmm.getTitle(); 
						// Stores the message id as a string under its own key, next to the link
						// and message tags.
						msgHolder.contentLine.setTag(R.id.msgId,cmm.getId()+"");
						msgHolder.contentLine.setTag(R.id.msgHolder, cmm);
						msgHolder.contentLine.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MsgParam entity = (MsgParam) v.getTag(R.id.msgHolder);
								readMsg(entity);
								
								entity.setDirect(0);
								
								
								// "vs=1" anywhere in the URL chooses WapActivity; any other URL
								// goes to InsuranceWapActivity. The title falls back to a fixed
								// label when the message has none.
								String url = v.getTag()+"";
								Intent it ;
								if(url.indexOf("vs=1")>-1){
									it = new Intent(mContext,WapActivity.class);
								}else{
									it = new Intent(mContext,InsuranceWapActivity.class);
								}
								if(!CommonTools.isNullOrBlank(titleString))
									it.putExtra("title", titleString);
								else
									it.putExtra("title", "我的消息");
								it.putExtra("url", url);
								mContext.startActivity(it);
							}
						});
						setUnReadImg(cmm, msgHolder);
					}
				}
				// The title text and its container are shown or hidden together, so a card without
				// a title takes no title space.
				if(!CommonTools.isNullOrBlank(cmm.getTitle())){
					msgHolder.tvTitle.setText(cmm.getTitle());
					msgHolder.tvTitle.setVisibility(View.VISIBLE);
					msgHolder.titleLayout.setVisibility(View.VISIBLE);
				}else{
					msgHolder.tvTitle.setVisibility(View.GONE);
					msgHolder.titleLayout.setVisibility(View.GONE);
				}
			}
		}
		
		// Fires once the last row is bound: with 20 rows, position 19 gives 20 == 19 + 1.
		if(cur.getCount() == position+1&& listener!= null){
			listener.onFinishData(cmm);
		}
		
		// Only article cards carry pictures; a blank pic hides the picture area.
		if(isArths){
			if(!CommonTools.isNullOrBlank(cmm.getPic())){
				// The current millis is truncated to int (unique per call) and used as a tag key
				// that ties this row's image views to the async load callback below.
				int times = HomeSyncImageLoader.newKey();
				// Both views get tags derived from the same key, so the load callback can find
				// them again and ignore rows that were since recycled.
				msgHolder.titleBg.setTag(times+"msg");
				msgHolder.imgLine.setTag(times+"imagers_line");
				
				// Picture paths are relative and are joined to the static host to form both the
				// cache key and the download URL.
				String url = Constants.staticUrl+cmm.getPic();
				if(HomeSyncImageLoader.isExitImageFile(url, mContext, Constants.wxbPicFile, true)){
					
					Drawable imgDraw = null;
					
					// Soft references can be cleared by the garbage collector, so a cached entry
					// may still yield null and fall through to the file read.
					if(HomeSyncImageLoader.imageCache.containsKey(url)) {
						
						SoftReference<Drawable> softReference = HomeSyncImageLoader.imageCache.get(url);
						imgDraw=softReference.get();

					}	
					
					// Reads the local file and caches it, so later binds of the same URL skip the
					// disk.
					if(imgDraw == null){
						imgDraw = HomeSyncImageLoader.getLocalImage(url, mContext, Constants.wxbPicFile, true);
						HomeSyncImageLoader.imageCache.put(url, new SoftReference<Drawable>(imgDraw));

					}
					// With a drawable in hand the row is finished and returns early, skipping the
					// asynchronous load.
					if(imgDraw !=null){
						msgHolder.titleBg.setImageDrawable(imgDraw);
						msgHolder.imgLine.setVisibility(View.VISIBLE);
						return convertView;
					}
				}
				// The picture area is shown before the image arrives; the callback fills the view
				// that carries this key's tag.
				msgHolder.imgLine.setVisibility(View.VISIBLE);
				imageLoader.loadImage(times, url, times+"",
						imageLoadListener,true);
				// Also asks for the file to be saved locally, so later binds can take the
				// local-file path above.
				HomeSyncImageLoader.downloadImage(url, Constants.wxbPicFile, null, mContext, true);
			}
			else{
				// Hides the picture area so a recycled card does not show the previous message's
				// image.
				msgHolder.imgLine.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Callback for asynchronous loads; t is the key that getView used to tag the row's views.
	 */
	HomeSyncImageLoader.OnImageLoadListener imageLoadListener = new HomeSyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			// Looks the image view up inside the activity's list by tag. If the row was recycled
			// and retagged, the lookup finds nothing and the image is dropped.
			ImageView img = (ImageView) maniAv
					.findViewById(R.id.lv_form).findViewWithTag(
							t + "msg");
			// The picture area is made visible only when both the view and the drawable exist.
			if (img != null&&drawable!=null){
				img.setImageDrawable(drawable);
				maniAv
				.findViewById(R.id.lv_form).findViewWithTag(
						t + "imagers_line").setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onError(Integer t) {
			LogUtil.Log(t + "");
		}
	};
	
	
	/**
	 * Common holder fields; the left and right subclasses exist so each bubble layout has its own
	 * tag type for reuse.
	 */
	static class ViewHolder { 
		
		public TextView tvSendTime;
		public TextView tvUserName;

		public TextView tvContent;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView moreTxt;
		public LinearLayout contentLine;
		public LinearLayout titleLayout;
		public LinearLayout moreBtn;
		public ImageView unreadImg;

		/**
		 * Records which side the holder was built for; set when a bubble holder is created.
		 */
		public boolean isComMsg = true;
	}
	
	/**
	 * Holder for article cards, adding the picture and the area that contains it.
	 */
	static class MsgViewHolder extends ViewHolder{
		
		 public ImageView titleBg;
		 
		 public RelativeLayout imgLine;
		
	}

	static class LeftViewHolder extends ViewHolder {
	}

	static class RightViewHolder extends ViewHolder {
	}


	/**
	 * Only direct == 1 shows the unread marker; any other value hides it.
	 */
	private void setUnReadImg(MsgParam cmm,ViewHolder viewHolder){
		LogUtil.Log("set unMsg:"+cmm.getDirect() +" id:"+cmm.getId());
		if(cmm.getDirect() == 1)
			viewHolder.unreadImg.setVisibility(View.VISIBLE);
		else
			viewHolder.unreadImg.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing for messages already read, so repeat taps cause no storage write or requery.
	 */
	private void readMsg(MsgParam entity){
		
		if(entity.getDirect() == 1){
			String selection = "_id=?";
			ContentValues cvs = new ContentValues();
			cvs.put("direct", 0);
			LogUtil.Log(entity.getId()+"");
			// Updates exactly the row whose _id matches, setting its direct column to 0.
			mContentResolver.update(MsgProvider.CONTENT_URI, cvs, selection,new String[]{entity.getId()+""});
			// Reloads the cursor and redraws the list so the marker disappears, because getView
			// rebuilds each row from the cursor.
			getCursor().requery();
			notifyDataSetChanged();
		}
	}
	
	protected LoadingWidget mLoadingWt;

	

	/**
	 * Dismisses any widget already showing first, so at most one loading widget is held.
	 */
	protected void showLoading(String title) {
		hideLoadin();
		mLoadingWt = new LoadingWidget(mContext, title);
		mLoadingWt.show();
	}

	
	/**
	 * Safe to call when nothing is showing; the field is cleared so the next showLoading starts
	 * fresh.
	 */
	protected void hideLoadin() {
		if (mLoadingWt != null) {
			mLoadingWt.dismiss();
			mLoadingWt = null;
		}
	}
	
	/**
	 * Loads the credential type ids only once. If the table returns no rows, the array stays null
	 * and the next call queries again.
	 */
	public void initIdType(){
		if(idTypeArray == null){
			ArrayList<HashMap<String,Object>> idTypeList = db.find("credentialsType", null, null, null);
			if(idTypeList != null && idTypeList.size() > 0){
				idTypeArray = new int[idTypeList.size()];
				for(int i=0;i<idTypeList.size();i++){
					// Each id is read as text and parsed, so the id column's stored type does not
					// matter.
					idTypeArray[i] = Integer.valueOf(idTypeList.get(i).get("id")+"");
				}
			}
		}
	}
	
	
	/**
	 * Copies an order record into an OrderInfo held in static state, then opens the order detail
	 * screen. Any exception ends the call silently, without launching the screen.
	 */
	public void setItemClick(OrderInfoParam itemMap) {
		try{
			initIdType();

			// The insurance list and the whole record are published through ParamsUtil for other
			// screens to read.
			ParamsUtil.typeInsuranceList = itemMap.getEnsureList();
			ParamsUtil.itemMap = itemMap;
			OrderInfo info = new OrderInfo();
			info.setTypeInsuranceList(ParamsUtil.typeInsuranceList);
			info.setBirthday(itemMap.getBrithday());
			info.setConditContent(itemMap.getCondiContent());
			info.setEmail(itemMap.getEmail());
			info.setIdNum(itemMap.getIdnumber());
			int typeId = itemMap.getIdtype();
			info.setIdTypeId(typeId);
			// Turns the id into its position in idTypeArray: with [1, 2, 5] and id 5, the position
			// is 2. An id that is absent gives the array length, and a null array throws before
			// the loop starts.
			int i = 0;
			for(int id:idTypeArray){
				if(id == typeId)
					break;
				i++;
			}
			info.setIdType(i);
			info.setMobile(itemMap.getMobile());
			info.setName(itemMap.getUsername());
			info.setProductName(itemMap.getName());
			info.setReship(itemMap.getReship());
			// "M" maps to 0 and anything else to 1; a null sex string throws and aborts the
			// method.
			if(itemMap.getSex().equals("M")){
				info.setSex(0);
			}else{
				info.setSex(1);
			}
			info.setOrderIdNum(itemMap.getOrderIdNum());
  			info.setSellId(itemMap.getId());
    		// Both dates must parse in "yyyy-MM-dd HH:mm:ss" form; a failure in either returns
    		// early without opening the detail screen.
    		try{
    			Calendar endCal =Calendar.getInstance();
    			endCal .setTime(DateUtils.convertStringToDate("yyyy-MM-dd HH:mm:ss", itemMap.getExpireDate()));
    			info.setEndTime(endCal);
    			Calendar startCal =Calendar.getInstance();
    			startCal .setTime(DateUtils.convertStringToDate("yyyy-MM-dd HH:mm:ss",itemMap.getEffectiveDate()));
    			info.setStartTime(startCal);
    		}catch (Exception e) {
				return;
			}
			Double payMoney = itemMap.getPayMoney();
			info.setMoney(payMoney);
			
			info.setAccode(itemMap.getAccode());
			info.setPdfurl(itemMap.getPdfUrl());
			info.setMoneyType(itemMap.getMoneyType());
			info.setOrderId(itemMap.getOid());
			info.setOrderStatus(itemMap.getOrderStatus());
			info.setReship(itemMap.getReship());
			info.setInsuranStatus(itemMap.getIsInsuredStatus());
			info.setIsGroup(itemMap.getIsGroup());
			
			// The detail screen receives the order through this static field, not through intent
			// extras, so it must be set before the activity starts.
			Constants.vInfo = info;
			Intent itent = new Intent(mContext,OrderDetailActivity.class);
			mContext.startActivity(itent);
		}catch (Exception e) {
		}
		
	}
	

}
