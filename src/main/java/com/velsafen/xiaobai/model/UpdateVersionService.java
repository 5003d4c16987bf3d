/*
 * Checks a version endpoint for a newer build of the running app and, when one exists, posts a
 * notification and a confirm prompt, then downloads the package and hands it to the system
 * installer. checkUpdate fills the request parameters with package name, platform and version, may
 * log the stored user in again through a second post model, and starts the inherited request.
 * callPost keeps the raw reply in jsonstr, and callBack uses isUpdate to parse it into pv and
 * downloadUrl. Choosing to update calls showDownloadDialog, which runs DownloadFilesTask; its
 * onPostExecute calls installAPK, which checks the file against pv and the installed app before
 * launching the install.
 */
package com.velsafen.xiaobai.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.util.CommonTools;
import com.android.framework.util.DigestUtil;
import com.android.framework.util.HttpData;
import com.android.framework.util.HttpUtil;
import com.android.framework.util.LogUtil;
import com.android.framework.util.ToolUtil;
import com.android.framework.util.WArrayList;
import com.google.gson.Gson;
import com.velsafen.xiaobai.ui.XiaoBaiActivity;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.db.UserDBServer;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.ApkParam;
import com.velsafen.xiaobai.param.LoginParam;
import com.velsafen.xiaobai.param.UserBaseListParam;
import com.velsafen.xiaobai.param.UserBaseParam;
import com.velsafen.xiaobai.param.UserListParam;
import com.velsafen.xiaobai.util.XiaoBao;
import com.velsafen.xiaobai.widget.ConfrimDialog;
import com.velsafen.xiaobai.widget.ConfrimWidget;
import com.velsafen.xiaobai.widget.DownloadWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 检测版本更新
 */
public class UpdateVersionService extends POSTModelService implements OnAsynchDataListener, ConfrimWidget.ConfrimListener {
	/**
	 * Shared by all instances and true until the first checkUpdate call, so the user login step
	 * runs only on the second and later checks in the same process.
	 */
	static boolean isFrist = true;
	private Gson gson = new Gson();
	/**
	 * Set only by the two-argument constructor; when true, isUpdate shows a toast with the server
	 * version name if no newer build exists.
	 */
	private boolean isShowTip = false;
	/**
	 * Copied from the checkUpdate argument; decides whether a failed version request shows the
	 * network-error toast.
	 */
	private boolean isShowError = false;
	private int progress;
	/**
	 * Built in isUpdate as Constants.staticUrl plus the server's app path; the download task reads
	 * it, so isUpdate must have run before any download starts.
	 */
	private String downloadUrl;
	private Context context;

	/**
	 * Set by fileWrite to Constants.wxbFile; installAPK reads it to find the saved package.
	 */
	private String fileSavePath;

	private DownloadWidget downloadWidget;
	/**
	 * Only one download task is kept; downloadApk stops the previous one before starting another.
	 */
	private DownloadFilesTask downTask;

	private UserDBServer db;
	/**
	 * User status saved before the login request; onSuccess compares the reloaded status against
	 * it to decide whether to broadcast.
	 */
	private int currentUserStatus;
	private ConfrimDialog dialog;

	private QueryPostModel loginService;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	/**
	 * One fixed id is used for posting and for every cancel, so a new notify replaces the earlier
	 * update notification instead of adding another.
	 */
	int notineId = 100000000;
	private Handler mhaner = new Handler();

	private Runnable playRun = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Points the request at the version.do endpoint with a fresh parameter map; this constructor
	 * leaves isShowTip false, so an up-to-date result stays silent.
	 */
	public UpdateVersionService(Context context) {
		super(null, context, Constants.appUrl + "/app/home/version.do");
		LogUtil.Log("init update");
		this.context = context;
		db = new UserDBServer(context);
		this.paramMap = new HashMap<String, Object>();
		updateNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
	}

