/*
 * Downloads image, thumbnail, voice and file attachments of chat messages into directories for
 * each account and conversation, and reports results through completion callbacks. Each public
 * download method stores its callback, then shouldDownload either answers at once (bad input or
 * file already present) or registers this downloader with PendingRequests. resolveUrl then picks a
 * URL from the resource type, and startDownload hands a DownloadTask to MediaUploader, directly or
 * through MediaLoadTask on the shared executor. DownloadTask writes to a temporary sibling file,
 * verifies an optional checksum and renames the file into place. It then notifies each downloader
 * waiting on the same resource, and retries failures with growing delays.
 */
package app.media.download;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.im.common.concurrent.ExecutorFactory;
import app.im.common.concurrent.Task;
import app.im.common.log.Logger;
import app.im.common.util.BitmapUtils;
import app.im.common.util.CancelSignal;
import app.im.common.util.MediaPaths;
import app.im.conversation.AccountManager;
import app.im.conversation.AppGlobals;
import app.im.conversation.callbacks.CallbackHelper;
import app.callbacks.CallbackRegistry;
import app.im.conversation.callbacks.SqlUtil;
import app.im.conversation.model.ChatMessage;
import app.im.network.http.transfer.FileTask;
import app.im.network.http.transfer.MediaUploader;
import app.im.tools.io.verify.checksum.CrcCalculator;
import app.im.tools.io.verify.checksum.Md5Calculator;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class MediaDownloader {
	/**
	 * Table of log texts, labels and URL parts, built once by decode with a five-entry key; the
	 * code refers to entries only by index.
	 */
	private static final String[] strings = decode(new int[] { 41, 63, 46, 7, 87 },
		"", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "");
	// ExecutorService for running download task.
	public static final ExecutorService executor = ExecutorFactory.newExecutor(); 
	// Download completion callback.
	private DownloadCompletionCallback callback;
	/**
	 * URL chosen by resolveUrl, kept so that DownloadTask.retry can restart the same transfer
	 * without resolving again.
	 */
	private String resultPath;
	/**
	 * Failed attempts for this downloader; it lives on the downloader, not the task, so retry's
	 * limit of three counts every attempt made through this instance.
	 */
	private int retryCount = 0;
	/**
	 * Set to true only by downloadThumbnail; it selects the thumbnail directory in shouldDownload,
	 * the thumbnail URL in resolveUrl and part of the pending-request key.
	 */
	private boolean thumbnail = false;
	/**
	 * Cancel signal built over this downloader and passed to each DownloadTask it creates.
	 */
	private CancelSignal listener = new DownloadCancelSignal(this);
	/**
	 * Set by cancel(); volatile so the write is visible to other threads that read it.
	 */
	volatile boolean cancelled;
	
	// XORs each char with the key entry at its position modulo five.
	static String[] decode(int[] key, String... encoded) {
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				// Key entries repeat every five characters, e.g. characters 0 and 5 both use
				// key[0], and character 6 uses key[1].
				chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
			}
			decoded[index] = new String(chars).intern();
		}
		return decoded;
	}
	
	/**
	 * Expected checksum of a downloaded file: verifyChecksum compares crc when it is non-zero and
	 * otherwise compares md5 ignoring case.
	 */
	public static final class FileChecksum {
		public long crc = 0;
		public String md5 = "";
	}
	
	// Downloads the thumbnail of an image message, scaled down from the given size.
	public final void downloadThumbnail(ChatMessage msg, int width, int height,
			String resourceId, DownloadCompletionCallback callback, boolean runInUi) {
		ContentType type = ContentType.image;
		// Must be set before shouldDownload, which uses it for the thumbnail path and the pending
		// key.
		this.thumbnail = true;
		this.callback = callback;
		
		if (!shouldDownload(type, msg, resourceId, callback)) {
			return;
		}
		
		// The original size is treated as decoded bounds and divided by the sample size, e.g.
		// 1200x800 with a sample size of 4 becomes 300x200, which then goes into the thumbnail
		// URL.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.outWidth = width;
		opts.outHeight = height;
		int sampleSize = BitmapUtils.calculateSampleSize(opts, AppGlobals.displayMetrics, 150);
		width = opts.outWidth / sampleSize;
		height = opts.outHeight / sampleSize;
		
		// Any tag other than strings[0] makes buildFile use the thumbnail directory.
		File file = buildFile(msg, type, resourceId, strings[1]);
		DownloadTask task = new DownloadTask(file, listener, msg, null, resourceId);
		// Decides both whether startDownload goes through MediaLoadTask on the executor and which
		// thread flag completion callbacks are dispatched with.
		task.notifyInUi = runInUi;
		
		resolveUrl(resourceId, type, thumbnail, width, height, task);
	}

	/**
	 * Downloads the full-size image; with a checksum, the file is verified before it is moved into
	 * place, and a mismatch triggers a retry.
	 */
	public final void downloadImage(ChatMessage msg, String resourceId, FileChecksum checksum,
			DownloadCompletionCallback callback) {
		ContentType type = ContentType.image;
		this.callback = callback;
		if (!shouldDownload(type, msg, resourceId, callback)) {
			return;
		}
		 
		// The strings[0] tag makes buildFile pick the full-size image directory.
		File file = buildFile(msg, type, resourceId, strings[0]);
		DownloadTask task = new DownloadTask(file, listener, msg, checksum, resourceId);
		// Image and file downloads always start directly through MediaUploader and dispatch
		// results with the thread flag off.
		task.notifyInUi = false;
		
		resolveUrl(resourceId, type, thumbnail, 0, 0, task);
	}
	
	public final void downloadVoice(ChatMessage msg, String resourceId,
			DownloadCompletionCallback callback, boolean runInUi) {
		ContentType type = ContentType.voice;
		this.callback = callback;
		// The suffixed id, not resourceId, is used for the existence check, the file name, the
		// pending key and the URL.
		String id = resourceId + strings[8];
		if (!shouldDownload(type, msg, id, callback)) {
			return;
		}
		
		File file = buildFile(msg, type, id, strings[9]);
		DownloadTask task = new DownloadTask(file, listener, msg, null, id);
		task.notifyInUi = runInUi;
		
		resolveUrl(id, type, thumbnail, 0, 0, task);
	}

	public final void downloadFile(ChatMessage msg, String resourceId, FileChecksum checksum,
			DownloadCompletionCallback callback) {
		ContentType type = ContentType.file;
		this.callback = callback;
		if (!shouldDownload(type, msg, resourceId, callback)) {
			return;
		}
		
		File file = buildFile(msg, type, resourceId, strings[2]);
		DownloadTask task = new DownloadTask(file, listener, msg, checksum, resourceId);
		task.notifyInUi = false;
		
		resolveUrl(resourceId, type, thumbnail, 0, 0, task);
	}
	
	/**
	 * Only sets the flag, which is read through the cancel signal given to each DownloadTask.
	 */
	public final void cancel() {
		this.cancelled = true;
	}
	
	/**
	 * Picks the directory for the media type under the current account and the message's target,
	 * then creates a file named from the resource id; returns null for other content types.
	 */
	private static File buildFile(ChatMessage msg, ContentType type, String resourceId, String string) {
		String dir = null;
		switch (type) {
		case image: {
			if (string.equals(strings[0])) {
				dir = MediaPaths.imageDir(AppGlobals.context, String.valueOf(AccountManager.getUid()),
			        msg.getTargetType().toString(), msg.getTargetID(), msg.getTargetAppKey());
			} else {
				dir = MediaPaths.thumbnailDir(AppGlobals.context, String.valueOf(AccountManager.getUid()),
			        msg.getTargetType().toString(), msg.getTargetID(), msg.getTargetAppKey());
			}
			
			break;
		}
		case voice: {
			dir = MediaPaths.voiceDir(AppGlobals.context, String.valueOf(AccountManager.getUid()),
			        msg.getTargetType().toString(), msg.getTargetID(), msg.getTargetAppKey());
			break;
		}
		case file: {
			dir = MediaPaths.fileDir(AppGlobals.context, String.valueOf(AccountManager.getUid()),
			        msg.getTargetType().toString(), msg.getTargetID(), msg.getTargetAppKey());
			break;
		}
		default:
			return null;
		}
		
		return MediaPaths.createFile(dir, SqlUtil.toFileName(resourceId));
	}
	
	/**
	 * Returns false when the request is already answered: failed preconditions, a null message
	 * (error 871101), or an existing file at the expected path, dispatched as success with code 0.
	 * Otherwise returns the result of PendingRequests.addPending, keyed on message, resource id
	 * and thumbnail flag.
	 */
	private boolean shouldDownload(ContentType type, ChatMessage msg, String resourceId,
			DownloadCompletionCallback callback) {
		String label = strings[6];
		if (!CallbackHelper.checkPreconditions(label, callback)) {
			return false;
		}
		if (msg == null) {
			Logger.warn(strings[3], strings[4]);
			CallbackHelper.reportError(callback, 871101, strings[5]);
			return false;
		}
		
		String path = null;
		
		switch (type) {
		case image: {
			if (!thumbnail) {
				path = MediaPaths.imageDir(AppGlobals.context, String.valueOf(AccountManager.getUid()),
					        msg.getTargetType().toString(), msg.getTargetID(), msg.getTargetAppKey()) +
					        File.separator + SqlUtil.toFileName(resourceId);
			} else {
				path = MediaPaths.thumbnailDir(AppGlobals.context, String.valueOf(AccountManager.getUid()),
					        msg.getTargetType().toString(), msg.getTargetID(), msg.getTargetAppKey()) +
					        File.separator + SqlUtil.toFileName(resourceId);
			}
			
			break;
		}
		case voice: {
			path = MediaPaths.voiceDir(AppGlobals.context, String.valueOf(AccountManager.getUid()),
					        msg.getTargetType().toString(), msg.getTargetID(), msg.getTargetAppKey()) +
					        File.separator + SqlUtil.toFileName(resourceId);
			break;
		}
		case file: {
			path = MediaPaths.fileDir(AppGlobals.context, String.valueOf(AccountManager.getUid()),
					        msg.getTargetType().toString(), msg.getTargetID(), msg.getTargetAppKey()) +
					        File.separator + SqlUtil.toFileName(resourceId);
			break;
		}
		default:
			break;
		}
		// Other content types leave path null, skip the cache check and go straight to pending
		// registration.
		File file = path != null ? new File(path) : null;
		if (file != null && file.exists()) {
			String msgStr = strings[7];
			CallbackHelper.dispatch(true, callback, 0, msgStr, new Object[] {file});
			return false;
		}
		
		return PendingRequests.getInstance().addPending(msg, resourceId, thumbnail, this);
	}
	
	private void resolveUrl(String resourceId, ContentType type, boolean thumbnail, int width,
			int height, DownloadTask task) {
		// Reset first, so an unmatched resource type leaves an empty path and ends in the error
		// branch.
		resultPath = "";
		// The type derived from the resource id decides how the URL is built: a plain or resized
		// URL, a styled URL for each media type, or a direct URL. An empty type or an empty URL
		// reports 871101 to the callback.
		String query = SqlUtil.resourceTypeOf(resourceId);
		if (!TextUtils.isEmpty(query)) {
			if (query.equalsIgnoreCase(strings[18])) {
				// The thumbnail URL carries the scaled width and height computed in
				// downloadThumbnail.
				String url = thumbnail ? SqlUtil.buildUrl(resourceId,
						new String[]{strings[16], "", "", String.valueOf(width), "", String.valueOf(height)}) :
						SqlUtil.buildUrl(resourceId, new String[0]);
		        resultPath = url;
		    } else if (query.equalsIgnoreCase(strings[17])) {
		    	String value = null;
	    		if (type.equals(ContentType.image)) {
		    		if (thumbnail) {
		    			value = SqlUtil.buildStyledUrl(resourceId, strings[10], strings[13]);
		    		} else {
		    			value = SqlUtil.buildStyledUrl(resourceId, strings[10], null);
		    		}
		    		resultPath = value;
		    	} else if (type.equals(ContentType.voice)) {
		    		value = SqlUtil.buildStyledUrl(resourceId, strings[19], null);
		    		resultPath = value;
		    	} else if (type.equals(ContentType.file)) {
		    		value = SqlUtil.buildStyledUrl(resourceId, strings[11], null);
		    		resultPath = value;
		    	}
		    } else if (query.equalsIgnoreCase(strings[14])) {
		    	String url = SqlUtil.toUrl(resourceId, thumbnail);
		    	resultPath = url;
		    }
			
			Logger.debug(strings[3], strings[20] + resultPath);
			if (!SqlUtil.isEmpty((CharSequence) resultPath)) {
				startDownload(resultPath, task);
			} else {
				Logger.warn(strings[3], strings[12]);
				CallbackHelper.reportError(callback, 871101, strings[5]);
			}
		} else {
			Logger.warn(strings[3], strings[15]);
			CallbackHelper.reportError(callback, 871101, strings[5]);
		}
	}
	
	/**
	 * Called both for first attempts and from DownloadTask.retry, always with the task's own
	 * notifyInUi choosing the route.
	 */
	private void startDownload(String path, DownloadTask task) {
		if (task.notifyInUi) {
			Task.run(new MediaLoadTask(this, path, task), executor);
		} else {
			CallbackHelper.prepare();
			MediaUploader.start(path, task);
		}
	}
	
	/**
	 * A crc of 0 means MD5 is compared instead; a null MD5, any mismatch or an IOException counts
	 * as failure, and onSuccess then retries. For example, crc 0 with an expected md5 of "ABC"
	 * accepts a computed "abc".
	 */
	private static boolean verifyChecksum(FileChecksum checksum, File file) {
		try {
			String md5val = null;
			if (0 == checksum.crc) {
				md5val = Md5Calculator.compute(file);
				if (md5val == null) {
					return false;
				}
				
				if (!md5val.equalsIgnoreCase(checksum.md5)) {
					return false;
				}
			} else {
				long crcval = CrcCalculator.compute(file);
				if (crcval != checksum.crc) {
					return false;
				}
			}
			
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/* Actually we need target path and current path both. the file will be saved to the actual target path
	 * finally, but during the downloading, we let the current file to be the temp file. After it is downloaded
	 * successfully, rename to target path. It is like a transation.  
	 */
	final class DownloadTask extends FileTask {
		private static final String[] strings = decode(new int[] { 79, 115, 80, 53, 102 },
			"", "", "", "", "", "", "", "", "", "");
		String resourceId;
		/**
		 * Highest fraction already delivered; ProgressUpdater only reports values above it and
		 * then raises it, so a late, smaller update is dropped.
		 */
		double lastProgress = 0.0D;
		/**
		 * Final location; the transfer writes to this path plus a suffix and is renamed here only
		 * on success.
		 */
		File targetFile;
		private ChatMessage message;
		boolean notifyInUi;
		private FileChecksum checksum;
		
		public DownloadTask(File file, CancelSignal listener,
				ChatMessage message, FileChecksum checksum, String resourceId) {
			// Download to temp file, then rename.
			super(new File(file.getAbsolutePath() + strings[6]), listener);
			this.targetFile = file;
			this.message = message;
			this.checksum = checksum;
			this.resourceId = resourceId;
		}
		
		/**
		 * Unregisters the message's callbacks, then removes all downloaders waiting on the same
		 * message, resource and thumbnail flag and sends each the same code and file, so duplicate
		 * requests share one transfer.
		 */
		private void notifyCallbacks(int code, String msg, File file) {
			CallbackRegistry.unregister(message.getTargetID(), message.getTargetAppKey(), message.getId());
			List<MediaDownloader> list = PendingRequests.getInstance().removePending(
				message, resourceId, thumbnail);
			if (list != null) {
				for (MediaDownloader d : list) {
					CallbackHelper.dispatch(notifyInUi, d.callback, code, msg, new Object[] {file});
				}
			}
		}
		
		/**
		 * Delays double per attempt: 2, 4 and 8 seconds for retries one to three. The fourth
		 * failure deletes the partial file and reports 871404 with no file. Thread.sleep blocks
		 * whichever thread reported the failure.
		 */
		private void retry(File file) {
			Logger.notice(strings[4], strings[8] + retryCount);
			retryCount++;
			// retry no more than three times.
			if (retryCount <= 3) {
				try {
					Thread.sleep((long) (Math.pow(2.0D, retryCount) * 1000.0D));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				startDownload(resultPath, this);
			} else {
				file.delete();
				notifyCallbacks(871404, strings[5], null);
			}
		}
		
		@Override
	    public final void onFailure(int response, File file) {
	         Logger.warn(strings[4], strings[7] + response);
	         retry(file);
	    }

	    @Override
	    public final void onProgress(long progress, long max) {
	    	// Fraction in 0..1, e.g. 512 of 2048 bytes gives 0.25. Each secondary progress
	    	// callback gets a ProgressUpdater on the executor matching its thread preference.
	    	double p = (double) progress / max;
	    	Collection<ProgressUpdateCallback> s =
	    		CallbackRegistry.getSecondaryProgressCallbacks(message.getTargetID(),
	    			message.getTargetAppKey(), message.getId());
	    	
			if (s != null) {
				for (ProgressUpdateCallback callback : s) {
					Executor executor = callback.isRunInUIThread() ? Task.UI_EXECUTOR : Task.BACKGROUND_EXECUTOR;
	    			Task.run(new ProgressUpdater(this, p, callback), executor);
	    		}
			}
	    }

	    @Override
	    public final void onSuccess(File file) {
	         // Only image and file downloads pass a checksum; thumbnail and voice tasks skip
	         // verification.
	         if (checksum != null) {
	        	 if (!verifyChecksum(checksum, file)) {
	        		 Logger.debug(strings[4], strings[2]);
	        		 retry(file);
	        		 return;
	        	 }
	         }
	         
	         // Rename temp file to target file.
	         if (targetFile.exists()) {
	        	 targetFile.delete();
	         }
	         // A failed rename deletes the temp file and reports 871404 without retrying.
	         if (file.renameTo(targetFile)) {
	        	 Logger.info(strings[4], strings[3] + targetFile);
	        	 notifyCallbacks(0, strings[0], targetFile);
	         } else {
	        	 Logger.severe(strings[4], strings[1]);
	        	 file.delete();
	        	 notifyCallbacks(871404, strings[5], null);
	         }
	    }

	    @Override
	    public final void onCancel(File file) {
	         // Discards the partial temp file and reports 871327 with no file.
	         file.delete();
	         notifyCallbacks(871327, strings[9], null);
	    }
	    
	}
}
