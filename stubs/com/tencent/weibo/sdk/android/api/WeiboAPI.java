// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.sdk.android.api.WeiboAPI: a post is kept
// in a list a test can read and answered with success.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class WeiboAPI {
	/** 发出的微博：{内容, 图片地址} */
	public static final List<String[]> posts = new ArrayList<String[]>();

	public WeiboAPI(AccountModel account) {
	}

	/** 发表带图片地址的微博 */
	public void reAddWeibo(Context context, String content, String picUrl, String videoUrl,
			String musicUrl, String musicTitle, String musicAuthor, HttpCallback callback,
			Class<?> targetClass, int resultType) {
		posts.add(new String[] { content, picUrl });
		ModelResult result = new ModelResult();
		result.setSuccess(true);
		callback.onResult(result);
	}
}
