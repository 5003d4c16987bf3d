package com.velsafen.xiaobai.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.model.QueryGetModel;
import com.velsafen.xiaobai.param.AlipaySignParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Runs one Alipay payment: sends the order string to the server for signing, then hands the signed
 * string to the SDK on a background thread and reports back through AlipayListener.
 */
public class AlipayUtil {

	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	private AlipayListener listener;
	private Activity mContext;

	/**
	 * Status "0000" means the server signed the order, "0010" means the payment is over its limit,
	 * and anything else, including a null response or status, is reported as a network failure.
	 */
	private OnAsynchDataListener alipaySignListener = new OnAsynchDataListener() {

		public void onSuccess(Object response) {
			LogUtil.Log("success");
			AlipaySignParam sp = (AlipaySignParam) response;
			if (sp != null && sp.getStatus() != null
					&& sp.getStatus().equals("0000")) {
				Constants.alipay_public = sp.getPublics();
				String errors = sp.getErrors();
				String sign;
				try {
					// The server returns the signature in the errors field; it is URL-encoded
					// before being placed in the quoted sign parameter.
					sign = URLEncoder.encode(errors, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					if(listener!=null){
						listener.onPayFail(
							mContext.getString(R.string.remote_call_failed));
					}
					return;
				}
				// The builder is shared with getOrderInfo, so it is cleared before the signed
				// string is built.
				sb.setLength(0);
				// The signed order is the server-returned url, then the sign and sign_type
				// parameters, with each value in double quotes.
				sb.append(sp.getUrl()).append("&sign=\"").append(sign).append(
						"\"&sign_type=\"RSA\"");
				final String orderInfo = sb.toString();
				try {
					// 完整的符合支付宝参数规范的订单信息
					Thread payThread = new Thread() {
						public void run() {
							PayTask alipay = new PayTask(mContext);
							// 调用支付接口
							String result = alipay.pay(orderInfo);

							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};

					// 必须异步调用
					payThread.start();

				} catch (Exception e) {
					if(listener!=null){
						listener.onPayFail(
								mContext.getString(R.string.remote_call_failed));
					}
				}
			} else if (sp != null && sp.getStatus() != null
					&& sp.getStatus().equals("0010")) {
				if(listener!=null){
					listener.onPayFail(
							"支付被限额了");
				}
			} else {
				if(listener!=null){
					listener.onPayFail(
							mContext.getString(R.string.un_net));
				}
			}

		}

		public void onFail() {
			LogUtil.Log("fail");
			if(listener!=null){
				listener.onPayFail(
						mContext.getString(R.string.un_net));
			}
		}
	};

	/**
	 * Reused by getOrderInfo and the sign callback; not safe for calls overlapping on several
	 * threads.
	 */
	StringBuilder sb = new StringBuilder();

	/**
	 * Builds the unsigned order string. Each value is wrapped in double quotes, and each step
	 * closes the quote the previous step opened, so the order of appends matters and the final
	 * append closes the last one. orderId is not used here.
	 */
	private String getOrderInfo(String orderId, String spbillNo,
			String subject, String body, String price, String show_url,String notiyUrl) {

		sb.setLength(0);
		// 签约合作者身份ID
		sb.append("partner=").append("\"");

		// 签约卖家支付宝账号
		sb.append("\"&seller_id=").append("\"");

		// 商户网站唯一订单号
		sb.append("\"&out_trade_no=").append("\"").append(spbillNo);

		// 商品名称
		sb.append("\"&subject=").append("\"").append(subject);

		// 商品详情
		sb.append("\"&body=").append("\"").append(body);

		// 商品金额
		sb.append("\"&total_fee=").append("\"").append(price);

		// 服务器异步通知页面路径
		sb.append("\"&notify_url=").append("\"").append(notiyUrl);

		// 服务接口名称， 固定值
		sb.append("\"&service=").append("\"mobile.securitypay.pay");

		// 支付类型， 固定值
		sb.append("\"&payment_type=").append("\"1");

		// 参数编码， 固定值
		sb.append("\"&_input_charset=").append("\"UTF-8");

		// 设置未付款交易的超时时间
		sb.append("\"&it_b_pay=").append("\"1").append("d");

		// 支付完成后，支付宝页面的返回页面
		sb.append("\"&return_url=").append("\"").append(show_url);

		sb.append("\"");
		return sb.toString();
	}

	/**
	 * Sends the unsigned order text and orderId to the sign endpoint; the result arrives in
	 * alipaySignListener.
	 */
	public void gotoPay(String orderId, String spbillNo, String subject,
			String body, String price, String show_url,String murl) {
		HashMap<String, Object> param = new HashMap<String, Object>();


		param.put("signTxt", getOrderInfo(orderId, spbillNo, subject, body,
				price, show_url,murl));
		param.put("orderId", orderId);

		QueryGetModel signModel = new QueryGetModel(alipaySignListener,
				mContext, Constants.aliapy_sign_url, param, false);
		signModel.start(new AlipaySignParam());
	}
	
	public AlipayUtil(Activity context,AlipayListener ls) {
		mContext = context;
		listener = ls;
	}

	/**
	 * Runs on the thread that created this object, so listener callbacks happen there. Only "9000"
	 * and "8000" call the listener; other result statuses are only logged, and the listener is
	 * assumed not to be null here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String strs = (String) msg.obj;
			LogUtil.Log(strs);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					listener.onPaySuccess("支付成功");  
				} else if (TextUtils.equals(resultStatus, "8000")) {
					listener.onPaySuccess("支付结果确认中");  
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				listener.onPaySuccess("支付结果确认中");  
				break;
			}
			default:
				break;
			}
		}
	};
	public interface AlipayListener{
		void onPaySuccess(String suc);
		void onPayFail(String err);
	}
}
