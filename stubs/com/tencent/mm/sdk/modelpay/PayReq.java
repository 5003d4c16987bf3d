// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelpay.PayReq (pay request).
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	/** 应用自己的数据（订单号），随结果带回 */
	public String extData;
}
