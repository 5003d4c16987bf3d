/*
 * Shares to WeChat through its SDK in one of two ways, chosen by the Bundle key contentShare. When
 * contentShare is present and non-negative, weixinContentRun sends the summary as plain text to
 * the scene given by that value. Otherwise the flow shares a web page to a chat session: a
 * background thread loads imageUrl into thumbBmp and posts weixinRun after 500 ms, or weixinRun is
 * posted after 100 ms when there is no image. start must run first, because both Runnables read
 * params, api and mContext, which it sets.
 */
package com.velsafen.xiaobai.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;

import com.android.framework.util.CommonTools;
import com.android.framework.util.HomeSyncImageLoader;
import com.android.framework.util.LogUtil;
import com.android.framework.util.view.CustomToast;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.util.XiaoBao;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URL;

//微信分享网页到会话、分享文字到会话或朋友圈
public class WeiXinShareServer {
	private String sTitle, sContent;
	Bitmap thumbBmp;
    CustomToast customtoast;
    private Bundle params;
	private Activity mContext;
	private QQListener listener;
	private IWXAPI api;
	
    //异步加载图片LOGO处理函数
	private Handler mHandler =  new Handler();
	
	public void start(Activity context, Bundle b, QQListener ls){
		listener = ls;
		params = b;
		mContext = context;	
	       
        //--------------------share-----------------------------------------
        sContent = params.getString("summary");
        api = WXAPIFactory.createWXAPI(mContext, XiaoBao.weixinApi, false);
        
        // Registration happens before the install check, and the method returns with a toast if
        // WeChat is absent.
        api.registerApp(XiaoBao.weixinApi);
        if(!api.isWXAppInstalled()){
        	showTipInfo("未安装微信APP无法分享", 2000);
        	return;
        }
        
        //指定contentShare时按其场景分享文字
        int nContent = b.getInt("contentShare", -1);
        if(nContent>-1){
        	mHandler.postDelayed(weixinContentRun, 100);
        }else{
        	//--------------------取图-----------------------------------------
        	String imageUrl = params.getString("imageUrl");
        	if(CommonTools.isNullOrBlank(imageUrl) == false){
        		new Thread(new Runnable() {  
        			@Override  
        			public void run() {
        				try {
        					String imageUrl = params.getString("imageUrl"); 
        					if(CommonTools.isNullOrBlank(imageUrl) == false){
        						//取图
        						try {
        							Bitmap bmp = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
        							// Forces an 80x80 thumbnail, so a 400x200 image is stretched
        							// to a square.
        							thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
        							bmp.recycle();

        						} catch (Exception ex) {
        							// A failed download or decode leaves thumbBmp null, and
        							// weixinRun then falls back to the local cached image.
        							thumbBmp = null;
        						}
        						// Posted even after a failed download, so the page is still
        						// shared, possibly without a thumbnail.
        						mHandler.postDelayed(weixinRun, 500);  
        					}
        				} catch (Exception ex) {
        				}
        			}  
        		}).start();
        	}else{
        		mHandler.postDelayed(weixinRun, 100);  
        	}
        }
	}
    
    //发表文字到微信
    private Runnable weixinContentRun=new Runnable() {  
        public void run() {
        	//--------------------share-----------------------------------------
				try {
					//初始化一个WXTextObject对象
					WXTextObject textObj = new WXTextObject();
					// The summary becomes the message text, while the title is only set as the
					// description.
					textObj.text = params.getString("summary");
					
					//用WXTextObject对象初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = params.getString("title");

					//构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The "text" prefix plus the current milliseconds gives ids like "text12345".
					req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
					req.message = msg;
					
					// getInt without a default would return 0 for a missing key, but this Runnable
					// is only posted after start has seen a value of at least 0.
					int scene = params.getInt("contentShare");
					req.scene = scene;	//发送到会话SendMessageToWX.Req.WXSceneSession  or 发送到朋友圈SendMessageToWX.Req.WXSceneTimeline;
					//调用api接口，发送数据到微信
					api.sendReq(req);
					
				} catch (Exception ex) {
					// Failures are shown to the user as a three-second toast carrying the
					// exception's message.
					showTipInfo(ex.getMessage(), 3000);
				}
        }
    }; 
    
    private Runnable weixinRun=new Runnable() {  
        public void run() {
        	//--------------------share-----------------------------------------
				try {
					LogUtil.Log("weixin share");
					String imageUrl = params.getString("imageUrl"); 
					String url = params.getString("targetUrl");
					
					WXWebpageObject localWXWebpageObject = new WXWebpageObject();
					localWXWebpageObject.webpageUrl = url;
					
					WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
					// The local cached image is read only when an imageUrl was given and no
					// thumbnail was downloaded.
					if(CommonTools.isNullOrBlank(imageUrl)==false && thumbBmp==null){
						//读本地图
						Drawable dv = HomeSyncImageLoader.getLocalImage(imageUrl, mContext, Constants.wxbPicFile, true);	
						thumbBmp = convertDrawable2BitmapByCanvas(dv);
					}
					
					if(CommonTools.isNullOrBlank(imageUrl)==false && thumbBmp!=null)
						localWXMediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, true);
					localWXMediaMessage.title = params.getString("title");
					localWXMediaMessage.description = sContent;
					
					SendMessageToWX.Req localReq = new SendMessageToWX.Req();
					localReq.transaction = buildTransaction(null);
					localReq.message = localWXMediaMessage;					
					// The page always goes to a chat session here, while the text path lets the
					// caller choose the scene.
					localReq.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(localReq);	
				} catch (Exception ex) {
					ex.printStackTrace();
				}
        }
    };  
	 /**
     * Drawable转bitmap
     * parameter: drawable  
     */
    public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {  
        // The bitmap uses the drawable's intrinsic size and is ARGB_8888 unless the drawable is
        // opaque. A size of -1 makes createBitmap throw, and weixinRun's catch absorbs that.
        Bitmap bitmap= Bitmap.createBitmap(
               drawable.getIntrinsicWidth(),
               drawable.getIntrinsicHeight(),
               drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or nothing is drawn into the bitmap.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
    
    protected void showTipInfo(String msg, long time){
    	// An earlier toast is stopped and dropped before the new one is created.
    	if(customtoast!=null){
    		customtoast.stopToast();
    		customtoast=null;
    	}
		customtoast=new CustomToast(mContext);
        customtoast.setText(msg, R.layout.sc_toast, Gravity.BOTTOM);
        customtoast.showToast(time);
    }
    
    /**
     * 取消提示框（显示的过程中，取消，调用）
     */
    protected void cancelTipInfo(){
    	// Does nothing when no toast is showing, and clears the field so that a later showTipInfo
    	// starts fresh.
    	if(customtoast!=null){
    		customtoast.stopToast();
    		customtoast=null;
    	}
    }
}
