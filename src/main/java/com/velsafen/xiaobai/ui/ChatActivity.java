/*
 * Shows one chat conversation between the signed-in user and a peer (toSmarkId), with every
 * message stored as a row behind MsgProvider.CONTENT_URI and keyed by an onlyId built from both
 * smack ids. onCreate picks the peer from intent extras, falling back to the Constants defaults.
 * If the default conversation has no type-0 rows, it inserts a local greeting and downloads the
 * server's message list into the provider. It then loads the rows asynchronously into a
 * ChatMsgAdapter. Sending goes addMsg, then readMsg, which marks rows read, posts to addMsg.do and
 * stores the server's echo plus a delayed auto-reply, while adapter callbacks report reads to
 * readMsg.do unless a send is still in flight.
 */
package com.velsafen.xiaobai.ui;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.LogUtil;
import com.android.framework.vb.IConnectionStatusCallback;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.adapter.ChatMsgAdapter;
import com.velsafen.xiaobai.bean.Business;
import com.velsafen.xiaobai.db.MsgDBServer;
import com.velsafen.xiaobai.db.MsgProvider;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.model.QueryPostModel;
import com.velsafen.xiaobai.model.SmackImpl;
import com.velsafen.xiaobai.param.MsgListParam;
import com.velsafen.xiaobai.param.MsgParam;
import com.velsafen.xiaobai.param.readMsgParam;
import com.velsafen.xiaobai.service.WXBService;
import com.velsafen.xiaobai.ui.base.BaseActivity;
import com.velsafen.xiaobai.util.T;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.view.DropDownListView;
import com.velsafen.xiaobai.view.FaceView;
import com.velsafen.xiaobai.view.PageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 查看消息详情
 * */
