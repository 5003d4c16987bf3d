/*
 * Gathers the app's process-wide settings and shared state as static members: server base
 * addresses, relative request paths, small lookup arrays for period and age units, and mutable
 * fields that screens use to hand objects to each other. The static block at the end runs once,
 * when the class is first loaded and after every field initializer above it. In debug mode it
 * swaps in other server addresses and calls checkFile to create the local storage folders. Outside
 * debug mode wxbFile and wxbPicFile stay null until something calls checkFile.
 */
package com.velsafen.xiaobai.global;

import android.app.Activity;
import android.os.Environment;

import com.android.framework.util.LogUtil;
import com.velsafen.xiaobai.ui.XiaoBaiActivity;
import com.velsafen.xiaobai.bean.OrderInfo;
import com.velsafen.xiaobai.param.ConditParam;
import com.velsafen.xiaobai.param.ProductParam;
import com.velsafen.xiaobai.param.UserParamInfo;
import com.velsafen.xiaobai.ui.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Constants {
    
	public static String sources = "system";

	/**
	 * Starts at 0, and the shown code never updates it.
	 */
	public static long sysTime = 0;//系统时间
	/**是否开启debg模式{true:开启.false:不开启}*/
	public static boolean isDebug = false;
	/**分享地址*/
	public static String webLink = "http://m.demo-insure.example";

	/**应用首地址*/
	public static String appUrl ="http://app.demo-insure.example";

	public static String paysUrl = "http://pay.demo-insure.example/";

	public static String staticUrl = "http://images.demo-insure.example/";
	
	/**帮助文档地址*/
	public final static String urlRegister = "/p/regist_info.html";//注册协议
	public final static String urlTaoBao = "/p/declaration.html"; //淘宝发票
	public final static String urlTiaoKuan = "/p/app/tiaokuan/";//投保条款地址
	/**
	 * Same value as staticUrl, but final, so only staticUrl can be reassigned at runtime.
	 */
	public final static String picUrl = "http://images.demo-insure.example/";
	public final static String promoteUrl = "http://html.demo-insure.example/app/tuiguang.html";

	/**
	 * The debug block leaves these payment addresses alone except aliapy_sign_url, so debug mode
	 * still uses the same payment host for the rest.
	 */
	public static String payUrl="http://pay.demo-insure.example/insurance/pay.jsp";
	/**
	 * Ends in valid=, so the value is appended directly after it.
	 */
	public static String alipay_notify_url="http://pay.demo-insure.example/api/handler/alipayAppHandler.do?valid=";
	public static String aliapy_sign_url = "http://pay.demo-insure.example/alipay/sign.do";
	/**
	 * Ends in orderId=, so the order id goes on the end: id 123 gives ...&orderId=123.
	 */
	public static String cft_pay_url="http://pay.demo-insure.example/api/cft/pay.do?isApp=true&isMobile=true&orderId=";
	public static String alipay_pay_url = "http://pay.demo-insure.example/alipay/aliPayAPP.do?isApp=true&isMobile=true&orderId=";
	public static String alipay_public = "";
	

	/**
	 * The static block replaces it with a LAN address when isDebug is true. vbPort keeps its value
	 * in both modes.
	 */
	public static String vbServer = "comm.demo-insure.example";

	/**
	 * Null until checkFile runs. It then holds the storage path ending in /demoapp/, with a
	 * trailing slash.
	 */
	public static String wxbFile = null;
	
	/**
	 * Null until checkFile runs. It is then wxbFile plus pic, with no trailing slash, so file
	 * names need a separator added.
	 */
	public static String wxbPicFile = null;
	
	public static int vbPort = 5222;
	/**
	 * 登陆id
	 */
	public static int userId = -1;
    /**
     * 自动登陆key
     */
    public static final String autoKey="autoLogin";
    /**
     * init_Search
     */
    public final static String getInitSearch="/app/product/initSearch.do";
    /**
     * 线上只读取联系人信息不保存
     */
    public static final String onlyLinkMan="/app/linkman/onlyLinkMan.do";
    
	 
    
    /**
     * Each path starts with a slash and appUrl has none at its end, so plain concatenation gives a
     * single separator: appUrl + postLogin ends in .example/app/user/login.do.
     */
    public final static String postRegister = "/app/user/getMobileNum.do"; //注册获取手机号

	public final static String postRegisterNewVersion = "/app/user/isMobileNumExists.do"; //新版本注册获取手机号

	public final static String postFirstGetSmsValidNum = "/app/user/firstGetSmsValidNumOrRegister.do"; //新版本获取短信验证码或注册

	public final static String postRegistNum="/app/user/registNum.do";//判断短信验证id是否正确
	
	public final static String postCheckInviteCode ="/app/user/checkInviteCode.do";//校验邀请码是否正确

	public final static String postRegisterFinish = "/app/user/register.do"; //注册

	public  static final String postLogin = "/app/user/login.do"; //登陆
	
	public final static String postAddLoginLog="/app/user/addLoginLog.do";//添加登陆日志

	public final static String postUploadUserPic="/app/user/uploadUserPic.do";//上传用户头像
	
	public final static String postAutoAido="/app/user/addUserAudio.do";//上传用户默认语音 

	public final static String postOdetail="/app/order/detail.do";//订单详情
	public final static String postInitOrder="/app/order/initInsuranced.do";//初始化订单

	public final static String postUpdatePasswd="/app/user/updatePassWord.do"; //重设密码（修改密码）

	public final static String postFindPwd="/app/user/findPwd.do"; //找回密码

	public final static String postUpdateUser="/app/user/updateUser.do"; //修改个人信息

	public final static String postOrder = "/app/order/list.do"; //查询订单信息

	public final static String postInviteInfo = "/app/user/returnInvieMain.do"; //我的推荐

	public final static String postCredentialsType = "/app/home/credentialsType.do"; //获取证件类型

	public final static String  postTown = "/app/home/townList.do"; //通过城市名获取县城

	public final static String postCity = "/app/home/cityList.do"; //通过省份名获取城市

	public final static String postProvince = "/app/home/province.do"; //获取省份

	public final static String postArea= "/app/home/areaList.do";//获取地区列表
	public final static String postApkVersion= "/app/home/version.do";//获取版本信息
	 

	public final static String postBankTypeList = "/app/home/bankList.do"; // 获取银行
	public final static String postFav = "/app/fav/fav.do"; //添加收藏和删除收藏

	public static final int FAV_PRODUCT_TYPE = 0; //收藏类型：产品

	public final static String postInsuranced = "/app/order/insuranced.do"; //确认投保 

	public final static String postHomePic = "/app/home/homePicList.do"; //首页图片列表

	public final static String postProductList = "/app/product/searchlist.do"; //根据条件搜索产品

	public final static String  postFavList = "/app/product/searchfavList.do"; //获取我的收藏

	public final static String postCondition = "/app/product/condition.do";//筛选条件

	public final static String postUpdateInsuranced = "/app/order/updateInsuranced.do";//修改订单

	public final static String postAddLinkMan = "/app/linkman/addLinkMan.do"; //添加常用联系人
	
	public final static String addLinkMan="/app/linkman/addLinkMan2.do"; //添加投保联系人
	
	public final static String postdeletLinkMan="/app/linkman/deleteLinkMan.do"; //删除常用联系人

	public final static String postMyLinkMan = "/app/linkman/linkList.do"; //获取常用联系人列表
	public final static String postMyRecentLinkMan = "/app/linkman/recentLinkList.do"; //获取最近常用联系人列表
	public static final String postOnlyLinkmanByCardIdAndCardType = "/app/linkman/getOnlyByCarIdAndCardType.do";//通过证件号和证件类型获取具体联系人
	public final static String postInSuranceList = "/app/order/insuUserList.do";//获取投保中名单列表

	public final static String postUpdateOrder ="/app/order/updateOrder.do";//修改为申请退款状态


	public final static String postScore="/app/cash/loadScore.do";//获取积分数额
	
	public final static String postEnsplain="/app/product/explain.do";//获取产品保障说明

	public final static String  postTixian="/app/cash/initPrepScore.do"; //初始化提现

	public final static String  postAddTX="/app/cash/cashScore.do"; //添加提现

	public final static String postTiYong="/app/cash/tiyongList.do";//提用列表
	
	public final static String postMsgList="/app/msg/list.do";//消息列表	
	
	public final static String postUnReadMsg="app/msg/loadUnReadMsg.do";//未读消息

	public final static String postAddReceipt="/app/order/updateReceipt.do";//物流信息

	public final static String postSearchReceipt="/app/order/searchReceipt.do";//获取单条物流信息

	public final static String postBankProvince="/app/bank/province.do";//获取银行省份
	
	public final static String postBankCity="/app/bank/cityList.do";//获取银行城市

	public final static String postSetBank="/app/bank/setBank.do";//设置银行

	public final static String postAddBank="/app/bank/addBank.do";//添加银行

	public final static String postMyTXList="/app/cash/myTiyongList.do";//我的提现列表

	public final static String postMyBankList="/app/bank/myBankList.do";//银行列表

	public final static String postInitLottey="/app/lottey/initLotteyType.do";//初始化抽奖
	public final static String postLotter="/app/lottey/lottey.do";//抽奖
	public final static String postLotterList="/app/lottey/lotteyLog.do";//中奖名单


	public final static String postCJZTFORUSERMSG = "/app/msg/getDtMsg.do";//获取首页单条消息

	public final static String postInviteFriendList = "/app/user/returnInvieLoadRelationship.do";//获取关系人的接口
 
	public final static String postInviteAwarddetails = "/app/user/returnDevelopmentAwarddetailsInfo.do";//开发奖励金额

	public final static String postRewardSubsidiary = "/app/user/returnRewardSubsidiary.do"; //你推广获得的奖励

	public final static String  postTotalTX="/app/cash/loadCurrentScore.do"; //提现界面获取积分总数
	
	public final static String postSellProByCbid="/app/cash/querySellProByCbId.do";//购买保险的客户产品


	public final static String postLotteyChane="/app/lottey/change.do";//抽奖兑换

	public final static String postReadMsg="/app/msg/readMsg.do";//已读消息发送
	
	public final static String postAddMsg="/app/msg/addMsg.do";//发送首页消息
	
	public final static String postMsgLottey="/app/lottey/sendLotteyMsg.do";//中奖进行消息发送
	
	public final static String postGetYIWaiChance="/app/lottey/setYiWaiChance.do";

	public final static String postloadAppMainGGInfo="/app/home/loadAppMainGGInfo.do";//获取首页底部更多产品连接

	public final static String postAutoRivingLicensePic="/app/bank/LoadAutodRivingLicensePic.do";//获取驾驶证图片
	
	public final static String postloadAutoTaxCertificatePhoto="/app/bank/loadAutoTaxCertificatePhoto.do";//获取完税证明照片

	public final static String postKDLotterPh="/app/lottey/returnKDLotterPicPath.do";//抽奖照片过期时间以及图片

	public final static String postFirstUserFullSet ="/app/user/firstInstallAppUser.do";//首次安装应用用户

	/** plans 数组的下标 */
	public static final int plans00 = 0;
	public static final int plans01 = 1;
	public static final int plans02 = 2;
	public static final int plans03 = 3;
	public static final int plans04 = 4;
	public static final int plans05 = 5;
	
	/**
	 * Indexed by plans00 to plans05, and neighbouring entries share a unit: plans[plans02] and
	 * plans[plans03] are both 月, and plans[plans05] is 年. Valid indices are 0 to 5.
	 */
	public   static final  String[]
	 plans = new String[]{"天","天","月","月",
			"年","年"
	};
	/**
	 * Ordered from the largest unit to the smallest, the reverse of plans: index 0 is 周岁 and index
	 * 2 is 天.
	 */
	public final static String[] ageType = {"周岁", "月", "天"};
	/**
	 * Has only four entries, so indices 0 to 3 are valid (units[3] is 年). plans04 or plans05 used
	 * here would throw ArrayIndexOutOfBoundsException.
	 */
	public static final String[] units = new String[]{"天", "天", "月", "年"};


	/**
	 * Shared, unsynchronized lists that live as long as the process, so the activities in them
	 * stay referenced until other code removes them.
	 */
	public static List<Activity> insuPlanApp=new ArrayList<Activity>();

	public static List<Activity> productApp=new ArrayList<Activity>(); //保险详情页

	/**
	 * 主界面
	 */
	public static XiaoBaiActivity xiaoBaiActivity;


	/**
	 * Keeps pointing at the same instance until reassigned, even after that screen has finished.
	 */
	public static LoginActivity loginApp;/**用户跳转Login页面*/

	/**
	 * 产品详情页
	 */
	public static ProductParam productItem;

	/**
	 * 订单详情页
	 */
	public static OrderInfo vInfo;

	/**
	 * 用户信息
	 */
	public static UserParamInfo user;

	/**
	 * 联系人唯一性要求
	 */
	public static String userSmarkId;
	/**判断是否保存就联系人信息*/
	public static final String userSmarkIdKey="userSmarkId";//判断是否保存
	/**判断是否保存就联系人信息*/
	public static final String userIdKey="userId";//判断是否保存

	/**
	 * Starts false each time the process starts, because nothing here reads it from storage.
	 */
	public static boolean userSmarkIdIsExitsServer=false;/**是否保存过联系人*/

	/**推荐人*/
	public static String toLinkUser="admin_10000";
	public static String toLinkUserName="示例平台";
	/**
	 * 消息
	 */
	public static HashMap<String,Integer> msgMap=new HashMap<String, Integer>();

	/**
	 * 筛选条件
	 */
	public static ConditParam choiceConditItem;
	/**默认筛选条件的详情*/
	public static HashMap itemMap;
	/**
	 * 筛选条件的list
	 */
	public static HashMap<String,ConditParam> conditiListMap;

	/**上次板块进入意外险详情页面对象*/
	public static Class lastGotoClass=null;

	/**推送客户端id*/
	public static String clientId=null;

	/**
	 * A boxed Boolean, so unboxing it would throw if other code set it to null.
	 */
	public static Boolean first=false;

	/**
	 * Builds both folder paths under external storage and creates whichever folder is missing,
	 * with pic inside demoapp. For a storage root of /storage/emulated/0, wxbFile becomes
	 * /storage/emulated/0/demoapp/ and wxbPicFile becomes /storage/emulated/0/demoapp/pic. Every
	 * exception is swallowed, so after a failure wxbFile may be set while wxbPicFile stays null,
	 * or both may stay null.
	 */
	public static void checkFile() {
		try{
			File cacheDir = Environment.getExternalStorageDirectory();
			// Assigned before the folder is checked, so the field is set even if the folder cannot
			// be created.
			wxbFile = cacheDir.getPath()+"/demoapp/";
			File  dangdangFileB2C = new File(wxbFile);
			// mkdirs also creates missing parent folders. Its result is not checked, so the fields
			// are set whether or not the folders exist.
			if(!dangdangFileB2C.exists())dangdangFileB2C.mkdirs();
			wxbPicFile = wxbFile+"pic";
			// Reuses the same variable for the pic folder, since the first File is no longer
			// needed.
			dangdangFileB2C = new File(wxbPicFile);
			if(!dangdangFileB2C.exists())dangdangFileB2C.mkdirs();
		}catch (Exception ev){
		}
	}
	
	static {
		// Runs only once, at class load, so setting isDebug later does not repeat these overrides.
		// With isDebug false as written, nothing in this block runs.
		if (isDebug) {
			LogUtil.isDebug = true;
			// Only non-final fields can be replaced here, so the final paths and picUrl keep their
			// values in both modes.
			appUrl = "http://www.dev-app.example:7772";
			aliapy_sign_url = "http://api.maker-site.example/alipay/sign.do";
			webLink = "http://test2.demo-insure.example:7772";
			vbServer = "192.168.0.202";
			// This is the only call to checkFile shown, so outside debug mode the storage paths
			// stay null until other code calls it.
			checkFile();
		}
	}
}
