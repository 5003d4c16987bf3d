package com.velsafen.xiaobai.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.listener.OnAsynchUpdateListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.WArrayList;
import com.android.framework.util.WMap;
import com.velsafen.xiaobai.Backend;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.LoginParam;
import com.velsafen.xiaobai.param.UserBaseListParam;
import com.velsafen.xiaobai.param.UserListParam;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendModelsTest {
	private Context context;

	/** Records what a model hands its listener. */
	static class Answer implements OnAsynchDataListener, OnAsynchUpdateListener {
		Boolean success;
		Object obj;
		WArrayList rows;

		public void onSuccess(Object obj) {
			this.obj = obj;
			success = true;
		}

		public void onFail() {
			success = false;
		}

		@SuppressWarnings("rawtypes")
		public void onProgressUpdate(boolean ok, WArrayList result) {
			rows = result;
			success = ok;
		}

		boolean done() {
			return success != null;
		}
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Backend.start();
	}

	@After
	public void tearDown() throws Exception {
		Backend.setGate(false);
	}

	private UserBaseListParam login(String mobile, String password) throws Exception {
		LoginParam login = new LoginParam();
		login.setMobile(mobile);
		login.setPassword(password);
		login.setIsEnc(1);
		HashMap<String, Object> param = CommonTools.setFiledMap(login);
		assertEquals(mobile, param.get("mobile"));
		final Answer answer = new Answer();
		new QueryPostModel(answer, context, Constants.appUrl + Constants.postLogin, param, false)
				.start(new UserListParam());
		Backend.await(answer::done);
		assertTrue(answer.success);
		return ((UserListParam) answer.obj).getParam();
	}

	@Test
	public void loginGivesTheUserAndAWrongPasswordIsRefused() throws Exception {
		Backend.register("13800000001", "pass01");
		UserBaseListParam ok = login("13800000001", "pass01");
		assertTrue(ok.isSuccess());
		assertEquals("13800000001", ok.getUser().get(0).getMobile());

		UserBaseListParam wrong = login("13800000001", "other");
		assertFalse(wrong.isSuccess());
		assertNull(wrong.getUser());
	}

	@Test
	public void postModelServiceGivesOutParamsAndRowsWithPaging() throws Exception {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("offset", 0);
		final Answer answer = new Answer();
		POSTModelService service = new POSTModelService(answer, context,
				Constants.appUrl + Constants.postProductList, param);
		service.start();
		Backend.await(answer::done);
		assertTrue(answer.success);
		assertEquals(3, answer.rows.size());
		assertNotNull(((WMap) answer.rows.get(0)).get("id"));
		assertEquals("3", "" + service.outParamMap.get("total"));
		assertEquals("10", "" + service.outParamMap.get("maxPage"));
	}

	@Test
	public void multipartUploadReachesTheServerWithItsFilePart() throws Exception {
		Backend.register("13800000002", "pass02");
		int userId = login("13800000002", "pass02").getUser().get(0).getId();
		File pic = new File(context.getCacheDir(), "card.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write(new byte[] { 1, 2, 3, 4, 5 });
		}
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		param.put("userName", "李明");
		final Answer answer = new Answer();
		new UploadService(answer, context, Constants.appUrl + Constants.postUpdateUser, param, pic.getPath()).start();
		Backend.await(answer::done);
		assertTrue(answer.success);
		List<Map<String, Object>> uploads = Backend.server.getUploads();
		Map<String, Object> last = uploads.get(uploads.size() - 1);
		assertEquals("file", last.get("field"));
		assertEquals(5, ((Number) last.get("size")).intValue());
	}

	@Test
	public void emptyBodyAndServerDownEndInTheFailureCallback() throws Exception {
		// an unknown path answers with no body
		Answer empty = new Answer();
		new QueryPostModel(empty, context, Constants.appUrl + "/app/none.do", new HashMap<String, Object>(), false)
				.start(new UserListParam());
		Backend.await(empty::done);
		assertFalse(empty.success);

		Answer down = new Answer();
		new POSTModelService(down, context, "http://127.0.0.1:1/app/product/searchlist.do",
				new HashMap<String, Object>()).start();
		Backend.await(down::done);
		assertFalse(down.success);
	}

	@Test
	public void aRequestWithNoResultTypeIsSentWithNothingToParse() throws Exception {
		// as the lottery sends its win message: no listener, no result type
		QueryPostModel model = new QueryPostModel(null, context, Constants.appUrl + Constants.postProductList,
				new HashMap<String, Object>(), false);
		assertTrue(model.callPost().isSuccess());
	}

	@Test
	public void withoutTheGateFlagNoRequestReachesTheServer() throws Exception {
		Backend.register("13800000003", "pass03");
		Backend.setGate(false);
		int before = Backend.server.getRequests(Constants.postLogin);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", "13800000003");
		param.put("password", "pass03");
		param.put("isEnc", 1);
		Answer answer = new Answer();
		new QueryPostModel(answer, context, Constants.appUrl + Constants.postLogin, param, false)
				.start(new UserListParam());
		Backend.await(answer::done);
		assertFalse(answer.success);
		assertEquals(before, Backend.server.getRequests(Constants.postLogin));
	}
}