public class ChatActivity extends BaseActivity implements
		IConnectionStatusCallback, ChatMsgAdapter.ChatDataListener, PageView.OnFaceItemListener {

	/**
	 * Set when the service binds; used only to register and unregister this activity as the
	 * connection-status callback.
	 */
	private WXBService mXxService;
	private String tempMsg;
	private  QueryPostModel baseService;
	/**
	 * Peer id and display name start from the Constants defaults and are replaced in onCreate only
	 * when the matching intent extra is non-blank.
	 */
	private String toSmarkId=Constants.toLinkUser;
	private String toSmarkUserName=Constants.toLinkUserName;
	private List<MsgParam> result = new ArrayList<MsgParam>();
	private MsgDBServer db;
	/**
	 * Created during field initialisation on the activity's thread; readMsg uses it to post the
	 * auto-reply one second after a successful send.
	 */
	private Handler mHandler = new Handler();
	private EditText sendEdit;
	private ChatMsgAdapter adapter;
	private DropDownListView listView;
	
	/**
	 * True from the start of an addMsg.do request until it succeeds or fails; while true,
	 * onFinishData skips the readMsg.do call.
	 */
	private boolean isReadMsg = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resize mode keeps the input bar above the soft keyboard instead of letting the keyboard
		// cover it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		setTop();
		setContentView(R.layout.chat_layout);
		mContentResolver=getContentResolver();
		String to=getIntent().getStringExtra("fromUserId");
		String userName=getIntent().getStringExtra("fromUserName");
		if(!CommonTools.isNullOrBlank(to)){
			toSmarkId=to;
		}
		if(!CommonTools.isNullOrBlank(userName)){
			toSmarkUserName=userName;
		}
		// Runs after the extras are applied, so the title shows the overriding name when one was
		// passed.
		setTitle(toSmarkUserName);
		db=new MsgDBServer(this);
		setReturnButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendEdit=(EditText) findViewById(R.id.et_sendmessage);
		sendEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction( TextView v,  int actionId, KeyEvent event) {  
		        // The keyboard's send action sends like the button does; returning false still
		        // lets the default IME handling run.
		        if(actionId==EditorInfo.IME_ACTION_SEND){
		        	addMsg();
		        }
		        return false;  
		    }  
		});  
		findViewById(R.id.chatting_send_btn).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				ChatActivity.this.addMsg();
			}
		});
	
		// Clicks in the face panel arrive at clickItem; the tag set next is cast to Integer in
		// smileClick, so it must exist before the first click.
		faceView.setActfaceItemListener(this);
		faceBtn.setTag(R.drawable.btn_face_selector);
		listView=(DropDownListView) findViewById(R.id.lv_form);
		// initMsg may insert rows before initAdapter queries them, but the list download it starts
		// is asynchronous, so downloaded rows can arrive after the first query.
		initMsg("客官，请问您有什么疑问或建议？");
		initAdapter();
	}

	private void initMsg(String msg) {
		// Counts the type-0 rows for the key of the user and the default peer
		// Constants.toLinkUser; zero is taken to mean the conversation is new, so the greeting is
		// inserted and the history fetched.
		int num = getReadMsgNum(0);
		if(num ==0){
			setAdminReplay(msg);
			initList();
		}
	}

	private void initList() {
		// Adds the user's smack id to the shared param map before posting it to list.do.
		param.put("fromSmarkId", Constants.user.getSmackId());
		QueryPostModel postModel = new QueryPostModel(
				new OnAsynchDataListener() {

					@Override
					public void onFail() {

					}

					@Override
					public void onSuccess(Object data) {
						MsgListParam par = (MsgListParam) data;

						// Each returned message becomes one provider row with direct forced to 0,
						// msgType stored as 1 or 0, and sentTime stored as a string; an empty
						// result inserts nothing, and onFail does nothing.
						if (par.getResult().size() > 0) {

							for (MsgParam pa : par.getResult()) {
								ContentValues values = new ContentValues();
								values.put("status", pa.getStatus());
								values.put("fromSmarkId", pa.getFromSmarkId());
								values.put("fromUserId", pa.getFromUserId());
								values.put("toSmarkId", pa.getToSmarkId());
								values.put("toUserName", pa.getToUserName());
								values.put("toUserId", pa.getToUserId());
								values.put("sentTime", pa.getSentTime() + "");
								values.put("content", pa.getContent());
								values.put("fromStatus", pa.getFromStatus());
								values.put("isAritent", pa.getIsAritent());
								values.put("link", pa.getLink());
								values.put("pic", pa.getPic());
								values.put("msgType", pa.getMsgType() == true ? 1
										: 0);
								values.put("title", pa.getTitle());
								values.put("onlyId", pa.getOnlyId());
								values.put("direct", 0);
								values.put("isVolice", pa.getIsVolice());
								values.put("volicePath",pa.getVolicePath());
								values.put("type", pa.getType());
								mContentResolver.insert(MsgProvider.CONTENT_URI,
										values);
							}
						}

					}
				}, this, Constants.appUrl + "/app/msg/list.do", param, false);
		postModel.start(new MsgListParam());
	}
	private void setAdminReplay(String msg) {
		// Builds the greeting as if sent by the default peer to the user, with status 1 and type
		// 0; its onlyId is the same key getReadMsgNum counts, so the greeting appears in that
		// count.
		MsgParam pa = new MsgParam();
		pa.setContent(msg);
		pa.setFromSmarkId(Constants.toLinkUser);
		pa.setFromUserName(Constants.toLinkUserName);
		pa.setFromUserId(0);
		pa.setFromStatus(0);
		pa.setIsAritent(0);
		pa.setMsgType(false);
		pa.setSentTime(new Date().getTime() + "");
		pa.setStatus(1);
		pa.setToSmarkId(Constants.userSmarkId);
		pa.setToUserId(Constants.userId);
		pa.setToUserName(Constants.user.getUserName());
		pa.setOnlyId(XiaoBao.setOnlyId(Constants.userSmarkId,Constants.toLinkUser));
		pa.setType(0);
		ContentValues values = new ContentValues();
		values.put("status", pa.getStatus());
		values.put("fromSmarkId", pa.getFromSmarkId());
		values.put("fromUserId", pa.getFromUserId());
		values.put("toSmarkId", pa.getToSmarkId());
		values.put("toUserName", pa.getToUserName());
		values.put("toUserId", pa.getToUserId());
		values.put("sentTime", pa.getSentTime());
		values.put("content", pa.getContent());
		values.put("fromStatus", pa.getFromStatus());
		values.put("isAritent", pa.getIsAritent());
		values.put("link", pa.getLink());
		values.put("pic", pa.getPic());
		values.put("msgType", pa.getMsgType() == true ? 1 : 0);
		values.put("title", pa.getTitle());
		values.put("onlyId", pa.getOnlyId());
		values.put("direct", pa.getDirect());
		values.put("isVolice", pa.getIsVolice());
		values.put("volicePath", pa.getVolicePath());
		values.put("type", pa.getType());
		mContentResolver.insert(MsgProvider.CONTENT_URI, values);
	}

	/**
	 * The query always filters on type "0"; the type argument is not part of it.
	 */
	public int getReadMsgNum(int type) {
		try {
			String newWhere = "onlyId=?  and type=?";
			int  val = 0;
			// A blank userSmarkId returns 0 without querying, and any exception during the query
			// also ends in 0.
			if (!CommonTools.isNullOrBlank(Constants.userSmarkId)){
				Cursor cursor = mContentResolver.query(
						MsgProvider.CONTENT_URI, new String[]{"count(_id)"},
					newWhere, new String[]{
								XiaoBao.setOnlyId(Constants.userSmarkId,Constants.toLinkUser),"0"}, null);
				int num = 0;
				if (cursor != null) {
					// count(_id) produces a single row, so num is that count, or 0 when the cursor
					// is null or empty.
					if (cursor.moveToNext()) {
						val = cursor.getInt(0);
						LogUtil.Log("Num:" + val);
						num+=val;
					}
					cursor.close();
				}
				return num;
			}
			
		} 
		catch (Exception e) {

		}
		return 0;

	}
	/**
	 * The columns read by both the list query and ChatMsgAdapter; any column the adapter reads
	 * must appear in this array.
	 */
	private static final String[] PROJECTION_FROM = {
		"_id","status",
		"fromSmarkId", "fromUserName", "fromUserId",
		"toSmarkId", "toUserName", "toUserId",
		"sentTime", "content", "fromStatus",
		"isAritent", "link", "pic", "msgType",
		"title", "type","direct"};
	
	
	private void initAdapter() {
		String newWhere = "onlyId=?  and type=?";
		// The query runs off the UI thread; onQueryComplete runs on the thread that created the
		// handler, so building the adapter and touching listView there is allowed.
		new AsyncQueryHandler(getContentResolver()) { 
			@Override 
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) { 
				adapter = new ChatMsgAdapter(ChatActivity.this, cursor, PROJECTION_FROM,ChatActivity.this,ChatActivity.this);
				listView.setAdapter(adapter);
				// Rows come back ordered by _id ascending, so the last index is the newest
				// message; with 12 rows the selection is 11.
				listView.setSelection(adapter.getCount() - 1);
			} 
		}.startQuery(0, null, MsgProvider.CONTENT_URI, PROJECTION_FROM, newWhere, new String[]{XiaoBao.setOnlyId(Constants.userSmarkId,toSmarkId),"0"}, "_id asc"); 
		
	}

	
	//隐藏或者显示表情
	@ViewInject(id = R.id.face_view)
	FaceView faceView;
	@ViewInject(id = R.id.smile,click="smileClick")
	ImageView faceBtn;

	public void smileClick(View v) {
		// The tag holds the drawable id currently shown: the face selector means the panel is
		// hidden, so the panel is shown and the icon switches to the back selector, and the else
		// branch reverses both.
		int id = (Integer) faceBtn.getTag();
		if (id == R.drawable.btn_face_selector) {
			faceBtn.setImageResource(R.drawable.btn_faceback_selector);
			faceBtn.setTag(R.drawable.btn_faceback_selector);
			faceView.setVisibility(View.VISIBLE);
		} else {
			faceBtn.setImageResource(R.drawable.btn_face_selector);
			faceBtn.setTag(R.drawable.btn_face_selector);
			faceView.setVisibility(View.GONE);
		}
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to WXBService.XXBinder to reach the service instance;
			// connectionStatusChanged, the registered callback, only logs.
			mXxService = ((WXBService.XXBinder) service)
					.getService();
			// 注册一个Callback

			mXxService.registerConnectionStatusCallback(ChatActivity.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			mXxService.unRegisterConnectionStatusCallback();
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Binding follows window focus: the service is bound whenever the window gains focus and
		// unbound whenever it loses focus, for example to a dialog.
		if (hasFocus) {
			bindIMService();
		} else {
			unbindIMService();
		}
	}

	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Losing focus already unbinds, so only a still-focused window needs unbinding here;
	        // unbindIMService catches the IllegalArgumentException raised for a connection that is
	        // not bound.
	        if(hasWindowFocus()){
	        unbindIMService();
	        }
	    }  
	
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back finishes the activity at once and reports the key as handled; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	protected void asyncFail() {

	}
	
	/** 发送消息到服务器 
	 * */
	private void addMsg() {
		String msg = sendEdit.getText().toString();
		// Blank input only shows a warning, so nothing is stored or sent.
		if (CommonTools.isNullOrBlank(msg)) {
			showWarnTipInfo("请输入内容！");
		} else {
			tempMsg=msg;
			 MsgParam pa=new MsgParam();
			 pa.setContent(msg);
			 pa.setFromSmarkId(Constants.userSmarkId);
			 // fromUserId is set only when Constants.userId is above -1; otherwise MsgParam keeps
			 // its own default.
			 if(Constants.userId>-1){
			 pa.setFromUserId(Constants.userId);
			 }
			 pa.setFromStatus(0);
			 pa.setIsAritent(0);
			 pa.setMsgType(false);
			 pa.setSentTime(new Date().getTime()+"");
			 pa.setStatus(0);
			 pa.setToSmarkId(toSmarkId);
			 pa.setToUserName(toSmarkUserName);
			 if(Constants.user!=null){
			 pa.setFromUserName(Constants.user.getUserName());
			 }
			 // Same argument order, user first and peer second, as the key initAdapter queries, so
			 // the message belongs to the displayed conversation.
			 pa.setOnlyId(XiaoBao.setOnlyId(Constants.userSmarkId,toSmarkId));
			 // The input is cleared before the request starts, so a second tap cannot resend the
			 // same text.
			 sendEdit.setText("");
			 readMsg(pa);
			
		}
	}
	/**
	 * 回复消息成功服务器,添加消息到本地库
	 * */
	protected void readMsg(MsgParam pa) {
		
		//更新消息表
		setChatNum(pa,false);
		isReadMsg=true;
		baseService = new QueryPostModel(
				this,Constants.appUrl + "/app/msg/addMsg.do",
				CommonTools.setFiledMap(pa), false);
		baseService.addListener(new OnAsynchDataListener() {
			@Override
			public void onSuccess(Object data) {
				isReadMsg=false;
				// The row inserted is the server's returned MsgParam, not the local one, so a
				// message appears in the list only after the server accepts it; on failure there
				// is only a toast.
				MsgParam pa =(MsgParam) data;
				ContentValues values = new ContentValues();
				values.put("status", pa.getStatus());
				values.put("fromSmarkId", pa.getFromSmarkId());
				values.put("fromUserId", pa.getFromUserId());
				values.put("toSmarkId", pa.getToSmarkId());
				values.put("toUserName", pa.getToUserName());
				values.put("toUserId", pa.getToUserId());
				values.put("sentTime", pa.getSentTime());
				values.put("content", pa.getContent());
				values.put("fromStatus", pa.getFromStatus());
				values.put("isAritent", pa.getIsAritent());
				values.put("link", pa.getLink());
				values.put("pic", pa.getPic());
				values.put("msgType", pa.getMsgType() == true ? 1 : 0);
				values.put("title", pa.getTitle());
				values.put("onlyId", pa.getOnlyId());
				values.put("direct", pa.getDirect());
				values.put("isVolice", pa.getIsVolice());
				values.put("volicePath", pa.getVolicePath());
				values.put("type", pa.getType());
				mContentResolver.insert(MsgProvider.CONTENT_URI, values);
				// One second after the stored echo, setAdminReplay inserts a fixed waiting notice
				// as a message from the default peer.
				mHandler.postDelayed(new Runnable(){

					@Override
					public void run() {
						
						setAdminReplay("客官，请您稍候，小白一时忙不过来，将在24小时内尽快给您回复");
					}
					
				}, 1000);
			
			}

			@Override
			public void onFail() {
				T.showShort(ChatActivity.this, "消息发送失败，请核实网络状况！");
				isReadMsg=false;
			}
		});
		baseService.start(new MsgParam());
	}

	//解除绑定服务
	private void unbindIMService() {
		try{
			unbindService(mServiceConnection);
		}catch(IllegalArgumentException e){
			LogUtil.Log("Service wasn't bound!");
		}
	}

	private void bindIMService() {
		Intent mServiceIntent = new Intent(this, WXBService.class);

		// The intent data is "<peer id>@" followed by SmackImpl.VB_SERVER_NAME, tying the binding
		// to the current peer.
		Uri chatURI = Uri.parse(toSmarkId + "@"+ SmackImpl.VB_SERVER_NAME);
		mServiceIntent.setData(chatURI);
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		LogUtil.Log("connection status");
	}

	@Override
	public void onFinishData(MsgParam pa) {
		LogUtil.Log("finish data");
		if(pa!=null){
			LogUtil.Log("add date");
			//更新管理员消息
			setChatNum(pa,true);
		}
		// Skipped while a send is in flight; readMsg already runs setChatNum for the conversation
		// before posting.
		if(!isReadMsg){
			LogUtil.Log("提交服务器的更新");
			// This key is built with the peer id first and the user's id second.
			param.put("onlyId",XiaoBao.setOnlyId(toSmarkId, Constants.userSmarkId));
			param.put("fromSmarkId", toSmarkId);
		     QueryGetModel	readGetModel = new QueryGetModel(
						this, Constants.appUrl + "/app/msg/readMsg.do",
						param, false);
		     	readGetModel.addListener(new OnAsynchDataListener() {
					
					@Override
					public void onSuccess(Object data) {
						// The same broadcast is sent on success and on failure, so receivers of
						// this action are notified either way.
						sendBroadcast( new Intent("com.velsafen.xiaobai.im.all.count.recevice"));
					}
					
					@Override
					public void onFail() {
						sendBroadcast( new Intent("com.velsafen.xiaobai.im.all.count.recevice"));
					}
				});
			readGetModel.start(new readMsgParam());
		}
	}
	/**
	 * 更新个人聊天数量的设置
	 * @param pa
	 * @param isComing true,是收,false,发送的
	 */
	protected void setChatNum(MsgParam pa, boolean isComing) {
		String newWhere = "onlyId=?  and type=?";
		ContentValues values = new ContentValues();
		values.put("status", 1);
		// Sets status to 1 on every type-0 row of the conversation between the user and
		// toSmarkId. The pa and isComing arguments do not affect which rows are updated.
		mContentResolver.update(MsgProvider.CONTENT_URI, values, newWhere, new String[]{XiaoBao.setOnlyId(Constants.userSmarkId,toSmarkId),"0"});
		
	}
	@Override
	public void onTopData(MsgParam pa) {
		
		
	}
	
	//底层回掉函数
	@Override
	public void clickItem(Business business) {
		// A Del_Type item deletes backwards from the cursor; any other item inserts its face
		// image.
		if (business.getType() == Business.Del_Type)
			MsgDel(business);
		else
			faceAdd(business);
	}

	private void MsgDel(Business business) {
		// Works only on the text before the cursor; with the cursor at 0 nothing is deleted.
		int iCursorEnd = sendEdit.getSelectionStart();
		if (iCursorEnd > 0) {
			String text=sendEdit.getText().toString();
			if(!TextUtils.isEmpty(text)){
				String tempStr=text.substring(0, iCursorEnd);
				// Face tokens are five characters starting with "[f": for "hi[f012" with the
				// cursor at 7, i is 2, cs is "[f012" (length 5) and 2..7 is removed, leaving "hi";
				// for "hi[f01" with the cursor at 6, cs has length 4, so only the last character
				// is removed.
				int i=tempStr.lastIndexOf("[f");
				if(i!=-1){
					CharSequence cs=tempStr.subSequence(i, iCursorEnd);
					if(cs.length()==5){
						sendEdit.getEditableText().delete(i, iCursorEnd);
					}else{
						sendEdit.getEditableText().delete(tempStr.length()-1, iCursorEnd);
					}
				}else{
					sendEdit.getEditableText().delete(tempStr.length()-1, iCursorEnd);
				}
			}
		}
	}

	private void faceAdd(Business business) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				business.getImgId());
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		// The span covers characters 0 to 5, so "[" + name must be at least five characters; a
		// four-character name yields exactly the five-character token MsgDel removes in one step.
		String str = "[" + business.getName();
		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(imageSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sendEdit.append(spannableString);
	}

}
