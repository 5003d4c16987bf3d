/*
 * Downloads images over HTTP, saves them to the app's private files or an external directory,
 * reads them back as Drawables, and prunes those files by name or age. Asynchronous loads first
 * check a shared soft-reference cache keyed by URL or by a caller key. On a miss they fetch on a
 * two-thread pool, store the result in that cache, and post the listener callback through a
 * Handler. Failed decodes retry up to three more times, with a per-URL count kept in a shared map.
 * Static download helpers run on a second two-thread pool, so file saving does not queue behind
 * display loads.
 */
package com.android.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 *         本地和网路图片管理
 */
public class HomeSyncImageLoader {
	/**
	 * Retry count per URL, shared by every instance: loadImageFromUrl raises it on each failed
	 * decode and clears it once it reaches three.
	 */
	static ConcurrentHashMap<String, Integer> reconnection = new ConcurrentHashMap<String, Integer>();// 失败重新连接3次
	static ExecutorService executorService = Executors.newFixedThreadPool(2);
	static ExecutorService imageService = Executors.newFixedThreadPool(2);
	/**
	 * Shared by all instances. Soft references let the garbage collector drop drawables under
	 * memory pressure, so a present key may still yield null.
	 */
	public static ConcurrentHashMap<String, SoftReference> imageCache = new ConcurrentHashMap<String, SoftReference>();
	private static Context appContext;
	private Object lock = new Object();
	/**
	 * Passed through to loadImageFromUrl by both loadImageByURL variants.
	 */
	private boolean cacheFile = false;
	/**
	 * 30 × 60 × 1000 = 1,800,000 ms.
	 */
	public static long checkTime = 30 * 60 * 1000;// 30分钟
	
	public HomeSyncImageLoader() {
	}

	public HomeSyncImageLoader(Context context) {
		appContext = context;
	}

	public HomeSyncImageLoader(Context context,boolean cacheFile) {
		appContext = context;
		this.cacheFile = cacheFile;
	}
	
