// Stand-in for the WeChat open SDK's com.tencent.mm.sdk.modelbase.BaseResp (the answer to a request).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
