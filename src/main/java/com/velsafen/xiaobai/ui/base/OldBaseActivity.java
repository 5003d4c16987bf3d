package com.velsafen.xiaobai.ui.base;

import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.WArrayList;

/**
 * 旧版界面的基类：异步结果通过 onProgressUpdate 回来，成功交给 asyncDatarefushUI，失败交给 asyncFail；
 * 标题栏、加载框、提示和 mListeners 都来自 BaseActivity。
 */
public class OldBaseActivity extends BaseActivity implements OnAsynchUpdateListener {

	@Override
	public void onProgressUpdate(boolean success, WArrayList result) {
		if (success) {
			asyncDatarefushUI(success, result);
		} else {
			asyncFail();
		}
	}

	protected void asyncDatarefushUI(boolean success, WArrayList result) {

	}

	protected void asyncFail() {

	}
}
