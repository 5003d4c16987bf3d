// Stand-in for the app's backend server (outside code, for local runs and tests); see the class comment.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (the hosts in Constants: appUrl, webLink, paysUrl and the pay
 * URLs), which can't be had. An HTTP server on 127.0.0.1 that serves the endpoints the app calls:
 * form POST (GBK) or query string or multipart in, JSON with non-ASCII escaped as \\uXXXX out.
 * Users and their records are kept in memory; products and reference data come from data.json
 * beside this class, the pictures it names from the plain placeholder images beside it (ad/, bank/,
 * logo/, lottey/), and uploaded files at the paths handed out for them, each with an image type.
 * It stands in for the SMS gateway too: codes go to the log and getSmsCode.
 * It does not serve the signature gate's device list (android_ip.txt).
 */
public class BackendServer implements HttpHandler {

	private static final int PAGE = 10;
	private static final long SMS_TTL = 10 * 60 * 1000L;
	private static final int SMS_OK = 0, SMS_NONE = 1, SMS_TIMEOUT = 2, SMS_WRONG = 3;
	private static final String ADMIN = "admin_10000";
	private static final String[] PAGES = { "/app/home/homeIndex.do", "/app/lottey/returnExperiencePage.do",
			"/proinfo/informationColumn.do", "/proinfo/detail.do", "/proinfo/findOrder.do",
			"/proinfo/agreementPage.do", "/p/regist_info.html", "/p/declaration.html",
			"/w/zhuanti/wx_tk_1000000.html", "/insurance/pay.jsp", "/alipay/aliPayAPP.do", "/api/cft/pay.do",
			"/api/handler/alipayAppHandler.do" };

	/** 一个用户及其名下的记录 */
	static class User {
		Map<String, Object> info;
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> cashes = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> awards = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> lots = new ArrayList<Map<String, Object>>();
		Set<Integer> favs = new HashSet<Integer>();
		Map<Integer, Integer> chances = new HashMap<Integer, Integer>();
		int logins;
		int parentId;
		boolean pwdReset;
	}

	/** 一次请求的参数 */
	static class Req {
		String path, host;
		Map<String, String> p = new HashMap<String, String>();

		/** 取文本值，没有或 "null" 时为 "" */
		String s(String k) {
			String v = p.get(k);
			return v == null || "null".equals(v) ? "" : v.trim();
		}

		int i(String k) {
			return (int) d(k);
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private HttpServer http;
	private Map<String, Object> data;
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String[]> sms = new HashMap<String, String[]>();
	private final Map<Integer, Map<String, Object>> orders = new HashMap<Integer, Map<String, Object>>();
	private final List<Map<String, Object>> uploads = new ArrayList<Map<String, Object>>();
	private final Map<String, File> files = new HashMap<String, File>();
	private int seq = 1000;
	private int requests;
	private final Map<String, Integer> pathRequests = new HashMap<String, Integer>();
	private KeyPair rsa;

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in at " + server.getBaseUrl());
	}

	/** 在 127.0.0.1 上启动，port 为 0 时取空闲端口 */
	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer();
		server.data = server.loadData();
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.http.createContext("/", server);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** 最近发给该手机号的短信验证码，没有时为 null */
	public synchronized String getSmsCode(String mobile) {
		String[] code = sms.get(mobile);
		return code == null ? null : code[0];
	}

	/** 收到的请求数 */
	public synchronized int getRequests() {
		return requests;
	}

	/** 收到的某个路径的请求数 */
	public synchronized int getRequests(String path) {
		Integer n = pathRequests.get(path);
		return n == null ? 0 : n;
	}

	/** 收到的上传文件：path, field, fileName, size, stored */
	public synchronized List<Map<String, Object>> getUploads() {
		return new ArrayList<Map<String, Object>>(uploads);
	}

	/** 审核结果（这里没有审核后台，供测试调用）：用户认证状态 status，银行卡审核状态 bankStatus（名下的卡一并） */
	public synchronized void review(String mobile, int status, int bankStatus) {
		User u = byMobile(mobile);
		u.info.put("status", status);
		u.info.put("bankStatus", bankStatus);
		for (Map<String, Object> card : u.cards)
			card.put("status", bankStatus);
	}

	/** 记一条奖励（供测试调用；发展奖励 type 5、6 要下级出单才有，这里没有） */
	public synchronized void addAward(String mobile, int type, double money) {
		award(byMobile(mobile), type, "test", money);
	}

	/** 记一条往日的提现（供测试调用；每天最多提现 3 次） */
	public synchronized void addCash(String mobile, double money, String cashDate) {
		byMobile(mobile).cashes.add(0, m("id", ++seq, "money", money, "tax", 0.0, "poundage", 0.0, "cashDate", cashDate,
				"status", 1, "totalMoney", money));
	}

	/** 换掉 version.do 的回答（供测试调用），返回原来的 */
	public synchronized Object setVersion(Map<String, Object> version) {
		return data.put("version", version);
	}

	/** 在 path 上原样提供一个文件（供测试调用，如要下载的 APK、分享的图片） */
	public synchronized void serveFile(String path, File file) {
		files.put(path, file);
	}

	/** 出单（这里没有保险公司，供测试调用）：订单支付完成，保单生效（orderStatus 2，isInsuredStatus 1） */
	public synchronized void issue(int orderId) {
		Map<String, Object> o = orders.get(orderId);
		o.put("orderStatus", 2);
		o.put("isInsuredStatus", 1);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> loadData() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("data.json");
		if (in == null)
			in = new FileInputStream(new File("stubs/server/data.json"));
		try {
			return (Map<String, Object>) ints(gson.fromJson(new InputStreamReader(in, "UTF-8"), Map.class));
		} finally {
			in.close();
		}
	}