	/**
	 * Same setup as the other constructor, except isShow decides whether an up-to-date result is
	 * reported with a toast.
	 */
	public UpdateVersionService(Context context, boolean isShow) {
		super(null, context, Constants.appUrl + "/app/home/version.do");
		this.paramMap = new HashMap<String, Object>();
		db = new UserDBServer(context);
		isShowTip = isShow;
		this.context = context;
		updateNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
	}

	/**
	 * Sends the post synchronously with the parameters checkUpdate put in paramMap and keeps the
	 * raw reply in jsonstr for isUpdate. Success only means a non-blank body came back; any
	 * exception leaves it false. The result passed on is the inherited result field, not a parse
	 * of the reply.
	 */
	@Override
	public HttpData callPost() {
		// 操作是否成功
		boolean success = false;
		// 封装请求结果类
		HttpData httpData = new HttpData();
		try {
			jsonstr = HttpUtil.sendPost(context, url, paramMap, false);
			LogUtil.Log("init update");
			LogUtil.Log(jsonstr);
			if (!CommonTools.isNullOrBlank(jsonstr)) {
				success = true;
			}
		} catch (Exception e) {
		}
		// 设置操作是否成功的标志
		httpData.setSuccess(success);
		// 设置操作返回的实体类
		WArrayList result = UpdateVersionService.this.result;
		httpData.setResult(result);

		return httpData;
	}

	protected void playVolice() {
		mhaner.removeCallbacks(playRun);
		mhaner.postDelayed(playRun, 500);
	}

