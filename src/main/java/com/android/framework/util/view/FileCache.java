/*
 * Maps string keys to files in one cache directory. The directory is "LazyList" on external
 * storage when that is mounted, and the app's internal cache directory otherwise. The constructor
 * creates the directory, getFile names each file after its key's hash code, and clear deletes the
 * entries.
 */
package com.android.framework.util.view;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
    
    private File cacheDir;
    
    public FileCache(Context context) {
        //Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(),"LazyList");
        else
            cacheDir = context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }
    
    public File getFile(String url) {
        //Files are identified by the hash code of the key
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
        
    }
    
    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, so there is nothing
        // to delete.
        if(files == null)
            return;
        // Only direct entries are deleted. A non-empty subdirectory stays, because File.delete
        // fails on it.
        for(File f : files)
            f.delete();
    }

}
