// Stand-in for the Baidu Kirin update-check SDK's com.baidu.kirin.PostChoiceListener.
package com.baidu.kirin;

import org.json.JSONObject;

public interface PostChoiceListener {
	public void PostUpdateChoiceResponse(JSONObject response);
}