	/** Gson 读出的整数值（1.0）改为 Integer，好让客户端按整数读 */
	@SuppressWarnings("unchecked")
	private static Object ints(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < Integer.MAX_VALUE)
			return ((Double) o).intValue();
		if (o instanceof Map)
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
				e.setValue(ints(e.getValue()));
		if (o instanceof List)
			for (int i = 0; i < ((List<Object>) o).size(); i++)
				((List<Object>) o).set(i, ints(((List<Object>) o).get(i)));
		return o;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		requests++;
		String path = ex.getRequestURI().getPath();
		pathRequests.put(path, getRequests(path) + 1);
		File file = files.get(path);
		if (file == null)
			file = picture(path);
		if (file != null) {
			byte[] b = java.nio.file.Files.readAllBytes(file.toPath());
			String fileType = URLConnection.guessContentTypeFromName(path);
			if (fileType != null)
				ex.getResponseHeaders().set("Content-Type", fileType);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.getResponseBody().close();
			return;
		}
		String body = null, type = "application/json; charset=UTF-8";
		int code = 200;
		try {
			Req r = read(ex);
			if (Arrays.asList(PAGES).contains(r.path)) {
				type = "text/html; charset=UTF-8";
				String p = r.path.replace("&", "&amp;").replace("<", "&lt;");
				body = "<html><head><meta charset=\"utf-8\"><title>" + p + "</title></head><body><h1>" + p
						+ "</h1></body></html>";
			} else {
				Object out = dispatch(r);
				if (out == null)
					code = 404;
				else
					body = out instanceof String ? (String) out : json(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
		}
		byte[] b = body == null ? new byte[0] : body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/** data.json 所列的图片：data.json 旁同一路径下的图片文件，没有时为 null */
	private static File picture(String path) {
		String type = URLConnection.guessContentTypeFromName(path);
		File f = new File("stubs/server" + path);
		return type != null && type.startsWith("image/") && f.isFile() ? f : null;
	}

	private Object dispatch(Req r) throws Exception {
		String path = r.path;
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/app/user/"))
			return user(name, r);
		if (path.startsWith("/app/home/"))
			return home(name, r);
		if (path.startsWith("/app/product/") || path.startsWith("/app/fav/"))
			return product(name, r);
		if (path.startsWith("/app/order/"))
			return order(name, r);
		if (path.startsWith("/app/linkman/"))
			return linkman(name, r);
		if (path.startsWith("/app/cash/") || path.startsWith("/app/bank/"))
			return money(name, r);
		if (path.startsWith("/app/lottey/"))
			return lottey(name, r);
		if (path.startsWith("/app/msg/"))
			return msg(name, r);
		if (path.startsWith("/alipay/"))
			return pay(name, r);
		return null;
	}

	// ------------------------------------------------------------ 用户、注册、登录

	private Object user(String name, Req r) {
		String mobile = r.s("mobile");
		User u = byMobile(mobile);
		if ("login.do".equals(name)) {
			return loginAnswer(u, checkPwd(u, r.s("password"), "1".equals(r.s("isEnc"))), "login");
		} else if ("isMobileNumExists.do".equals(name)) {
			return m("result", u == null || status(u) == 3 ? "success" : "exists");
		} else if ("getMobileNum.do".equals(name) || "firstGetSmsValidNumOrRegister.do".equals(name)) {
			sendSms(mobile);
			return env(m("type", name.substring(0, name.length() - 3), "success", mobile.length() > 0), null);
		} else if ("register.do".equals(name)) {
			boolean isHas = u != null && status(u) != 3;
			int c = checkSms(mobile, r.s("smsNum"), !isHas);
			boolean ok = !isHas && c == SMS_OK;
			if (ok && u == null)
				newUser(mobile, r.s("smackId"));
			return env(m("type", "register", "success", ok, "isUnUser", c == SMS_NONE, "smsNumValid", c == SMS_OK,
					"smsTimeout", c == SMS_TIMEOUT, "isHas", isHas), null);
		} else if ("updatePassWord.do".equals(name)) {
			u = byMobile(r.s("mobileNum"));
			if (u == null || status(u) != 3 || r.s("passwd").length() == 0)
				return m("result", "fail");
			u.info.put("password", md5(r.s("passwd")));
			User parent = byId(r.i("parentId"));
			if (parent != null && parent != u)
				u.parentId = id(parent);
			activate(u);
			return m("result", "success", "user", u.info);
		} else if ("checkInviteCode.do".equals(name)) {
			User parent = null;
			for (User x : users)
				if (status(x) != 3 && x.info.get("inviteNum").equals(r.s("inviteCode")))
					parent = x;
			return env(m("result", parent == null ? "fail" : "success", "parentId", parent == null ? "" : id(parent)),
					null);
		} else if ("findPwd.do".equals(name)) {
			String type = r.s("type");
			boolean has = u != null && status(u) != 3, smsOk = false, ok = has;
			Map<String, Object> p = m("type", type, "isHas", has);
			if (has && "getSmsNum".equals(type)) {
				sendSms(mobile);
			} else if (has && "smsNum".equals(type)) {
				smsOk = u.pwdReset = checkSms(mobile, r.s("smsNum"), true) == SMS_OK;
			} else if ("setPassWord".equals(type)) {
				ok = smsOk = has && u.pwdReset && r.s("password").length() > 0;
				if (ok) {
					u.info.put("password", md5(r.s("password")));
					u.pwdReset = false;
					p.put("user", list(u.info));
				}
			}
			p.put("success", ok);
			p.put("errorSms", smsOk);
			return m("param", list(p));
		} else if ("firstInstallAppUser.do".equals(name)) {
			if (r.s("phone").length() > 0)
				mobile = r.s("phone");
			u = byMobile(mobile);
			boolean ok = checkSms(mobile, r.s("smsvalid"), true) == SMS_OK;
			if (ok && u == null)
				u = newUser(mobile, r.s("smackId"));
			if (ok && status(u) == 3) {
				// 短信登录的用户没有设过密码，给一个随机的，免登录用返回的 password
				u.info.put("password", md5(String.valueOf(random.nextLong())));
				activate(u);
			}
			return loginAnswer(u, ok, "firstInstallAppUser");
		} else if ("updateUser.do".equals(name)) {
			u = byId(r.i("userId"));
			if (u == null)
				return env(m("status", -1, "msg", "用户不存在"), null);
			copy(u.info, r, "userName", "email", "sex", "provinceId", "cityId", "provinceName", "cityName", "bankId",
					"bankIdNum", "bankName", "bankUserName");
			if (r.s("idNum").length() > 0)
				u.info.put("userNum", r.s("idNum"));
			if (r.s("file").length() > 0)
				u.info.put("userNumPic", r.s("file"));
			// 提交认证时 status 为 0，进入审核中
			if ("0".equals(r.s("status")))
				u.info.put("status", 0);
			return env(m("status", u.info.get("status"), "pic", u.info.get("userNumPic")), null);
		} else if ("addUserAudio.do".equals(name)) {
			return env(m("success", byId(r.i("userId")) != null), null);
		} else if ("returnInvieMain.do".equals(name)) {
			u = byId(r.i("userId"));
			if (u == null)
				return m("peoples", "0", "gross", "0");
			double gross = 0;
			for (Map<String, Object> a : u.awards)
				if (num(a.get("type")) == 5)
					gross += num(a.get("money"));
			return m("peoples", String.valueOf(children(u).size()), "gross", String.valueOf(gross), "inviteNum",
					u.info.get("inviteNum"), "qrCodePath", "qr/" + u.info.get("inviteNum") + ".png", "time", now());
		} else if ("returnInvieLoadRelationship.do".equals(name)) {
			u = byId(r.i("userId"));
			return page(u == null ? new ArrayList<Map<String, Object>>() : children(u), r);
		} else if ("returnDevelopmentAwarddetailsInfo.do".equals(name) || "returnRewardSubsidiary.do".equals(name)) {
			u = byId(r.i("userId"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			if (u != null)
				for (Map<String, Object> a : u.awards)
					if (name.startsWith("returnReward") || num(a.get("type")) == 5 || num(a.get("type")) == 6)
						rows.add(a);
			return page(rows, r);
		}
		return null;
	}

	private Map<String, Object> loginAnswer(User u, boolean pwd, String type) {
		Map<String, Object> p = m("type", type, "success", pwd, "pwd", pwd, "isPermit", u != null && status(u) != 5,
				"isHasUser", u != null, "firstLogin", pwd && u.logins == 0);
		if (pwd) {
			u.logins++;
			p.put("user", list(u.info));
		}
		return m("param", list(p));
	}

	private boolean checkPwd(User u, String password, boolean enc) {
		String hash = u == null ? "" : (String) u.info.get("password");
		return hash.length() > 0 && hash.equals(enc ? md5(password) : password);
	}

	private User newUser(String mobile, String smackId) {
		User u = new User();
		int id = users.size() + 1;
		u.info = m("id", id, "userName", "", "type", 0, "status", 3, "provinceId", 0, "cityId", 0, "cityName", "",
				"provinceName", "", "password", "", "sex", 0, "mobile", mobile, "email", "", "licenseId", "",
				"userNum", "", "smackId", smackId.length() > 0 ? smackId : "xb" + id, "isPhoneStatus", 0,
				"companyId", 0, "bankId", 0, "bankIdNum", "", "bankName", "", "userNumPic", "", "bankUserName", "",
				"userPic", "", "bankPic", "", "bankStatus", -1, "inviteNum", String.valueOf(100000 + id));
		users.add(u);
		return u;
	}

	/** 注册完成：未认证状态，注册红包和欢迎消息 */
	private void activate(User u) {
		u.info.put("status", 4);
		award(u, 8, "register", num(data.get("registerGift")));
		message(u, "系统消息", "欢迎加入小白保险！");
	}

	private List<Map<String, Object>> children(User u) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (User x : users)
			if (x.parentId == id(u))
				rows.add(m("id", id(x), "mobile", x.info.get("mobile"), "inviteNum", x.info.get("inviteNum"),
						"status", x.info.get("status"), "userName", x.info.get("userName")));
		return rows;
	}

	private void award(User u, int type, String code, double money) {
		u.awards.add(m("type", type, "code", code, "typeName", "现金红包", "money", money, "score", money,
				"createDate", now(), "mobile", u.info.get("mobile"), "inviteNum", "", "orderId", ""));
	}

	private void message(User u, String title, String content) {
		String smack = (String) u.info.get("smackId");
		u.msgs.add(m("id", ++seq, "status", 0, "fromSmarkId", ADMIN, "fromUserId", 0, "fromUserName", "小白保险",
				"toSmarkId", smack, "toUserName", u.info.get("userName"), "toUserId", id(u), "sentTime",
				String.valueOf(System.currentTimeMillis()), "content", content, "fromStatus", 0, "isAritent", 0,
				"link", "", "pic", "", "title", title, "onlyId", onlyId(smack, ADMIN), "msgType", false, "isVolice",
				"0", "volicePath", "", "type", 1, "direct", 1));
	}

	/** 会话 id：两个 smackId 排序后以 _ 相连 */
	private static String onlyId(String a, String b) {
		return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
	}

	private void sendSms(String mobile) {
		if (mobile.length() == 0)
			return;
		String code = String.valueOf(1000 + random.nextInt(9000));
		sms.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		System.out.println("SMS to " + mobile + ": " + code);
	}

	private int checkSms(String mobile, String code, boolean use) {
		String[] s = sms.get(mobile);
		if (s == null)
			return SMS_NONE;
		if (System.currentTimeMillis() - Long.parseLong(s[1]) > SMS_TTL)
			return SMS_TIMEOUT;
		if (!s[0].equals(code))
			return SMS_WRONG;
		if (use)
			sms.remove(mobile);
		return SMS_OK;
	}

	// ------------------------------------------------------------ 首页和基础数据

	private Object home(String name, Req r) {
		if ("credentialsType.do".equals(name))
			return m("result", rows("credentialsType"));
		if ("province.do".equals(name))
			return m("result", r.s("isGd").equals("true") ? where(rows("provinces"), "S_PROVNAME", "广东")
					: rows("provinces"));
		if ("cityList.do".equals(name))
			return m("result", where(rows("cities"), "N_PROVID", r.i("provinceId")));
		if ("areaList.do".equals(name))
			return m("result", where(rows("areas"), "cityId", r.i("cityId")));
		if ("townList.do".equals(name))
			return m("result", where(rows("towns"), "areaId", r.i("areaId")));
		if ("bankList.do".equals(name))
			return m("result", rows("banks"));
		if ("homePicList.do".equals(name)) {
			// 站内的相对地址补上本服务的地址，WebView 才能打开
			List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : rows("homePics")) {
				Map<String, Object> y = new LinkedHashMap<String, Object>(x);
				if (String.valueOf(y.get("adUrl")).startsWith("/"))
					y.put("adUrl", "http://" + r.host + y.get("adUrl"));
				pics.add(y);
			}
			return m("result", pics);
		}
		if ("version.do".equals(name))
			return data.get("version");
		return null;
	}

	// ------------------------------------------------------------ 产品和收藏

	private Object product(String name, Req r) {
		User u = byId(r.i("userId"));
		if ("searchlist.do".equals(name) || "searchfavList.do".equals(name)) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			Set<Integer> companies = new HashSet<Integer>();
			Matcher m = Pattern.compile("(\\d+)=").matcher(r.s("pkValue"));
			while (m.find())
				companies.add(Integer.valueOf(m.group(1)));
			String type = r.s("type");
			for (Map<String, Object> p : rows("products")) {
				if ("searchfavList.do".equals(name) && (u == null || !u.favs.contains(id(p))))
					continue;
				if (r.i("typeId") > 0 && num(p.get("typeId")) != r.i("typeId"))
					continue;
				if (type.length() > 0 && !"all".equals(type) && !type.equals(p.get("area")))
					continue;
				if (!companies.isEmpty() && !companies.contains((int) num(p.get("insCompanyId"))))
					continue;
				rows.add(p);
			}
			final String key = r.s("price").length() > 0 ? "sellMoney" : r.s("sellNum").length() > 0 ? "sellNum" : null;
			final boolean asc = "asc".equals(r.s("price"));
			if (key != null)
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						int c = Double.compare(num(a.get(key)), num(b.get(key)));
						return asc ? c : -c;
					}
				});
			return page(rows, r);
		} else if ("initSearch.do".equals(name)) {
			return m("result", rows("filters"));
		} else if ("fav.do".equals(name)) {
			Map<String, Object> p = find(rows("products"), "id", r.i("favId"));
			if (u != null && p != null) {
				if ("add".equals(r.s("methods")))
					u.favs.add(r.i("favId"));
				else
					u.favs.remove(r.i("favId"));
			}
			return env(m("success", u != null && p != null, "isFav", u != null && u.favs.contains(r.i("favId"))), null);
		}
		return null;
	}

	// ------------------------------------------------------------ 订单、被保人、回执

	@SuppressWarnings("unchecked")
	private Object order(String name, Req r) {
		User u = byId(r.i("userId"));
		Map<String, Object> o = orders.get(r.i("orderId"));
		if ("list.do".equals(name)) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			int status = r.i("status");
			if (u != null)
				for (Map<String, Object> x : u.orders) {
					int s = (int) num(x.get("orderStatus"));
					boolean car = ((String) x.get("cardNum")).length() > 0;
					// 进行中的页签含未支付和待处理
					if ((s == status || status == 0 && s == 1) && car == (r.i("tag") == 1))
						rows.add(x);
				}
			Collections.reverse(rows);
			return page(rows, r);
		} else if ("detail.do".equals(name)) {
			return o == null ? "" : o;
		} else if ("insuranced.do".equals(name) || "updateInsuranced.do".equals(name)) {
			Map<String, Object> p = find(rows("products"), "id", r.i("sellId"));
			if (u == null || p == null)
				return env(m("orderId", "", "msg", "订单信息有误"), null);
			if ("updateInsuranced.do".equals(name)) {
				if (o == null || !u.orders.contains(o))
					o = find(u.orders, "orderIdNum", r.s("orderIdNum"));
				for (int i = u.orders.size() - 1; o == null && i >= 0; i--)
					if (num(u.orders.get(i).get("orderStatus")) == 0 && num(u.orders.get(i).get("id")) == id(p))
						o = u.orders.get(i);
				if (o == null)
					return env(m("orderId", "", "msg", "订单不存在"), null);
				o.put("_postageId", r.i("postageId"));
			} else {
				// 用户名下已有该订单号（重新打开的草稿）时更新那张订单，否则新建
				o = r.s("orderIdNum").length() > 0 ? find(u.orders, "orderIdNum", r.s("orderIdNum")) : null;
				if (o == null) {
					int oid = ++seq;
					o = m("oid", oid, "orderIdNum", r.s("orderIdNum").length() > 0 ? r.s("orderIdNum")
							: "XB" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + oid, "issueDate", now(),
							"orderStatus", 0, "isInsuredStatus", 0, "accode", "", "pdfUrl", "", "goodsMoney", 0.0, "cardNum", "", "ncname", "",
							"_userId", id(u), "_postageId", 0);
					orders.put(oid, o);
					u.orders.add(o);
				}
			}
			fillOrder(o, r, p);
			return env(m("orderId", o.get("oid"), "orderIdNum", o.get("orderIdNum"), "logisticsInfo",
					rows("logistics")), null);
		} else if ("insuUserList.do".equals(name)) {
			List<Map<String, Object>> rows = o == null ? new ArrayList<Map<String, Object>>()
					: (List<Map<String, Object>>) o.get("_insured");
			return env(m("total", rows.size()), rows);
		} else if ("updateOrder.do".equals(name)) {
			if (o != null && u != null && u.orders.contains(o))
				o.put("orderStatus", r.i("orderstatus"));
			else
				o = null;
			return env(m("success", o != null, "orderStatus", r.i("orderstatus")), null);
		} else if ("searchReceipt.do".equals(name)) {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			Map<String, Object> post = o == null ? null : find(rows("logistics"), "id", (int) num(o.get("_postageId")));
			if (post == null)
				return m("sysDate", today, "result", "none");
			String rname = (String) o.get("_rname");
			return m("sysDate", today, "money", post.get("money"), "name", post.get("name"), "status",
					rname == null ? 0 : 1, "rname", rname, "rphone", o.get("_rphone"), "raddress", o.get("_raddress"));
		} else if ("updateReceipt.do".equals(name)) {
			if (o == null)
				return m("result", "fail");
			o.put("_rname", r.s("addresseeName"));
			o.put("_rphone", r.s("addresseePhone"));
			o.put("_raddress", r.s("address"));
			o.put("_area", r.i("pid") + "," + r.i("cid") + "," + r.i("aid"));
			return m("result", "success");
		}
		return null;
	}

	/** 投保请求的字段写入订单 */
	@SuppressWarnings("unchecked")
	private void fillOrder(Map<String, Object> o, Req r, Map<String, Object> p) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 再次支付时请求里没有 orderStatus，保留原状态
		if (r.s("orderStatus").length() > 0)
			o.put("orderStatus", r.i("orderStatus"));
		o.putAll(m("payMoney", r.d("sumMoney"), "isGroup", r.i("isGroup"),
				"effectiveDate", f.format(new Date((long) r.d("startTime"))), "expireDate",
				f.format(new Date((long) r.d("endTime"))), "id", p.get("id"), "insureId", p.get("insureId"), "name",
				p.get("name"), "insCompanyId", p.get("insCompanyId"), "shortName", p.get("shortName"), "condiContent",
				p.get("condiContent"), "moneyType", r.i("moneyType"), "sellMoney", p.get("sellMoney"),
				"insuCompanyCode", p.get("insuCompanyCode"), "minDate", p.get("minDate"), "username", r.s("name"),
				"sex", r.i("sex") == 0 ? "M" : "F", "mobile", r.s("mobile"), "email", r.s("email"), "idtype",
				r.i("idtypeid") > 0 ? r.i("idtypeid") : credentialId(r.i("idtype")), "idnumber", r.s("idNum"),
				"brithday", r.s("birthday"), "phType", r.i("phType"), "reship", r.i("reship"), "ageType",
				p.get("ageType"), "ensureList", p.get("ensureList"), "productType", p.get("productType"),
				"sellInsureId", p.get("id")));
		List<Map<String, Object>> ext = new ArrayList<Map<String, Object>>();
		if (r.s("orderExtendInfo").startsWith("{"))
			for (Map.Entry<String, Object> e : ((Map<String, Object>) gson.fromJson(r.s("orderExtendInfo"),
					Map.class)).entrySet())
				ext.add(m("type", 0, "properKey", e.getKey(), "properValue", String.valueOf(ints(e.getValue()))));
		o.put("orderExtendInfo", ext);
		List<Map<String, Object>> insured = new ArrayList<Map<String, Object>>();
		if (r.s("insUserList").startsWith("["))
			for (Map<String, Object> x : (List<Map<String, Object>>) gson.fromJson(r.s("insUserList"), List.class)) {
				int tid = (int) num(x.get("idTypeId"));
				insured.add(m("name", x.get("name"), "sex", num(x.get("sex")) == 0 ? "M" : "F", "brithday",
						x.get("birthday"), "email", x.get("email"), "mobile", x.get("mobile"), "idnumber",
						x.get("idNum"), "idtype", tid > 0 ? tid : credentialId((int) num(x.get("idtype"))),
						"relationship", (int) num(x.get("isReship")), "isInsuredStatus", 0, "accode", "", "pdfUrl", ""));
			}
		o.put("_insured", insured);
	}

	private int credentialId(int index) {
		List<Map<String, Object>> types = rows("credentialsType");
		return index >= 0 && index < types.size() ? id(types.get(index)) : 0;
	}

	// ------------------------------------------------------------ 常用联系人

	private Object linkman(String name, Req r) {
		User u = byId(r.i("userId"));
		if ("linkList.do".equals(name))
			return m("result", u == null ? new ArrayList<Object>() : u.contacts);
		if ("onlyLinkMan.do".equals(name)) {
			// 这里 userId 放的是联系人 id
			Map<String, Object> c = contact(r.i("userId"));
			return c == null ? m("id", 0) : c;
		}
		if (u == null)
			return m("success", false, "id", 0);
		Map<String, Object> same = null;
		for (Map<String, Object> c : u.contacts)
			if (num(c.get("idCardTypeId")) == r.i("idCardTypeId") && r.s("idCardNum").equalsIgnoreCase((String) c.get("idCardNum")))
				same = c;
		if ("getOnlyByCarIdAndCardType.do".equals(name))
			return same == null ? m("id", 0) : same;
		if ("addLinkMan.do".equals(name) || "addLinkMan2.do".equals(name)) {
			Map<String, Object> c = find(u.contacts, "id", r.i("id"));
			if (c == null)
				c = same;
			if (c == null) {
				c = m("id", ++seq);
				u.contacts.add(c);
			}
			c.putAll(m("name", r.s("name"), "sex", r.i("sex"), "mobile", r.s("mobile"), "email", r.s("email"),
					"birthday", r.s("birthday"), "idCardNum", r.s("idCardNum"), "idCardTypeId", r.i("idCardTypeId")));
			return m("success", true, "id", c.get("id"));
		}
		if ("deleteLinkMan.do".equals(name)) {
			Map<String, Object> c = contact(r.i("id"));
			boolean ok = false;
			for (User x : users)
				ok |= x.contacts.remove(c);
			return m("success", ok);
		}
		return null;
	}

	private Map<String, Object> contact(int id) {
		for (User x : users) {
			Map<String, Object> c = find(x.contacts, "id", id);
			if (c != null)
				return c;
		}
		return null;
	}

	// ------------------------------------------------------------ 佣金、提现、银行卡、上传

	private Object money(String name, Req r) {
		User u = byId(r.i("userId"));
		if ("loadScore.do".equals(name) || "initPrepScore.do".equals(name)) {
			u = byMobile(r.s("mobile"));
			if (!checkPwd(u, r.s("password"), "1".equals(r.s("isEnc"))))
				return "initPrepScore.do".equals(name) ? "" : m("param", list(m("success", false)));
			long total = 0, cashed = 0, month = 0;
			int monthNum = 0, dayNum = 0;
			String thisMonth = now().substring(0, 7), today = now().substring(0, 10);
			for (Map<String, Object> a : u.awards)
				total += Math.round(num(a.get("money")) * 100);
			for (Map<String, Object> c : u.cashes) {
				long fen = Math.round(num(c.get("money")) * 100);
				if (num(c.get("status")) != 2)
					cashed += fen;
				if (((String) c.get("cashDate")).startsWith(thisMonth)) {
					month += fen;
					monthNum++;
				}
				if (c.get("cashDate").equals(today))
					dayNum++;
			}
			if ("initPrepScore.do".equals(name))
				return m("user", u.info, "currentMonthTotalScore", month, "tixianNum", monthNum, "tixianDayNum", dayNum,
						"canUserScore", total - cashed);
			return m("param", list(m("success", true, "sumscore", total, "canuserscore", total - cashed,
					"userBankStatus", u.info.get("bankStatus"), "currentMonthTotalScore", month / 100.0, "encourage",
					total / 100.0)));
		} else if ("cashScore.do".equals(name)) {
			if (!checkPwd(u, r.s("pwd"), false))
				return m("success", false, "msg", "密码错误，请重新登录");
			Req q = new Req();
			q.p.put("mobile", (String) u.info.get("mobile"));
			q.p.put("password", (String) u.info.get("password"));
			@SuppressWarnings("unchecked")
			Map<String, Object> init = (Map<String, Object>) money("initPrepScore.do", q);
			long fen = (long) r.d("money"), poundage = num(init.get("tixianNum")) >= 2 ? 100 : 0;
			if (num(init.get("tixianDayNum")) >= 3)
				return m("success", false, "msg", "今天提现次数已满，请明天再来");
			if (fen <= poundage || fen > num(init.get("canUserScore")))
				return m("success", false, "msg", "提现金额有误");
			u.cashes.add(0, m("id", ++seq, "money", fen / 100.0, "tax", 0.0, "poundage", poundage / 100.0, "cashDate",
					now().substring(0, 10), "status", 0, "totalMoney", (fen - poundage) / 100.0));
			return m("success", true);
		} else if ("tiyongList.do".equals(name)) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : rows("products"))
				rows.add(m("id", p.get("id"), "name", p.get("name"), "logo", p.get("clogo"), "tiMoney", p.get("tiMoney")));
			return page(rows, r);
		} else if ("querySellProByCbId.do".equals(name)) {
			Map<String, Object> p = find(rows("products"), "id", r.i("cbId"));
			return p == null ? m() : m("id", p.get("id"));
		} else if ("myTiyongList.do".equals(name)) {
			return page(u == null ? new ArrayList<Map<String, Object>>() : u.cashes, r);
		} else if ("myBankList.do".equals(name)) {
			return m("result", u == null ? new ArrayList<Object>() : u.cards);
		} else if ("addBank.do".equals(name)) {
			if (u == null)
				return m("success", false, "id", -1, "bankPic", "用户不存在");
			Map<String, Object> card = find(u.cards, "cardNum", r.s("bankIdNum"));
			if (card != null)
				return m("success", true, "isAdd", false, "id", card.get("id"), "bankPic", card.get("bankPic"));
			Map<String, Object> bank = find(rows("banks"), "id", r.i("bankTypeId"));
			if (bank == null)
				bank = find(rows("banks"), "fullName", r.s("bankName"));
			card = m("id", ++seq, "bankTypeId", r.i("bankTypeId"), "bankName", r.s("bankName"), "cardNum",
					r.s("bankIdNum"), "bankBrance", r.s("bankBrance"), "pId", r.i("pId"), "cId", r.i("cId"), "userName",
					r.s("userName"), "idNum", r.s("idNum"), "status", 0, "bankPic", bank == null ? "" : bank.get("pic"),
					"idCardx", r.s("idCardx"), "idCardy", r.s("idCardy"));
			u.cards.add(card);
			u.info.putAll(m("bankId", card.get("id"), "bankIdNum", r.s("bankIdNum"), "bankName", r.s("bankName"),
					"bankUserName", r.s("userName"), "bankPic", card.get("bankPic"), "bankStatus", 0));
			return m("success", true, "isAdd", true, "id", card.get("id"), "bankPic", card.get("bankPic"));
		} else if ("LoadAutodRivingLicensePic.do".equals(name) || "loadAutoTaxCertificatePhoto.do".equals(name)
				|| "uploadWXArticleHeadImage.do".equals(name)) {
			return m("success", r.s("idCardx").length() > 0, "bankPic", r.s("idCardx"));
		}
		return null;
	}

	// ------------------------------------------------------------ 抽奖

	private Object lottey(String name, Req r) {
		User u = byId(r.i("userId"));
		Map<String, Object> lot = find(rows("lotteries"), "id", r.i("lotteyId"));
		if ("returnKDLotterPicPath.do".equals(name)) {
			return m("pic", find(rows("lotteries"), "id", 4).get("pic"), "time",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7 * 86400000L)));
		}
		if (u == null)
			return "";
		if ("lotteyLog.do".equals(name))
			return m("result", u.lots);
		if ("change.do".equals(name)) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			int total = 0;
			for (Map<String, Object> l : rows("lotteries"))
				if (chances(u, l) > 0) {
					items.add(m("id", l.get("id"), "name", l.get("name"), "num", chances(u, l), "pic", l.get("pic")));
					total += chances(u, l);
				}
			return m("changeList", items, "user", u.info, "lotteyNum", total);
		}
		if (lot == null)
			return "";
		List<Map<String, Object>> done = new ArrayList<Map<String, Object>>();
		Map<String, Object> won = null;
		for (Map<String, Object> x : u.lots)
			if (num(x.get("type")) == id(lot)) {
				done.add(x);
				if (num(x.get("win")) == 1)
					won = x;
			}
		if ("initLotteyType.do".equals(name)) {
			return m("id", lot.get("id"), "name", lot.get("name"), "pic", lot.get("pic"), "chanNum", chances(u, lot),
					"lotteyNum", done.size(), "user", u.info);
		} else if ("setYiWaiChance.do".equals(name)) {
			// 没抽过的给一次机会；机会用完时告诉已抽中的奖品
			if (chances(u, lot) == 0 && done.isEmpty())
				u.chances.put(id(lot), 1);
			if (chances(u, lot) > 0)
				return m("canLottey", true);
			return m("canLottey", false, "content", (won != null ? won : done.get(done.size() - 1)).get("content"));
		} else if ("lottey.do".equals(name)) {
			int left = chances(u, lot);
			if (left <= 0)
				return m("lotConfId", 0, "isLottey", false, "title", "提示", "content", "", "msg", "您当前没有抽奖机会",
						"roter", 0, "chanNum", 0);
			u.chances.put(id(lot), --left);
			List<Map<String, Object>> prizes = rows("prizes");
			Map<String, Object> prize = prizes.get(random.nextInt(prizes.size()));
			u.lots.add(m("type", id(lot), "name", lot.get("name"), "lotConfId", prize.get("lotConfId"), "content",
					prize.get("content"), "praisename", prize.get("content"), "win", prize.get("win"), "createDate", now()));
			if (num(prize.get("money")) > 0)
				award(u, 8, "lottey", num(prize.get("money")));
			return m("lotConfId", prize.get("lotConfId"), "content", prize.get("content"), "isLottey",
					num(prize.get("win")) == 1, "title", prize.get("title"), "roter", prize.get("roter"), "msg",
					prize.get("msg"), "chanNum", left);
		} else if ("sendLotteyMsg.do".equals(name)) {
			Map<String, Object> prize = find(rows("prizes"), "lotConfId", r.i("lotConfId"));
			if (prize != null)
				message(u, lot.get("name").toString(), "恭喜您在" + lot.get("name") + "中抽中" + prize.get("content"));
			return m("success", prize != null);
		}
		return null;
	}

	private int chances(User u, Map<String, Object> lot) {
		Integer n = u.chances.get(id(lot));
		return n == null ? (int) num(lot.get("chanNum")) : n;
	}

	// ------------------------------------------------------------ 消息

	private Object msg(String name, Req r) {
		User u = bySmack(r.s("fromSmarkId"));
		if ("getDtMsg.do".equals(name)) {
			if (byId(r.i("userId")) != null)
				u = byId(r.i("userId"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			if (u != null)
				for (Map<String, Object> x : u.msgs)
					if (num(x.get("status")) == 0 && x.get("toSmarkId").equals(u.info.get("smackId"))) {
						rows.add(new LinkedHashMap<String, Object>(x));
						x.put("status", 1);
					}
			return page(rows, r);
		} else if ("list.do".equals(name)) {
			return page(u == null ? new ArrayList<Map<String, Object>>() : u.msgs, r);
		} else if ("addMsg.do".equals(name)) {
			if (u == null)
				return "";
			Map<String, Object> x = m("id", ++seq);
			for (String k : new String[] { "fromSmarkId", "fromUserName", "toSmarkId", "toUserName", "sentTime",
					"content", "link", "pic", "title", "onlyId", "isVolice", "volicePath" })
				x.put(k, r.s(k));
			for (String k : new String[] { "fromUserId", "toUserId", "fromStatus", "isAritent", "type", "direct" })
				x.put(k, r.i(k));
			x.put("msgType", "true".equals(r.s("msgType")));
			x.put("status", 1);
			u.msgs.add(x);
			User to = bySmack(r.s("toSmarkId"));
			if (to != null && to != u) {
				Map<String, Object> y = new LinkedHashMap<String, Object>(x);
				y.put("status", 0);
				to.msgs.add(y);
			}
			return x;
		} else if ("readMsg.do".equals(name)) {
			int n = 0;
			for (User x : users)
				for (Map<String, Object> y : x.msgs)
					if (y.get("onlyId").equals(r.s("onlyId")) && y.get("fromSmarkId").equals(r.s("fromSmarkId"))
							&& num(y.get("status")) == 0) {
						y.put("status", 1);
						n++;
					}
			return m("success", true, "count", n);
		}
		return null;
	}

	// ------------------------------------------------------------ 支付

	private Object pay(String name, Req r) throws Exception {
		Map<String, Object> o = orders.get(r.i("orderId"));
		if ("getAlipayByOrderId.do".equals(name)) {
			if (o == null || num(o.get("orderStatus")) == 4)
				return m("code", "0001", "msg", "订单不存在或已取消");
			return m("code", "0000", "orderId", String.valueOf(o.get("oid")), "out_trade_no", o.get("orderIdNum"),
					"subject", o.get("name"), "total_fee", String.format(Locale.ROOT, "%.2f", num(o.get("payMoney"))), "call_back_url",
					"http://" + r.host + "/proinfo/findOrder.do?oid=" + o.get("oid"), "notify_url",
					"http://" + r.host + "/api/handler/alipayAppHandler.do");
		} else if ("sign.do".equals(name)) {
			if (o == null)
				return m("status", "0001");
			if (num(o.get("payMoney")) > num(data.get("payLimit")))
				return m("status", "0010");
			if (rsa == null) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				rsa = g.generateKeyPair();
			}
			Signature sign = Signature.getInstance("SHA1withRSA");
			sign.initSign(rsa.getPrivate());
			sign.update(r.s("signTxt").getBytes("UTF-8"));
			return m("status", "0000", "publics", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()),
					"errors", Base64.getEncoder().encodeToString(sign.sign()), "url", r.p.get("signTxt"));
		}
		return null;
	}

	// ------------------------------------------------------------ 请求解析

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.path = ex.getRequestURI().getPath();
		r.host = ex.getRequestHeaders().getFirst("Host");
		form(r, ex.getRequestURI().getRawQuery(), "GBK");
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
			multipart(r, body, ct);
		else
			form(r, new String(body, "ISO-8859-1"), charset(ct));
		return r;
	}

	private static void form(Req r, String text, String charset) throws IOException {
		if (text == null || text.length() == 0)
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				r.p.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}

	private static String charset(String contentType) {
		Matcher m = Pattern.compile("(?i)charset=\"?([\\w-]+)").matcher(contentType == null ? "" : contentType);
		return m.find() ? m.group(1) : "GBK";
	}

	/** multipart/form-data：文本段按其 charset（默认 GBK），文件段记下名字和大小 */
	private void multipart(Req r, byte[] body, String ct) throws IOException {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find())
			return;
		byte[] delim = ("--" + bm.group(1)).getBytes("ISO-8859-1");
		byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2, next = indexOf(body, delim, start), head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(body, start, head - start, "ISO-8859-1");
			int from = head + 4, len = next - 2 - from;
			Matcher n = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
			Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
			if (n.find()) {
				if (f.find()) {
					String stored = "person/us/" + (++seq) + "_" + f.group(1);
					// 存下文件，在返回的路径上提供
					File saved = File.createTempFile("upload", f.group(1));
					saved.deleteOnExit();
					java.nio.file.Files.write(saved.toPath(), Arrays.copyOfRange(body, from, from + len));
					files.put("/" + stored, saved);
					uploads.add(m("path", r.path, "field", n.group(1), "fileName", f.group(1), "size", len, "stored", stored));
					r.p.put(n.group(1), stored);
				} else {
					r.p.put(n.group(1), new String(body, from, len, charset(headers)));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------ 小工具

	/** JSON：去掉以 _ 开头的内部键，非 ASCII 字符写成 \\uXXXX */
	private String json(Object o) {
		String s = gson.toJson(clean(o));
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x80)
				b.append(c);
			else
				b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
		}
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static Object clean(Object o) {
		if (o instanceof Map) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
				if (!e.getKey().startsWith("_"))
					out.put(e.getKey(), clean(e.getValue()));
			return out;
		}
		if (o instanceof List) {
			List<Object> out = new ArrayList<Object>();
			for (Object x : (List<Object>) o)
				out.add(clean(x));
			return out;
		}
		return o;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	static List<Object> list(Object x) {
		List<Object> l = new ArrayList<Object>();
		l.add(x);
		return l;
	}

	/** {"param":[param],"result":[...]} */
	private static Map<String, Object> env(Map<String, Object> param, List<?> result) {
		return m("param", list(param), "result", result == null ? new ArrayList<Object>() : result);
	}

	/** 分页：offset 为从 0 开始的页号，param 里给 total 和每页条数 maxPage */
	private static Map<String, Object> page(List<Map<String, Object>> rows, Req r) {
		int from = Math.min(Math.max(r.i("offset"), 0) * PAGE, rows.size());
		return env(m("total", rows.size(), "maxPage", PAGE),
				new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(from + PAGE, rows.size()))));
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> rows(String key) {
		return (List<Map<String, Object>>) data.get(key);
	}

	private static List<Map<String, Object>> where(List<Map<String, Object>> rows, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : rows)
			if (String.valueOf(x.get(key)).equals(String.valueOf(value)))
				out.add(x);
		return out;
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
		List<Map<String, Object>> found = where(rows, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** 只改请求里带了值的字段，数值字段按数值存 */
	private static void copy(Map<String, Object> info, Req r, String... keys) {
		for (String k : keys)
			if (r.s(k).length() > 0)
				info.put(k, info.get(k) instanceof Integer ? (Object) r.i(k) : r.s(k));
	}

	private static double num(Object o) {
		try {
			return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int id(Map<String, Object> row) {
		return (int) num(row.get("id"));
	}

	private static int id(User u) {
		return id(u.info);
	}

	private static int status(User u) {
		return (int) num(u.info.get("status"));
	}

	private User byId(int id) {
		return id > 0 && id <= users.size() ? users.get(id - 1) : null;
	}

	private User byMobile(String mobile) {
		for (User u : users)
			if (u.info.get("mobile").equals(mobile))
				return u;
		return null;
	}

	private User bySmack(String smackId) {
		for (User u : users)
			if (u.info.get("smackId").equals(smackId))
				return u;
		return null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				b.append(String.format(Locale.ROOT, "%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