	/**
	 * 清空本地图片引用文件，通常是内部私有文件
	 * 
	 * @param context
	 */
	public static void clearPic(Context context) {
		try {
			File files = context.getFilesDir();

			Calendar calendar = Calendar.getInstance();
			long now = calendar.getTime().getTime();

			if (files.exists()) {
				File[] imgFiles = files.listFiles();
				for (int i = 0; i < imgFiles.length; i++) {
					imgFiles[i].delete();
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 删除私有目录下不在map中的图片
	 * 
	 * @param context
	 */
	public static void clearPic(Context context, HashMap<String, String> map) {
		// Keeps only files whose bare name is a key in map; the value is ignored. Subdirectories
		// are listed too, and a non-empty one cannot be removed by File.delete.
		try {
			File files = context.getFilesDir();

			if (files.exists()) {
				File[] imgFiles = files.listFiles();
				for (int i = 0; i < imgFiles.length; i++) {
					if (map.get(imgFiles[i].getName()) == null) {
						LogUtil.Log(imgFiles[i].getName() + "删除文件");
						imgFiles[i].delete();
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 下载网络图片
	 * 
	 * @param mUrl
	 *            图片路径
	 * @param mFilePath
	 *            图片缓存路径
	 * @param mContext
	 *            上线文
	 * @param isCacheFile
	 *            是否将图片的文件名按url规则命名
	 */
	public static void downloadImage(final String mUrl, final String mFilePath,final String mPath, final Context mContext, final boolean isCacheFile) {
		// mPath becomes fileWrite's imageName, so it picks the sub-path under mFilePath when
		// isCacheFile is false.
		imageService.execute(new Runnable() {			
			@Override
			public void run() {
				fileWrite(mUrl, mContext, mFilePath, mPath, isCacheFile);
			}
		});
	}
	
	/**
	 * 图片文件写操作
	 * @param mUrl
	 * @param context
	 * @param mFilePath 文件磁盘路径
	 * @param imageName 文件名
	 * @param isCacheFile
	 */
	public static void fileWrite(String mUrl, Context context,String mFilePath,String imageName, boolean isCacheFile) {
		FileOutputStream outs = null;
		InputStream in = null;
		File imgFile = null;

		int readlength = 0;// 读取的长度
		int totalsize = 0;
		// A blank mFilePath means private internal storage, which needs no mounted card; with a
		// path and no mounted external storage, nothing is fetched or written.
		if (CommonTools.isNullOrBlank(mFilePath)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(mUrl);

			try {
				HttpResponse httpresponse = httpclient.execute(httpget);
				// A non-200 status or a missing entity writes nothing and raises nothing.
				if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpresponse.getEntity();
					if (entity != null) {
						in = entity.getContent();
						// 文件名统一由url转换而来
						if (CommonTools.isNullOrBlank(mFilePath)) {
							outs = context.openFileOutput(FileUtils.urlToFileName(mUrl),
									Context.MODE_PRIVATE);
						} else {
							// Destination order: isCacheFile names the file from the URL; a
							// leading-slash imageName is a nested path; any other non-blank
							// imageName is prefixed with "/"; a blank one falls back to private
							// storage.
							if (isCacheFile) {
								imgFile = new File(mFilePath + "/"
										+ FileUtils.urlToFileName(mUrl));
								outs = new FileOutputStream(imgFile);
							} else if (!CommonTools.isNullOrBlank(imageName) && imageName.startsWith("/")) {// 存在层级目录
								// The path is checked before mkdirs runs, so a rejected name such
								// as "/../x.png" creates no directories; the IOException lands in
								// the catch below.
								imgFile = resolveInside(mFilePath, imageName);
								// 创建文件夹
								mkdirs(mFilePath, imageName);
								outs = new FileOutputStream(
										imgFile);
							} else if (!CommonTools.isNullOrBlank(imageName)) {// 保持imageName原名
								imgFile = resolveInside(mFilePath, "/"
										+ imageName);
								// 创建文件夹
								mkdirs(mFilePath, "/" + imageName);
								outs = new FileOutputStream(
										imgFile);
							} else {
								// imgFile stays null on the private-storage branches, so
								// deletePartial then receives only the stream and URL.
								outs = context.openFileOutput(FileUtils.urlToFileName(mUrl), Context.MODE_PRIVATE);
							}
						}
						byte[] b = new byte[1024];
						while ((readlength = in.read(b)) != -1) {
							outs.write(b, 0, readlength);
							totalsize += readlength;
						}
						outs.close();
						in.close();
					}
				}
			} catch (Exception e) {
				// Any failure during connect, open or copy, including a rejected path, goes to
				// deletePartial with whatever stream and file were set so far.
				FileUtils.deletePartial(context, outs, imgFile, mUrl);
			}
		}
	}
	
	/**
	 * Both paths are made canonical, so ".." segments and links are resolved before the prefix
	 * test. Example: base "/sdcard/img" with name "/a/b.png" gives "/sdcard/img/a/b.png" and
	 * passes. "/../x.png" gives "/sdcard/x.png" and throws.
	 */
	private static File resolveInside(String base, String name) throws IOException {
		File baseDir = new File(base).getCanonicalFile();
		File target = new File(base + name).getCanonicalFile();
		String prefix = baseDir.getPath();
		// The trailing separator stops a sibling such as "/sdcard/img2" from matching base
		// "/sdcard/img", and it also rejects a target equal to the base itself.
		if (!prefix.endsWith(File.separator)) {
			prefix = prefix + File.separator;
		}
		if (!target.getPath().startsWith(prefix)) {
			throw new IOException("image path outside of directory: " + name);
		}
		return target;
	}

	/**
	 * 获取本地图片，缓存路径为空时从私有目录读取，否则从缓存路径读取
	 * 
	 * @param mUrl
	 *            图片地址
	 * @param context
	 *            上线文
	 * @param mFilePath
	 *            图片缓存路径
	 * @param isCacheFile
	 *            是否是缓存文件模式
	 * @return
	 */
	public static Drawable getLocalImage(String mUrl, Context context,
			String mFilePath, boolean isCacheFile) {
		try {
			Drawable drawable = null;
			Bitmap bm = null;

			String imageName = mUrl;
			// The name must be built the same way fileWrite built it: URL-derived in cache mode,
			// otherwise mUrl used as given.
			if (isCacheFile) {
				imageName = FileUtils.urlToFileName(mUrl);
			}
			
			if (CommonTools.isNullOrBlank(mFilePath)) {
				FileInputStream ind = context.openFileInput(imageName);

				// The private branch wraps the bitmap even when decoding returned null. The file
				// branches below return null instead.
				bm = BitmapFactory.decodeStream(ind);
				FileUtils.closeQuietly(ind);
				drawable = new BitmapDrawable(bm);
			} else if (!CommonTools.isNullOrBlank(mFilePath)
					&& Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

				// 路径中唯一的/在开头时直接拼接文件名，否则以/分隔
				if (mFilePath.lastIndexOf("/") == 0) {
					FileInputStream input = new FileInputStream(mFilePath + imageName);
					bm = BitmapFactory.decodeStream(input);
					FileUtils.closeQuietly(input);
					if (bm != null) {
						drawable = new BitmapDrawable(bm);
					}
				} else {
					FileInputStream input = new FileInputStream(mFilePath + "/" + imageName);
					bm = BitmapFactory.decodeStream(input);
					FileUtils.closeQuietly(input);
					if (bm != null) {
						drawable = new BitmapDrawable(bm);
					}
				}
			} else {
				// Reached when external storage is not mounted; the joined path is still tried,
				// and a missing file returns null through the catch.
				FileInputStream input = new FileInputStream(mFilePath + "/" + imageName);
				bm = BitmapFactory.decodeStream(input);
				FileUtils.closeQuietly(input);
				if (bm != null) {
					drawable = new BitmapDrawable(bm);
				}
			}

			return drawable;
		} catch (FileNotFoundException e) {
			// Only a missing file is caught here; decode failures surface as a null drawable
			// instead.
			return null;
		}
	}

	/**
	 * 判断图片文件是否存在
	 * 
	 * 如果图片地址为网络图片，且需要保持原文件名，imageName为mUrl,isCacheFile=false
	 * 
	 * 其余正常为imageName为网络图片路径mUrl，isCacheFile=true
	 * 
	 * 
	 * @param mUrl
	 *            图片地址
	 * @param context
	 *            上线文
	 * @param mFilePath
	 *            图片缓存路径
	 * @param isCacheFile
	 *            是否是缓存文件模式
	 * @return
	 */
	public static boolean isExitImageFile(String mUrl, Context context,
			String mFilePath, boolean isCacheFile) {
		try {
			boolean exit = false;
			String imageName = mUrl;
			if (isCacheFile) {
				imageName = FileUtils.urlToFileName(mUrl);
			}

			if (CommonTools.isNullOrBlank(mFilePath)) {
				FileInputStream ind = context.openFileInput(imageName);
				// A private file counts only when more than 10 bytes are available; a missing file
				// throws and returns false through the catch.
				if (ind != null && ind.available() > 10) {
					exit = true;
					ind.close();
				}
			} else {
				File inputFile = null;
				// Unlike getLocalImage, an unmounted card leaves inputFile null, so the answer is
				// false with no attempt on the path.
				if (!CommonTools.isNullOrBlank(mFilePath)
						&& Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {

					// 路径中唯一的/在开头时直接拼接文件名，否则以/分隔
					if (mFilePath.lastIndexOf("/") == 0) {
						inputFile = new File(mFilePath + imageName);
					} else {
						inputFile = new File(mFilePath + "/" + imageName);
					}
				}
				if (inputFile != null && inputFile.exists()) {
					exit = true;
				}
			}
			return exit;
		} catch (Exception e) {
			return false;
		}
	}

	// 使用java网络连接下载图片(同步)
	public static Drawable loadImageFromUrl(String url, boolean isCacheFile) {
		Drawable drawable = null;
		URL imageUrl;
		InputStream in = null;
		try {
			// 获得url所包含图片
			imageUrl = new URL(url);
			in = (InputStream) imageUrl.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 对获得的对象进行解析
		Drawable d = Drawable.createFromStream(in, "src");
		FileUtils.closeQuietly(in);
		if (d != null) {
			drawable = d;
		} else {
			LogUtil.Log("down img error:" + url);
			//递归连接3次
			Integer retries = reconnection.get(url);
			// Trace for a URL that never decodes: the count goes null→1, 1→2, 2→3 with a recursive
			// attempt each time. The fourth failure sees 3, clears the count and cache entry, and
			// returns null, so there are four attempts in all.
			if (retries != null && retries >= 3) {
				Log.e("synImageLoader", url + " connection error");
				reconnection.remove(url);
				imageCache.remove(url);
			} else {
				if (retries == null) {
					retries = new Integer(0);
				}
				retries++;
				reconnection.put(url, retries);

				drawable = loadImageFromUrl(url, isCacheFile);
			}
		}
		return drawable;
	}

	/**
	 * 创建目录
	 * 
	 * @param uridir
	 *            目录绝对路径（eg:/data/data/）
	 */
	public static void mkdirs(String uridir) {
		// Example "/a/b": split gives "", "a", "b", so "/a" and then "/a/b" are created one level
		// at a time when missing.
		File dir = new File(uridir);
		if (!dir.isDirectory()) {
			String[] path = uridir.split("/");
			uridir = path[0];
			for (int i = 1; i < path.length; i++) {
				uridir = uridir + "/" + path[i];
				File f = new File(uridir);
				if (!f.exists()) {
					f.mkdir();
				}
			}
		}
	}

	/**
	 * 创建目录（包含的下级目录），最后一个/之后的部分不创建
	 * 
	 * @param dir
	 *            基础目录
	 * @param uridir
	 *            拼接在基础目录之后的路径,该路径包括下级目录
	 */
	public static void mkdirs(String dir, String uridir) {
		// The part after the last "/" is treated as a file name and not created. Example:
		// "/sdcard/img" + "/x/y.png" creates "/sdcard/img/x". The joined string must contain a
		// "/", or substring receives −1 and throws.
		String retrieve = dir + uridir;
		retrieve = retrieve.substring(0, retrieve.lastIndexOf("/"));
		File parentDir = new File(retrieve);
		if (!parentDir.isDirectory()) {
			String[] path = retrieve.split("/");
			String partialPath = path[0];
			for (int i = 1; i < path.length; i++) {
				partialPath = partialPath + "/" + path[i];
				File f = new File(partialPath);
				if (!f.exists()) {
					f.mkdir();
				}
			}
		}
	}

	/**
	 * 移除所有缓存
	 * 
	 * @param context
	 * @param cacheFile
	 */
	public static void removeAllCachePic(Context context, String cacheFile) {
		try {
			// Everything in the private files directory is deleted, not only files written by this
			// loader.
			File files = context.getFilesDir();
			if (files.exists()) {
				File[] imgFiles = files.listFiles();
				for (int i = 0; i < imgFiles.length; i++) {
					imgFiles[i].delete();
				}
			}

			if (!CommonTools.isNullOrBlank(cacheFile)) {
				File parent = new File(cacheFile);
				if (parent.exists()) {
					File[] cacheFiles = parent.listFiles();
					for (int i = 0, len = cacheFiles.length; i < len; i++) {
						cacheFiles[i].delete();
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 移除修改时间超过checkTime的缓存
	 * 
	 * @param context
	 * @param cacheFile
	 * @param checkTime
	 */
	public static void removeCachePicByTime(Context context, String cacheFile,
			long checkTime) {
		// checkTime here is the caller's value and shadows the static default. Example with
		// 1,800,000: a file last modified 31 minutes ago is deleted, one modified 29 minutes ago
		// stays.
		try {
			File files = context.getFilesDir();
			Calendar calendar = Calendar.getInstance();
			long now = calendar.getTime().getTime();
			if (files.exists()) {
				File[] imgFiles = files.listFiles();
				for (int i = 0; i < imgFiles.length; i++) {
					if (now - imgFiles[i].lastModified() > checkTime) {
						imgFiles[i].delete();
					}
				}
			}

			if (!CommonTools.isNullOrBlank(cacheFile)) {
				File parent = new File(cacheFile);
				if (parent.exists()) {
					File[] cacheFiles = parent.listFiles();
					for (int i = 0; i < cacheFiles.length; i++) {
						if (now - cacheFiles[i].lastModified() > checkTime) {
							cacheFiles[i].delete();
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Creates the directory with any missing parents; blank input and any exception are ignored.
	 */
	public void initCacheFile(String cacheFile) {
		try {
			if (!CommonTools.isNullOrBlank(cacheFile)) {
				File parent = new File(cacheFile);
				if (!parent.exists()) {
					parent.mkdirs();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 异步-加载图片
	 * 
	 * @param index
	 *            图片所属列表索引，和listener结合使用
	 * @param mUrl
	 *            图片网络地址
	 * @param mPath
	 *            缓存键
	 * @param listener
	 * 
	 */
	public void loadImage(final int index, final String mUrl,
			final String mPath, final OnImageLoadListener listener,final boolean cacheFile) {
		// The cache is probed under mUrl, then under mPath. A cleared soft reference is removed so
		// the next call downloads again. A hit is still delivered through the handler, so
		// callbacks always arrive on the handler's thread.
		if(imageCache.containsKey(mUrl)){
			final Drawable cached = (Drawable) imageCache.get(mUrl).get();
			if (cached != null) {
				LogUtil.Log_info("cache soft:" + mUrl);
				handler.post(new Runnable() {
					public void run() {
						listener.onImageLoad(index, cached);
					}
				});
				return;
			}
		}
		
		imageCache.remove(mUrl);
		
		if(imageCache.containsKey(mPath)){
			final Drawable cached = (Drawable) imageCache.get(mPath).get();
			if (cached != null) {
				LogUtil.Log_info("cache soft:" + mUrl);
				handler.post(new Runnable() {
					public void run() {
						listener.onImageLoad(index, cached);
					}
				});
				return;
			}
		}
		imageCache.remove(mPath);

		executorService.execute(new Runnable() {
			public void run() {
				// The result is cached under mPath, not mUrl, so later calls hit through the mPath
				// probe.
				loadImageByURL(mUrl, mPath, index, listener);
			}
		});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the loader, so
	 * instances must be built on a Looper thread, usually the main one.
	 */
	final Handler handler = new Handler();

	private static int lastKey;

	/**
	 * loadImage 的序号：毫秒时间取 int；同一毫秒内再取时顺延一位，所以同时绑定的几个视图不会取到同一个序号
	 */
	public static synchronized int newKey() {
		// The int cast keeps only the low 32 bits of the millisecond clock. Example: two calls in
		// one millisecond at 5000 return 5000 and 5001. synchronized keeps concurrent callers from
		// reading the same lastKey.
		return lastKey = Math.max((int) System.currentTimeMillis(), lastKey + 1);
	}

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Drawable drawable);

		public void onError(Integer t);
	}

	public void loadImageByURL(String mUrl, String mPath, final int index,
			final OnImageLoadListener callback) {
		try {
			final Drawable drawable = loadImageFromUrl(mUrl, cacheFile);
			// A null drawable after all retries is not cached and is still passed to onImageLoad;
			// onError fires only when an exception escapes.
			if (drawable != null) {
				reconnection.remove(mPath);
				imageCache.put(mPath, new SoftReference(drawable));
			}
			handler.post(new Runnable() {
				public void run() {
					callback.onImageLoad(index, drawable);
				}
			});
		} catch (Exception e) {
			imageCache.remove(mPath);
			handler.post(new Runnable() {
				public void run() {
					callback.onError(index);
				}
			});
		}
	}

	/**
	 * 异步-加载图片
	 * 
	 * @param mUrl
	 *            图片网络地址
	 * @param mPath
	 *            缓存键
	 * @param listener
	 * 
	 */
	public void loadImage(final String mUrl, final String mPath,
			final OnImageLoadUrlListener listener) {
		if(imageCache.containsKey(mUrl)){
			final Drawable cached = (Drawable) imageCache.get(mUrl).get();
			if (cached != null) {
				LogUtil.Log_info("cache soft:" + mUrl);
				handler.post(new Runnable() {
					public void run() {
						listener.onImageLoad(mUrl, cached);
					}
				});
				return;
			}
		}
		
		imageCache.remove(mUrl);

		// Unlike the index variant, a blank mPath skips the second probe.
		if (!CommonTools.isNullOrBlank(mPath) && imageCache.containsKey(mPath)) {
			final Drawable cached = (Drawable) imageCache.get(mPath).get();
			if (cached != null) {
				LogUtil.Log_info("cache soft:" + mUrl);
				handler.post(new Runnable() {
					public void run() {
						listener.onImageLoad(mUrl, cached);
					}
				});
				return;
			}else{
				imageCache.remove(mPath);
			}
		}

		executorService.execute(new Runnable() {
			public void run() {
				loadImageByURL(mUrl, listener);
			}
		});
	}

	public interface OnImageLoadUrlListener {

		public void onImageLoad(String url, Drawable drawable);

		public void onError(String url);
	}

	public void loadImageByURL(final String url,
			final OnImageLoadUrlListener callback) {
		try {
			final Drawable drawable = loadImageFromUrl(url, cacheFile);
			if (drawable != null) {
				// 下载图片，并返回
				reconnection.remove(url);
				// This variant caches under url and clears the retry count under the same key that
				// loadImageFromUrl used.
				imageCache.put(url, new SoftReference(drawable));
			}
			handler.post(new Runnable() {
				public void run() {
					callback.onImageLoad(url, drawable);
				}
			});
		} catch (Exception e) {
			// 下载失败，则移除缓存
			imageCache.remove(url);
			handler.post(new Runnable() {
				public void run() {
					callback.onError(url);
				}
			});
		}
	}
}
