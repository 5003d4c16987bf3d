/*
 * Shares a web page to the WeChat timeline through the WeChat SDK, built from the Bundle keys
 * targetUrl, title, summary and an optional imageUrl thumbnail. start keeps the Activity and
 * Bundle, registers the app id, and stops with a toast when WeChat is not installed. With an
 * imageUrl, a background thread downloads the image into thumbBmp and then posts weixinRun to
 * mHandler after 500 ms; without one, weixinRun is posted after 100 ms. weixinRun builds and sends
 * the request, so thumbBmp is written by the download thread before weixinRun reads it.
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
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URL;

//微信分享网页到朋友圈
public class WeiXinSessionShareServer {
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
        
        // The app id is registered before the install check, so the API is set up even when the
        // method returns early.
        api.registerApp(XiaoBao.weixinApi);
        if(!api.isWXAppInstalled()){
        	showTipInfo("未安装微信APP无法分享", 2000);
        	return;
        }
        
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
    			            	// The image is stretched to exactly 80x80 whatever its aspect
    			            	// ratio, so a 400x200 image is squashed to 80x80.
    			            	Bitmap bmp = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
    			            	thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
    			            	bmp.recycle();
    			            	
							} catch (Exception ex) {
								// Any failure here, including a null from decodeStream reaching
								// createScaledBitmap, leaves thumbBmp null so that weixinRun tries
								// the local image instead.
								thumbBmp = null;
							}
    			            // The post sits outside the inner try, so the share still goes ahead
    			            // when the download fails.
    			            mHandler.postDelayed(weixinRun, 500);  
    		            }
    		    	} catch (Exception ex) {
    		    		ex.printStackTrace();
    		    	}
    		    }  
    		}).start();
        }else{
        	mHandler.postDelayed(weixinRun, 100);  
        }
	}
    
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
					// Only runs when an imageUrl was given but no bitmap was downloaded, and falls
					// back to the locally cached copy.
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
					// With null the transaction id is just the current time in milliseconds, as a
					// string.
					localReq.transaction = buildTransaction(null);
					localReq.message = localWXMediaMessage;					
					localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(localReq);	
				} catch (Exception ex) {
				}
        }
    };  
	 /**
     * Drawable转bitmap
     * parameter: drawable  
     */
    public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {  
        // The bitmap keeps the drawable's own size and uses RGB_565 only for opaque drawables. A
        // drawable with no intrinsic size (-1) makes createBitmap throw.
        Bitmap bitmap= Bitmap.createBitmap(
               drawable.getIntrinsicWidth(),
               drawable.getIntrinsicHeight(),
               drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle and the bitmap would stay
        // blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    private String buildTransaction(final String type) {
		// With type "text" and a clock reading of 12345 the result is "text12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
    
    protected void showTipInfo(String msg, long time){
    	// Any toast still showing is stopped first, so only one tip is on screen at a time.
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
    	if(customtoast!=null){
    		customtoast.stopToast();
    		customtoast=null;
    	}
    }
}