	/**
	 * Package-info lookups sit in try blocks, so a failure just leaves versionCode or versionName
	 * out of the map. Example: on the first call in a process isFrist is true and only the version
	 * request runs; on a later call with a stored user, a login post with the stored mobile and
	 * password also starts, and its reply arrives in onSuccess.
	 */
	public void checkUpdate(boolean isshowError) {
		isShowError = isshowError;
		this.paramMap.put("packName", context.getPackageName());
		try {
			this.paramMap.put("ios", "android");
			this.paramMap.put("versionCode", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
			this.paramMap.put("versionName", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		// 检测用户状态
		if (!isFrist) {
			if (Constants.user != null) {
				currentUserStatus = Constants.user.getStatus();
				LoginParam logparam = new LoginParam();
				logparam.setMobile(Constants.user.getMobile());
				logparam.setPassword(Constants.user.getPassword());
				try {
					logparam.setVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
					logparam.setVersionName(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
				} catch (Exception e) {
				}
				LogUtil.Log("login post");
				loginService = new QueryPostModel(this, context, Constants.appUrl + "/app/user/login.do",
						CommonTools.setFiledMap(logparam), false);
				loginService.start(new UserListParam());
			}
		}
		// Cleared after the first check so every later call includes the login step.
		isFrist = false;
		this.start();
	}

	/**
	 * A newer server build leads to the notification and prompt; otherwise, or when the request
	 * failed, any earlier update notification is cancelled.
	 */
	@Override
	public void callBack(HttpData httpData) {
		LogUtil.Log("call back:");
		if (httpData.isSuccess() ) {
			LogUtil.Log("is Update:" + httpData.isSuccess());
			if (isUpdate())
				showUpdateVersionDialog();
			else {
				updateNotificationManager.cancel(notineId);
			}
		} else {
			if (isShowError)
				Toast.makeText(context, "网络异常，无法更新，请核实！", 0).show();
			updateNotificationManager.cancel(notineId);
		}
	}

	/**
	 * Posts the notification first, then shows the confirm prompt only while the app is in the
	 * foreground and none of the download widget, confirm widget or MainActivity is on top. The
	 * prompt text is the server's fix notes when present, otherwise a generic new-version line;
	 * its buttons call back into onLeftListener and onRightListener.
	 */
	private void showUpdateVersionDialog() {
		setNotificationUpdate();
        // strs is shared with setNotificationUpdate, which filled it just before this, so it is
        // cleared again before reuse.
        strs.setLength(0);
         LogUtil.Log("isBack:"+XiaoBao.isAppOnForeground(context));
         LogUtil.Log("top:"+getTopActivity(context));
        if(XiaoBao.isAppOnForeground(context)){
            if(CommonTools.isNullOrBlank(pv.getFixBug()))
            {
                if(!ToolUtil.isTopActivy("com.velsafen.xiaobai.widget.DownloadWidget",context)
                        &&!ToolUtil.isTopActivy("com.velsafen.xiaobai.widget.ConfrimWidget",context)&&!ToolUtil.isTopActivy("com.velsafen.xiaobai.MainActivity",context)){
                    LogUtil.Log("show:");
                    XiaoBao.showConfrim(context, "版本特性", "以后更新",
                            "马上更新", "检测到新版本,请及时更新！",this);
                }
            }
            else{
                try
                {
                    strs.append(pv.getFixBug());
                }
                catch (Exception e) {
                }
                if(!ToolUtil.isTopActivy("com.velsafen.xiaobai.widget.DownloadWidget",context)
                        &&!ToolUtil.isTopActivy("com.velsafen.xiaobai.widget.ConfrimWidget",context)&&!ToolUtil.isTopActivy("com.velsafen.xiaobai.MainActivity",context)){
                    LogUtil.Log("show:");
                    XiaoBao.showConfrim(context, "版本特性", "以后更新",
                            "马上更新", strs.toString(),this);
                }
            }
        }
	}

    /**
     * Returns the top activity of the most recent task as a component string; here it is used only
     * for logging.
     */
    public String getTopActivity(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if (runningTaskInfos != null) {
            return (runningTaskInfos.get(0).topActivity).toString();
        } else  {
            return null;
        }
    }

    /**
     * Shared buffer for the fix notes; each method that uses it clears it before appending.
     */
    StringBuffer strs =new StringBuffer();
	@SuppressLint("NewApi")
	private void setNotificationUpdate() {
        strs.setLength(0);
		updateNotificationManager.cancel(notineId);
		updateIntent = new Intent(context,XiaoBaiActivity.class);
		updateIntent.putExtra("isAutoUpdate", true);
		updatePendingIntent = PendingIntent.getActivity(context, 0, updateIntent, 0);
        String msg;
        if(CommonTools.isNullOrBlank(pv.getFixBug()))
    {
    msg = "检测到新版本,请及时升级！";
}
else{
    try
    {
        strs.append(pv.getFixBug());
    }
    catch (Exception e) {
    }
    msg = strs.toString();
}
		// These legacy fields feed recoverBuilder on API 24 and up; the older branch sets the same
		// values through the builder.
		updateNotification.icon = R.drawable.icon;
		updateNotification.tickerText = "应用更新";
		updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateNotification.contentIntent = updatePendingIntent;
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			updateNotification = Notification.Builder.recoverBuilder(context, updateNotification).setContentTitle(context.getString(R.string.app_name)).setContentText(msg).setContentIntent(updatePendingIntent).build();
		} else {
			updateNotification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker("应用更新").setAutoCancel(true).setContentTitle(context.getString(R.string.app_name)).setContentText(msg).setContentIntent(updatePendingIntent).getNotification();
		}
        if (XiaoBao.getAndroidSDKVersion() > 15&&!CommonTools.isNullOrBlank(pv.getFixBug()))
        {
            try {
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
                contentView.setTextViewText(R.id.notificationTitle, "应用更新");
                contentView.setTextViewText(R.id.notificationPercent, msg);
                updateNotification.bigContentView = contentView;
            } catch (Exception e) {
            }
        }
		updateNotificationManager.notify(notineId, updateNotification);
		playVolice();
	}

	/**
	 * Refuses to download without mounted external storage, since the file is written under
	 * Constants.wxbFile. Otherwise it closes any open widget, shows a new progress widget on
	 * Constants.xiaoBaiActivity and starts the download.
	 */
	protected void showDownloadDialog() {
		if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SDCard卡不存在，无法更新最新程序！", 0).show();
			return;
		}
		dissDownLoadWidget();
		XiaoBao.downloadLister = downLinglistener;
		downloadWidget = new DownloadWidget(Constants.xiaoBaiActivity, null,
				"", null,  "当前进度：0");
		downloadWidget.setListener(downLinglistener);
		downloadWidget.show();
		downloadApk();
	}

	/**
	 * An existing task is cancelled and its output stream closed before the new task starts, so
	 * the old task stops writing to the file the new one reuses.
	 */
	private void downloadApk() {
		if (downTask != null) {
			downTask.setStop();
			try {
				 downloadWidget.setProcess("当前进度：0",  0);
			} catch (Exception e) {
			}
		}
		downTask = new DownloadFilesTask();
		downTask.execute();
	}

	// 判断客户端版本是否有更新
	public boolean isUpdate() {
		// Parses jsonstr into pv and sets downloadUrl; showUpdateVersionDialog,
		// setNotificationUpdate and installAPK read these later. Example: installed versionCode 12
		// and server version 13 return true; server version 12 returns false, with a toast only if
		// isShowTip is set. A parse error is logged and gives false.
		int versionCode = getVersionCode(context);
		try {
			// 从网络上获取版本号信息
			if (!CommonTools.isNullOrBlank(jsonstr)) {
				pv = gson.fromJson(jsonstr, ApkParam.class);
				if (pv != null) {
					int serverCode = pv.getVersion();// 返回json数据中的最新版本号
					downloadUrl = Constants.staticUrl + pv.getAppUrl();// 返回json数据中的下载链接
					LogUtil.Log("serverVersio:" + serverCode);
					// 版本判断
					if (serverCode > versionCode) {
						return true;
					}else if(serverCode <= versionCode){
						if(isShowTip)
							Toast.makeText(context, "已经是最新版本:"+pv.getVersionName(), 0).show();
					}

				}
			}
		} catch (Exception e) {
			LogUtil.Log(e.getMessage() + "");
		}
		return false;
	}

	/**
	 * Last parsed version reply; null until isUpdate parses a non-blank body.
	 */
	ApkParam pv;

	// 获取客户端版本号
	private int getVersionCode(Context ctx) {
		// Stays 0 if the package lookup fails, so any positive server version then counts as
		// newer.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// 安装APK
	private void installAPK() {
		// Installs only when the saved file's MD5 in lower case equals the server's md5 and its
		// package name and signatures match the installed app; otherwise it closes the widget and
		// offers to download again. If the file is absent, nothing happens.
		File apkfile = new File(fileSavePath, "wxb_down.apk");
		if (apkfile.exists()) {
			String md5 = DigestUtil.Md5(apkfile.getAbsolutePath());
			LogUtil.Log("md5=" + md5 + "  " + pv.getMd5());
			if (md5.toLowerCase().equals(pv.getMd5()) && hasInstalledAppSignatures(apkfile)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The new-task flag is required because context need not be an activity when
				// starting the system installer.
				i.setDataAndType(Uri.parse("file://" + apkfile.getPath()), "application/vnd.android.package-archive");
				context.startActivity(i);
				updateNotificationManager.cancel(notineId);
				dissDownLoadWidget();

			} else {
				dissDownLoadWidget();
				dialog = new ConfrimDialog(context, context.getString(R.string.app_name), "取消", "重新更新",
						"下载的文件已经受损了，无法安装，\n是否重新升级！");
				dialog.addListener(new ConfrimDialog.ConfrimListener() {

					@Override
					public void onRightListener(View v) {
						dialog.dismiss();
						dialog = null;
						showDownloadDialog();
					}

					@Override
					public void onLeftListener(View v) {
						dialog.dismiss();
						dialog = null;
					}
				});
				dialog.show();
			}
		}
	}

	// 校验安装包与当前应用的包名及签名一致
	private boolean hasInstalledAppSignatures(File apkfile) {
		// Reads the archive's signatures without installing it and requires the same package name
		// and an equal signature array to the installed app; missing signatures or any lookup
		// exception give false.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Resets the progress text before dismissing and nulls the field, so repeated calls do
	 * nothing.
	 */
	private void dissDownLoadWidget() {
		if (downloadWidget != null) {
			try {
				downloadWidget.setProcess("当前进度：0", 0);
			} catch (Exception e) {
			}
			downloadWidget.dismiss();
			downloadWidget = null;
		}
	}

	public void uninstallAPK() {
		Uri packageURI = Uri.parse("package:com.example.updateversion");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);

	}

	// inner class
	private interface OnProgressUpdateListener {
		void onProgressUpdate(int progress);
	}

	/**
	 * Runs with no execute arguments; its Boolean result tells onPostExecute whether the whole
	 * stream was written without an exception.
	 */
	private class DownloadFilesTask extends AsyncTask<ArrayList<HashMap<String, Object>>, Integer, Boolean> {
		public DownloadFilesTask() {
		}

		private HttpClient httpClient;

		/** 下载长度 */
		protected long length;

		/**
		 * 正在下载的文件index
		 */
		protected int index = 0;

		/**
		 * 文件总数
		 */
		protected int size;

		/**
		 * 当前文件下载完成个数
		 */
		protected int currentIndex = 0;

		/**
		 * 错误信息
		 */
		protected String errorMessage = "";
		/**
		 * 是否继续下载
		 */
		protected boolean isDown = true;

		/**
		 * Kept as a field so setStop can close the stream while a download is still writing.
		 */
		FileOutputStream fileOutputStream = null;

		/**
		 * Turns the running byte total into a percentage of length, computed in float and then
		 * truncated. Example: 51200 of 204800 bytes gives 25.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			int current = values[0];

			int pref = (int) (100 * ((float) current / length));
			try {
				if (downloadWidget != null)
                    downloadWidget.setProcess("当前下载进度：" + pref + "%", pref);
			} catch (Exception e) {
			}
		}

		/**
		 * cancel(false) marks the task cancelled without interrupting its thread; closing the
		 * stream ends its writing.
		 */
		public void setStop() {
			this.cancel(false);
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
					fileOutputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Any exception, including reading the null stream returned for a non-200 reply, makes the
		 * result false, which onPostExecute turns into the retry dialog.
		 */
		protected Boolean doInBackground(ArrayList<HashMap<String, Object>>... params) {
			try {
				InputStream is = requestInputStream(downloadUrl);
				fileWrite(is, new OnProgressUpdateListener() {
					@Override
					public void onProgressUpdate(int progress1) {
						publishProgress(progress1);
					}
				});
			} catch (Exception e) {

				return false;
			}
			return true;

		}

		/**
		 * Runs instead of onPostExecute once the task has been cancelled, so no install or retry
		 * dialog follows; it only resets the widget progress.
		 */
		@Override
		protected void onCancelled() {
			isDown = false;
			super.onCancelled();
			try {
				downloadWidget.setProcess("当前进度：0", 0);
			} catch (Exception e) {
			}
		}

		protected void onPreExecute() {
			try {
				 downloadWidget.setProcess("当前进度：0", 0);
			} catch (Exception e) {
			}
		}

		/**
		 * On success sets progress to 100, then verifies and installs; on failure closes the
		 * widget and offers a retry that restarts the whole download flow, storage check included.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {

				if (result) {
					try {
						 downloadWidget.setProcess("下载完毕，正在处理中" , 100);
					} catch (Exception e) {
					}
					installAPK();
				} else {
					dissDownLoadWidget();
					dialog = new ConfrimDialog(context, context.getString(R.string.app_name), "取消", "重新更新",
							"下载的文件已经受损了，无法安装，\n是否重新升级！");
					dialog.addListener(new ConfrimDialog.ConfrimListener() {

						@Override
						public void onRightListener(View v) {
							dialog.dismiss();
							dialog = null;
							showDownloadDialog();
						}

						@Override
						public void onLeftListener(View v) {
							dialog.dismiss();
							dialog = null;
						}
					});
					dialog.show();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Creates the target folder if needed, then copies the stream in 1 KB chunks to
		 * wxb_down.apk, reporting the running byte total after each chunk; the loop ends at end of
		 * stream or when isDown is false.
		 */
		private void fileWrite(InputStream is, OnProgressUpdateListener progressUpdateListener)
				throws IOException {
			File dir = new File(Constants.wxbFile);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			fileSavePath = Constants.wxbFile;

			File file = new File(fileSavePath);
			// 如果目录不存在，那么创建这个目录
			if (!file.exists()) {
				file.mkdir();
			}
			File fis = new File(fileSavePath, "wxb_down.apk");
			if (fis.exists()) {
				fis.deleteOnExit();
			}
			// Opening the stream truncates any earlier file of the same name, so a previous
			// download is overwritten.
			fileOutputStream = new FileOutputStream(fis);
			byte[] buffer = new byte[1024];
			int offset = 0;
			int progress = 0;
			while (isDown && (offset = is.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, offset);
				progress += offset;
				if (progressUpdateListener != null)
					progressUpdateListener.onProgressUpdate(progress);
			}
			fileOutputStream.close();
			fileOutputStream = null;
			is.close();
			currentIndex++;
		}

		/**
		 * Sends a GET with 30 second connect and read timeouts. Only a 200 reply yields a stream
		 * and sets length from the entity; any other status returns null with length 0.
		 */
		private InputStream requestInputStream(String fileUri) throws ClientProtocolException, IOException {
			InputStream in = null;
			HttpGet localHttpGet = new HttpGet(fileUri);
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeout = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse localHttpResponse = httpClient.execute(localHttpGet);
			length = 0;
			if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = localHttpResponse.getEntity();
				in = entity.getContent();
				length = entity.getContentLength();
			}
			return in;
		}

	}

	private DownloadWidget.DownLoadListener downlistener = new DownloadWidget.DownLoadListener() {

		@Override
		public void onRightListener(View v) {
			dissDownLoadWidget();
		}

		@Override
		public void onLeftListener(View v) {
			dissDownLoadWidget();
		}

		@Override
		public void onCompleteListener(View v) {
			dissDownLoadWidget();
		}
	};

	private DownloadWidget.DownLoadListener downLinglistener = new DownloadWidget.DownLoadListener() {

		@Override
		public void onRightListener(View v) {
		}

		@Override
		public void onLeftListener(View v) {
		}

		@Override
		public void onCompleteListener(View v) {
		}
	};

	/**
	 * Restarts the download directly, with no storage check and no new progress widget.
	 */
	public void downloadLatestApk() {
		downloadApk();
	}

	@Override
	public void onFail() {

	}

	/**
	 * Handles the login reply and returns early unless the reply, its success and pwd flags and
	 * the user list are present and the first user is not null. It then stores that user, reloads
	 * it as Constants.user, and sends the login broadcast only when the status differs from the
	 * one saved before the request.
	 */
	@Override
	public void onSuccess(Object data) {
		UserListParam params = ((UserListParam) data);
		if (params == null)
			return;
		UserBaseListParam param = params.getParam();
		if (!param.isSuccess()||!param.isPwd())
			return;
		LogUtil.Log("auto checklogin success");
		if (param.getUser() == null)
			return;
		UserBaseParam user = param.getUser().get(0);
		if (user == null) {

			return;
		}
		Constants.userId = user.getId();
		db.addUserInfo(user);
		Constants.user = db.loadUserInfo();
		if (Constants.user.getStatus() != currentUserStatus)
			context.sendBroadcast(new Intent("com.velsafen.xiaobai.login"));
		currentUserStatus = Constants.user.getStatus();
	}

	@Override
	public void onLeftListener(View v) {  //取消
        XiaoBao.dissConfirm();
	}

	@Override
	public void onRightListener(View v) {  //确定
       XiaoBao.dissConfirm();
       showDownloadDialog();
	}
}
