/*
 * Loads images for display and keeps them in a process-wide soft-reference cache, fetching them on
 * fixed thread pools and handing results back through a Handler. loadImage checks imageCache under
 * the URL and then under the path key. Only on a miss does it queue loadImageByURL on
 * executorService, which calls loadImageFromUrl, stores the drawable and posts the listener
 * callback. loadImageFromUrl retries failed decodes by recursion and counts attempts in
 * reconnection. downloadImage runs fileWrite on imageService to save raw bytes, and getLocalImage
 * and isExitImageFile read them back by the same naming rules, while the static sweeps delete
 * cached files wholesale or by age.
 */
package com.android.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncImageLoader {

	/**
	 * Static, so each constructor that takes a Context overwrites it for every instance.
	 */
	private static Context appContext = null;
	
	/**
	 * 清空过期缓存时间
	 */
	public static long checkTime = 1000*60*30;
	
	/**
	 * 重连次数
	 */
	static ConcurrentHashMap<String, Integer> reconnection = new ConcurrentHashMap<String, Integer>();
	/**
	 * 创建主线程实例，配置图片请求并发为5
	 * 
	 */
	static ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * 图片数据下载独立线程池
	 * 
	 */
	static ExecutorService imageService = Executors.newFixedThreadPool(3);

	/**
	 * 缓存的下载图片
	 * 
	 */
	public static ConcurrentHashMap<String, SoftReference> imageCache = new ConcurrentHashMap<String, SoftReference>();

	private Object lock = new Object();

	/**
	 * 写入缓存目录
	 */
	private boolean useFileCache = false;

	/**
	 * Bound to the Looper of the thread that constructs the loader, so every listener callback
	 * posted through it runs on that thread; constructing on a thread without a Looper throws.
	 */
	final Handler handler = new Handler();
	
	public SyncImageLoader(){}
	
	public SyncImageLoader(Context context){
		this.appContext = context;
	}
	public SyncImageLoader(Context context,boolean useFileCache){
		this.appContext = context;
		this.useFileCache = useFileCache;
	}
	/**
	 * 删除指定过期的缓存文件
	 */
	public static void clearPic(Context context){
		// Deletes direct children of getFilesDir last modified more than checkTime ago: with
		// 1000*60*30 = 1,800,000 ms, a file touched 31 minutes ago goes and one touched 29 minutes
		// ago stays; any exception ends the sweep silently.
		try {
			File file = context.getFilesDir();
			long nowtime = Calendar.getInstance().getTime().getTime();
			if(file.exists()){
				File[] files = file.listFiles();
				long minus = 0;
				for(int i=0;i<files.length;i++){
					minus = nowtime - files[i].lastModified();
					if(minus>checkTime){
						files[i].delete();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// 下载远程图片
	public static void downloadImage(final String mUrl,final String mFilePath,final String mPath,final Context mContext,final boolean isCacheFile) {
		// Returns at once; the transfer runs on the three-thread imageService, so at most three
		// downloads proceed together and the caller gets no completion signal.
		imageService.execute(new Runnable() {
			@Override
			public void run() {
				fileWrite(mUrl,mContext,mFilePath,mPath,isCacheFile);
			}
		});
	}
	
	/**
	 * Performs a blocking GET and copies the body to one of three destinations; a non-200 status
	 * or a null entity writes nothing.
	 */
	public static void fileWrite(String url,Context context,String filePath,String path,boolean isCacheFile){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpgets = new HttpGet(url);
		HttpResponse httpResponse;
		FileOutputStream os = null;
		File file = null;
		try {
			httpResponse = httpClient.execute(httpgets);
			// 获取请求对象的状态
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					InputStream instreams = entity.getContent();
					// Blank path: the file goes to app-private internal storage under the
					// URL-derived name, which is where getLocalImage and isExitImageFile look when
					// their path is blank.
					if (CommonTools.isNullOrBlank(path)) {
						os = context.openFileOutput(FileUtils.urlToFileName(url), Context.MODE_PRIVATE);
					} else {
						// With isCacheFile, filePath is the directory and the URL-derived name the
						// file; otherwise path is a file path under filePath whose parent folders
						// are made first, e.g. "/data/x" and "img/a.png" give "/data/x/img/a.png"
						// after creating "/data/x/img".
						if(isCacheFile){
							file = new File(filePath + "/"+ FileUtils.urlToFileName(url));
							os = new FileOutputStream(file);
						}else{
							if(path.startsWith("/")){
								mkdirs(filePath,path);
								file = new File(filePath + path);
								os = new FileOutputStream(file);
							}else{
								mkdirs(filePath,"/"+path);
								file = new File(filePath +"/"+ path);
								os = new FileOutputStream(file);
							}
						}
					}
					byte[] buffer = new byte[1024]; 
					int length;
					int total = 0;
					// Copies in 1 KB chunks; total is counted but not used. On a failure the
					// partly written file is closed and deleted.
					while ((length = instreams.read(buffer)) != -1) {  
						total += length; 
						os.write(buffer, 0, length);  
					} 
					os.close();
					instreams.close();
				}
			}
		} catch (Exception e) {
			// Failures before a destination is opened reach here too, with os and file still null.
			FileUtils.deletePartial(context, os, file, url);
		}
	
	}
	//根据URL文件名，从缓存目录文件中读取图片
	public static Drawable getLocalImage(String url,Context context,String path,boolean isCacheFile) {
		Drawable drawable = null;
		try {
			String name = "";
			// With isCacheFile the name comes from the URL; otherwise the URL itself is the file name
			// and is then joined onto path below.
			if(isCacheFile){
				name = FileUtils.urlToFileName(url);
			}else{
				name = url;
			}
			// Blank path reads internal storage; otherwise path is a prefix used as is when it
			// starts with "/" and joined with "/" otherwise, e.g. "/sd/img/" + "a.png" versus
			// "sd/img" + "/" + "a.png".
			if (CommonTools.isNullOrBlank(path)) {
				Bitmap bitmap = decodeAndClose(context
						.openFileInput(name));
				drawable = new BitmapDrawable(bitmap);
			} else {
				if(path.startsWith("/")){
					Bitmap bitmap = decodeAndClose(new FileInputStream(path
							+ name));
					drawable = new BitmapDrawable(bitmap);
				}else{
					Bitmap bitmap = decodeAndClose(new FileInputStream(path+"/"
							+ name));
					drawable = new BitmapDrawable(bitmap);
				}
			}
		} catch (FileNotFoundException ex) {
		}
		// Null when the file is not found.
		return drawable;
	}
	/**
	 * Closes the stream even when decoding throws, so the file handle is released on every path.
	 */
	private static Bitmap decodeAndClose(InputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	// 查询缓存目录文件是否存在
	public static boolean isExitImageFile(String url, Context context,String path,boolean isCacheFile) {
		boolean exit = false;
		try {
			// Name rules mirror getLocalImage: with isCacheFile the URL is first mapped to its
			// cache name.
			if(isCacheFile){
				url = FileUtils.urlToFileName(url);
			}
			if (CommonTools.isNullOrBlank(path)) {
				// openFileInput throws when the internal file is missing, which the catch turns
				// into false; otherwise the stream is opened only to prove existence and then
				// closed.
				FileInputStream fis = context.openFileInput(url);
				if(fis != null){
					fis.close();
					exit =  true;
				}
			} else {
				File file;
				if(path.startsWith("/")){
					file = new File(path+ url);
				}else{
					file = new File(path+"/"+url);
				}
				exit = file.exists();
			}
		} catch (Exception ex) {}
		return exit;
	}
	
	// 从URL中获取图片流并画图
	public static Drawable loadImageFromUrl(String mUrl,boolean isCacheFile) {
		Drawable d = null;
		InputStream mImageStream = null;
		try {
			URL mUri = new URL(mUrl);
			try {
				// On an IOException the trace is printed and mImageStream stays null.
				mImageStream = (InputStream) mUri.getContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		d = Drawable.createFromStream(mImageStream, "src");
		FileUtils.closeQuietly(mImageStream);
		if(d == null){
			LogUtil.Log("down img error:"+mUrl);
			// Per-URL retry count: the first failure stores 1 and recurses, the next two store 2
			// and 3, and a failure that finds 3 clears the count and the cache entry and returns
			// null, so one call makes at most four attempts; counts left by earlier calls shorten
			// this.
			Integer retries = reconnection.get(mUrl);
			if(retries!=null&&retries.intValue()>=3){
				Log.e("synImageLoader",mUrl+" connection error");
				reconnection.remove(mUrl);
				imageCache.remove(mUrl);
				d = null;
			}else{
				if(retries==null){
					retries = new Integer(0);
				}
				reconnection.put(mUrl, new Integer(retries.intValue()+1));
				d = loadImageFromUrl(mUrl,isCacheFile);
			}
		}
		return d;
	}

	/**
	 * Creates each missing directory along mPath one level at a time; "/a/b" splits into "", "a",
	 * "b", so "/a" then "/a/b" are checked and made.
	 */
	public static void mkdirs(String mPath){
		File cacheFile = new File(mPath);
		if(!cacheFile.isDirectory()){
			String[] subPaths = mPath.split("/");
			String startPath = subPaths[0];
			for(int i=1;i<subPaths.length;i++){
				startPath = startPath+"/"+subPaths[i];
				cacheFile = new File(startPath);
				if(!cacheFile.exists()){
					cacheFile.mkdir();
				}
			}
		}
	}
	
	public static void mkdirs(String mPath,String path){
		String fullPath = mPath+path;
		// Drops the last segment so only the parent directories of the file path are created.
		path = fullPath.substring(0,fullPath.lastIndexOf("/"));
		File cacheFile = new File(path);
		if(!cacheFile.isDirectory()){
			String[] subPaths = path.split("/");
			String startPath = subPaths[0];
			for(int i=1;i<subPaths.length;i++){
				startPath = startPath+"/"+subPaths[i];
				cacheFile = new File(startPath);
				if(!cacheFile.exists()){
					cacheFile.mkdir();
				}
			}
		}
	}
	/**
	 *  加载本地图片资源
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId){      
	        BitmapFactory.Options opt = new BitmapFactory.Options();      
	        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, halving memory at
	        // the cost of alpha.
	        opt.inPreferredConfig = Bitmap.Config.RGB_565;       
	        opt.inPurgeable = true;      
	        opt.inInputShareable = true;      
	        //获取资源图片      
	      final  InputStream is = context.getResources().openRawResource(resId);      
	        return  BitmapFactory.decodeStream(is,null,opt);      
	 }  
	
	/**
	 * 删除缓存目录所有文件
	 */
	public static void removeAllCachePic(Context context,String cachePath){
		// Empties the internal files directory and, when given, cachePath; only direct children
		// are deleted, and File.delete leaves non-empty subdirectories in place.
		try {
			File file = context.getFilesDir();
			if(file.exists()){
				File[] files = file.listFiles();
				for(int i=0;i<files.length;i++){
					files[i].delete();
				}
			}
			if(!CommonTools.isNullOrBlank(cachePath)){
				file = new File(cachePath);
				if(file.exists()){
					File[] files = file.listFiles();
					for(int i=0;i<files.length;i++){
						files[i].delete();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 删除指定缓存目录过期文件
	 * @param cachePath
	 * @param removeTime
	 */
	public static void removeCachePicByTime(Context context,String cachePath,long removeTime){
		// Same age test as clearPic but with the caller's removeTime in milliseconds, also applied
		// to cachePath; nowtime is read once so both sweeps share one cut-off.
		try {
			File file = context.getFilesDir();
			long nowtime = Calendar.getInstance().getTime().getTime();
			if(file.exists()){
				File[] files = file.listFiles();
				long minus = 0;
				for(int i=0;i<files.length;i++){
					minus = nowtime - files[i].lastModified();
					if(minus>removeTime){
						files[i].delete();
					}
				}
			}
			if(!CommonTools.isNullOrBlank(cachePath)){
				file = new File(cachePath);
				if(file.exists()){
					File[] files = file.listFiles();
					long minus = 0;
					for(int i=0;i<files.length;i++){
						minus = nowtime - files[i].lastModified();
						if(minus>removeTime){
							files[i].delete();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates cachePath with all parents when absent; blank paths and failures are ignored.
	 */
	public void initCacheFile(String cachePath){
		try {
			if(!CommonTools.isNullOrBlank(cachePath)){
				File cacheFile = new File(cachePath);
				if(!cacheFile.exists()){
					cacheFile.mkdirs();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/*
	 * 加载图片
	 */
	public void loadImage(final int index, final String mUrl,final String mPath,final OnImageLoadListener localOnImageLoadUrlListener,final boolean isCacheFile) {
		// Tries the cache under mUrl, where the URL-listener overload stores results, then under
		// mPath, where this method's background load stores them; a hit still posts the callback
		// through handler rather than calling it inline.
		if (imageCache.containsKey(mUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(mUrl);
			final Drawable localDrawable = softReference.get();
			if (localDrawable != null) {
				LogUtil.Log_info("cache soft:"+mUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						localOnImageLoadUrlListener.onImageLoad(index, localDrawable);
					}
				});
				return;
			}
		}
		// Drops any entry whose soft reference was cleared.
		imageCache.remove(mUrl);
		if (imageCache.containsKey(mPath)) {
			SoftReference<Drawable> softReference = imageCache.get(mPath);
			final Drawable localDrawable = softReference.get();
			if (localDrawable != null) {
				LogUtil.Log_info("cache soft:"+mUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						localOnImageLoadUrlListener.onImageLoad(index, localDrawable);
					}
				});
				return;
			}
		}
		imageCache.remove(mPath);
		// A miss queues a network load on the five-thread executorService.
		executorService.execute(new Runnable() {
					@Override
					public void run() {
						loadImageByURL(mUrl, mPath ,index,
								localOnImageLoadUrlListener);
					}
				});
	}

	public interface OnImageLoadUrlListener {
		public void onImageLoad(String mUrl, Drawable drawable);
		public void onError(String mUrl);
	}
	
	 public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Drawable drawable);
		public void onError(Integer t);
	}

	/**
	 * Runs on a worker thread and caches under path; onImageLoad is posted even when d is null
	 * after all retries, so listeners must accept a null drawable, and onError is posted only when
	 * an exception escapes.
	 */
	public void loadImageByURL(final String mUrl,final String path,final int t,
			final OnImageLoadListener localOnImageLoadListener) {
		try{
			final Drawable d = loadImageFromUrl(mUrl,useFileCache);
			if (d != null) {
				reconnection.remove(path);
				imageCache.put(path, new SoftReference<Drawable>(d));
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					localOnImageLoadListener.onImageLoad(t, d);
				}
			});
		}catch(Exception ex){
			imageCache.remove(path);
			handler.post(new Runnable() {
				@Override
				public void run() {
					localOnImageLoadListener.onError(t);
				}
			});
		}
		
	}
	
	
	/**
	 * Same flow, but keyed by mUrl both for the cache entry and for clearing the retry count.
	 */
	public void loadImageByURL(final String mUrl,final String path,
			final OnImageLoadUrlListener localOnImageLoadUrlListener) {
		try{
			final Drawable d = loadImageFromUrl(mUrl,useFileCache);
			if (d != null) {
				reconnection.remove(mUrl);
				imageCache.put(mUrl, new SoftReference<Drawable>(d));
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					localOnImageLoadUrlListener.onImageLoad(mUrl, d);
				}
			});
		}catch(Exception ex){
			imageCache.remove(mUrl);
			handler.post(new Runnable() {
				@Override
				public void run() {
					localOnImageLoadUrlListener.onError(mUrl);
				}
			});
		}
	}

	/**
	 * 获取流
	 * @param inStream
	 * @return
	 */
	public byte[] readInputStream(InputStream inStream)  {  
        // Buffers the whole stream in memory; on a read error the bytes read so far are returned,
        // and the input stream is then closed.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        try {
			while( (len=inStream.read(buffer)) != -1){  
			    outStream.write(buffer, 0, len);  
			}  
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}  
        byte[] data = outStream.toByteArray();  
        try {
        	inStream.close();  
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
        return data;  
    }





}
