/*
 * Finds reclaimable space and removes it: app caches through PackageManager calls with observer
 * callbacks, junk and APK files under storage, system log directories and configured cache paths
 * under external storage. One shared instance keeps scan results in fields; scanAll runs four
 * scanner threads and blocks until all report back, and cleanAll then deletes what the scans
 * recorded and resets the totals. Each asynchronous PackageManager call is made blocking by
 * waiting on a lock that its observer notifies. Configured cache paths are deleted during the scan
 * itself, and getTotalSize adds cache, junk, special-file and APK sizes but not log sizes.
 */
package com.vivo.doctors.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.vivo.doctors.detect.MainApplication;
import com.vivo.result.Response;
import com.vivo.result.Response.CacheFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SystemCleaner {

	private static SystemCleaner instance = null;
	private Context context = null;
	private PackageManager packageManager = null;

	// package info
	private List<PackageInfo> installedPackages = null;

	// App Cache
	private ArrayList<String> cachedPackageNames = new ArrayList<String>();

	private long cacheSize = 0;
	
	/**
	 * Counts finished scanner threads in scanAll; it is read and changed only under that call's
	 * threadLock.
	 */
	int finishedThreads = 0;
	
	/**
	 * Adds a package's cache size and name only when the query succeeded with a nonzero cache, but
	 * notifies in every case so the waiting scanAppCaches resumes even when nothing is added.
	 */
	private final IPackageStatsObserver.Stub statsObserver = new IPackageStatsObserver.Stub() {

		private long lastSize = 0;

		@Override
		public void onGetStatsCompleted(PackageStats pStats, final boolean pSucceeded) {
			synchronized (statsLock) {
				if (pSucceeded && pStats.cacheSize != 0) {
					lastSize = pStats.cacheSize;
					cacheSize += lastSize;
					cachedPackageNames.add(pStats.packageName);
				}
				statsLock.notifyAll();
			}
		}
	};

	/**
	 * Declared after the observer that locks on it; the observer only reaches it on callback,
	 * after construction has finished.
	 */
	private Object statsLock = new Object();

	// Delete App Cache
	private final IPackageDataObserver.Stub deleteObserver = new IPackageDataObserver.Stub() {
		@Override
		public void onRemoveCompleted(final String pPackageName, final boolean pSucceeded) {
			synchronized (deleteLock) {
				deleteLock.notifyAll();
			}
		}
	};
	private Object deleteLock = new Object();

	// Scan rubbish files in external storage
	private final String storageRoot = Environment.getStorageDirectory().getPath();
	private final String thumbnailExt = ".thumbnails";
	private final String logExt = ".log";
	private final String tmpExt = ".tmp";
	private final String apkExt = ".apk";
	private final String otgDir = "otg";

	/**
	 * Filled by scanJunkFiles and emptied by deleteJunkFiles; junkSize tracks the bytes of these
	 * files.
	 */
	private ArrayList<File> junkFiles = new ArrayList<File>();
	private long junkSize = 0;
	
	//Scan system logs
	private long systemLogSize = 0;
	private ArrayList<File> logFiles = new ArrayList<File>();
	/**
	 * Scanned by scanSystemLogDirs. scanJunkFiles stops at these exact paths so their files are
	 * not counted twice.
	 */
	private final String[] systemLogDirs = { "/data/anr", "/data/tombstones", "/data/dontpanic", "/data/tflog", "/storage/sdcard0/bbk_log",
		"/storage/sdcard0/bbklog", "/storage/sdcard0/mtklog" };

	//Scan apks
	private ArrayList<File> apkFiles = new ArrayList<File>();
	private long apkSize = 0;

    /**
     * deletePackage holds this lock across the call and its wait, and PackageDeleteObserver
     * notifies on it.
     */
    private Object uninstallLock = new Object();
    
    //Processes never reported as background
    private final String[] protectedPackages = {
    	"com.android.defcontainer"    	
	};
    
    
    //Search for specified large files
    private List<LargeFile> largeFiles = new ArrayList<LargeFile>();
    
    //Logic Paths
    private final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        
    //Specified files 
    private long specialFileSize = 0;
    
	private SystemCleaner(Context context) {
		this.context = context;
		this.packageManager = context.getPackageManager();
	}

	/**
	 * Built on the first call from the application context; later calls return that instance
	 * whatever context they pass.
	 */
	public static SystemCleaner getInstance(Context context) {
		if (SystemCleaner.instance == null) {
			SystemCleaner.instance = new SystemCleaner(context.getApplicationContext());
		}
		return SystemCleaner.instance;

	}

	public static void logDebug(String pLog) {
		Log.d("SystemUtils", pLog);
	}

	/**
	 * Each call adds only its own file, so a directory call returns 0 while its children add to
	 * apkSize themselves. Example: a folder holding a 10-byte APK and a 20-byte APK raises apkSize
	 * by 30 but returns 0. Access is guarded by apkFiles because scanJunkFiles adds to the same
	 * list and size on another thread.
	 */
	private long collectApkFiles(File root) {
		long totalSize = 0;
		ArrayList<File> rList = new ArrayList<File>();
		if (root == null) {
			return 0;
		}

		if (!root.exists()) {
			return totalSize;
		}

		if (root.isFile()) {
			if (root.getName().endsWith(apkExt)) {
				rList.add(root);
				totalSize += root.length();
			}
		} else if (root.isDirectory()) {
			File[] files = root.listFiles();
			if (files == null) {
				logDebug("files = null");
			} else {
				for (File f : files) {
					collectApkFiles(f);
				}
			}
		}
		synchronized (apkFiles) {
			apkSize += totalSize;
			apkFiles.addAll(rList);
		}
		logDebug("apk size = " + totalSize);
		return totalSize;
	}

	/**
	 * Deletes every file under root regardless of name, adding its length first, so a failed
	 * delete is still counted; directories are left in place. Returns the running specialFileSize,
	 * not just this call's bytes.
	 */
	private long deleteSpecialFiles(File root){
		if (root == null) {
			return specialFileSize;
		}
		if (!root.exists()) {
			return specialFileSize;
		}
		if(root.isFile()){
			specialFileSize += root.length();
			root.delete();
		}else if(root.isDirectory()){
			File[] files = root.listFiles();
			if(files != null){
				for (File f : files) {
					deleteSpecialFiles(f);
				}
			}
		}
		return specialFileSize;
	}
	
	/**
	 * Resets the APK list and size so getTotalSize stops counting them.
	 */
	private void clearApkFiles() {
		for (File file : apkFiles) {
		}
		apkFiles.clear();
		apkSize = 0;
	}
	
	private void clearLargeFiles(){
		largeFiles.clear();
	}

	/**
	 * Counts every readable file under root whatever its name; unreadable or missing roots add
	 * nothing. As in collectApkFiles, a directory call returns 0 while its files add to the shared
	 * totals.
	 */
	public long scanLogFiles(File root) {
		long totalSize = 0;
		if (root == null) {
			return 0;
		}
		if (!root.exists() || !root.canRead()) {
			return 0;
		}
		ArrayList<File> rList = new ArrayList<File>();
		if (root.isFile()) {
			rList.add(root);
			totalSize += root.length();
		} else if (root.isDirectory()) {
			File[] files = root.listFiles();
			if(files != null){
				for (File f : files) {
					scanLogFiles(f);
				}
			}
		}
		
		logFiles.addAll(rList);
		systemLogSize += totalSize;
		return totalSize;
	}

	/**
	 * Returns the names of processes at importance 400 or 500 that pass the uid, provider and
	 * protected-name filters; any other importance, such as 300, is dropped.
	 */
	public List<String> getBackgroundProcesses(boolean flag){
		ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
		List<String> backProcesses = new ArrayList<String>();
		int numProc = procList.size();
		for (int i=0; i<numProc; ++i){
			RunningAppProcessInfo appInfo = procList.get(i);
			
			if(appInfo.uid==1001 || appInfo.uid==1000 || appInfo.uid==1007){
				continue;
			}
			if (appInfo.importanceReasonCode ==1) {
				// process is kept alive by a content provider in use
				continue;
			}
			if(appInfo.importance==2
					|| appInfo.importance==RunningAppProcessInfo.IMPORTANCE_FOREGROUND //100
					|| appInfo.importance==RunningAppProcessInfo.IMPORTANCE_VISIBLE //200
					){
				continue;
			}
            boolean isDefaultPackage = false;
            for(String pkgName : protectedPackages){              
                if(appInfo.processName.equals(pkgName)){
                    isDefaultPackage = true;
                    break;
                }               
            }
            if ((isDefaultPackage == false) 
            		&& (appInfo.importance==RunningAppProcessInfo.IMPORTANCE_BACKGROUND //400
                		|| appInfo.importance==RunningAppProcessInfo.IMPORTANCE_EMPTY)){ //500
				backProcesses.add((appInfo.processName));
			}
		}
		return backProcesses;
	}
	
	/**
	 * Holds the instance lock, so a scan cannot overlap cleanAll's deletion step. Only
	 * scanAppCaches resets its own total; the junk, log, APK and special-file totals keep growing
	 * across repeated scans until cleanAll clears them.
	 */
	public void scanAll() {
		synchronized (this) {
			final Object threadLock = new Object();
			finishedThreads = 0;
			// Both scans in this thread touch apkFiles, and so does the junk thread, which is why
			// those accesses lock on it.
			new Thread(){
				public void run() {
					scanAppCaches();
					collectApkFiles(new File("/data/local/tmp"));
					synchronized (threadLock) {
						finishedThreads++;
						threadLock.notifyAll();
					}
				};
			}.start();

			new Thread(){
				public void run() {
					scanJunkFiles(new File(storageRoot));
					synchronized (threadLock) {
						finishedThreads++;
						threadLock.notifyAll();
					}
				};
			}.start();

			new Thread(){
				public void run() {
					scanSystemLogDirs();
					synchronized (threadLock) {
						finishedThreads++;
						threadLock.notifyAll();
					}
				};
			}.start();
			
			new Thread(){
				public void run() {
					scanSpecialFiles();
					synchronized (threadLock) {
						finishedThreads++;
						threadLock.notifyAll();
					}
				};
			}.start();
			
			synchronized (threadLock) {
				// The loop rechecks the count after every wake, so early finishers and spurious
				// wakeups do not end the wait; an interrupt is printed and waiting continues.
				while(finishedThreads != 4)
				try {
					threadLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			logDebug("mSystemRubbishSize = " + junkSize);
			logDebug("mSystemLogSize = " + systemLogSize);
			logDebug("CacheSize = " + getTotalSize());
		}
	}

	/**
	 * Walks the tree and records readable files of at least limitSize bytes, the limit included.
	 * Results add to largeFiles, which only scanLargeFiles clears.
	 */
	public void findLargeFiles(String pathName, int limitSize){
		if(pathName == null || "".equals(pathName)){
			return;
		}
		File root = new File(pathName);
		if(!root.exists()){
			return;
		}
		if(root.isDirectory()){
			File[] files = root.listFiles();
			if(files != null){
				for (File f : files) {
					findLargeFiles(f.getAbsolutePath(), limitSize);
				}
			}
		}else if(root.isFile() && root.canRead()){
			if(root.length() >= limitSize){
				LargeFile largeFile = new LargeFile();
				largeFile.fileName = root.getName();
				largeFile.filePath = root.getAbsolutePath();
				largeFile.fileSize = root.length();
				largeFiles.add(largeFile);
			}
		}
	}
	
	public void forceStopPackages(List<String> pkgList){
		String ignorePackageName = context.getPackageName();
		ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
	    for(String pkg:pkgList){           
	        // Skips this app's own package and any package starting with com.android.remotecare.
	        if(!ignorePackageName.equals(pkg) && !pkg.startsWith("com.android.remotecare")){
	            manager.forceStopPackage(pkg);
	        }
	    }
	}
	
	/**
	 * Matches file names case-insensitively: .thumbnails, .log and .tmp files go to junkFiles, and
	 * .apk files go to apkFiles under its lock. Example: "Cache.TMP" counts as junk and "game.apk"
	 * as an APK.
	 */
	public long scanJunkFiles(File root) {
		long totalSize = 0;
		if (root == null) {
			return 0;
		}
		if (!root.exists() || !root.canRead()) {
			return 0;
		}
		ArrayList<File> rList = new ArrayList<File>();
		if (root.isFile()) {
			String name = root.getName().toLowerCase();
			if (name.endsWith(thumbnailExt) || name.endsWith(logExt) || name.endsWith(tmpExt)) {
				rList.add(root);
				totalSize += root.length();
			}
			if (name.endsWith(apkExt)) {
				synchronized (apkFiles) {
					apkSize += root.length();
					apkFiles.add(root);
				}
			}
		} else if (root.isDirectory()) {
			// Stops at the system log directories so that scanLogFiles alone counts them.
			for (String sysDir : systemLogDirs) {
				if (sysDir.equals(root.getAbsolutePath())) {
					return totalSize;
				}
			}
			File[] files = root.listFiles();
			if(files != null){
				for (File f : files) {
					scanJunkFiles(f);
				}
			}
		}
		junkFiles.addAll(rList);
		junkSize += totalSize;
		return totalSize;
	}
	
	/**
	 * Deletion runs under the instance lock. After that, loose .tmp files directly in /data/app
	 * are removed without recursing into subfolders.
	 */
	public void cleanAll(){
		synchronized (this) {
			deleteAppCaches();
			deleteJunkFiles();
			deleteSystemLogs();
			clearApkFiles();
			resetSpecialFileSize();
		}
		File rootFile = new File("/data/app");
		File[] files = rootFile.listFiles();
		if (files != null) {
			for(File file:files){
				if(file.isFile() && file.getName().endsWith(tmpExt)){
					file.delete();
				}
			}
		}
	}

	/**
	 * The lock is held from the call until wait releases it, so the observer's notify cannot
	 * arrive before the wait begins; statsLock and deleteLock use the same pattern.
	 */
	public void deletePackage(String pkgName){
		synchronized (uninstallLock){
			packageManager.deletePackage(pkgName, new PackageDeleteObserver(), 0);
			try {
				uninstallLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
		@Override
		public void packageDeleted(String packageName, int returnCode) {
			synchronized (uninstallLock){
				uninstallLock.notifyAll();
			}
		}
	}

	public long getSystemLogSize(){
		return systemLogSize;
	}
	
	/**
	 * Resets cacheSize but not cachedPackageNames, which only deleteAppCaches clears. Skips this
	 * app and any package without a /data/data/<pkg>/cache/ folder, and each query blocks until
	 * statsObserver reports.
	 */
	public long scanAppCaches() {

		installedPackages = packageManager.getInstalledPackages(0);
		cacheSize = 0;
		int size = installedPackages.size();
		for (int i = 0; i < size; i++) {
			String pkgName = installedPackages.get(i).packageName;
			if(pkgName!=null && pkgName.equals(context.getPackageName())){
				continue;
			}
			File cacheFile = new File("/data/data/" + pkgName + "/cache/");
			if (cacheFile != null && cacheFile.exists()) {

				synchronized (statsLock) {
					packageManager.getPackageSizeInfo(pkgName, statsObserver);
					try {
						statsLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
		logDebug("mCacheFilesSize = " + cacheSize);
		return cacheSize;
	}

	/**
	 * Makes one blocking removal per recorded package, then clears the list and cacheSize.
	 */
	public void deleteAppCaches() {

		int cachedPkgSize = cachedPackageNames.size();

		for (int i = 0; i < cachedPkgSize; i++) {

			synchronized (deleteLock) {

				packageManager.deleteApplicationCacheFiles(cachedPackageNames.get(i), deleteObserver);
				try {
					deleteLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

		cachedPackageNames.clear();
		cacheSize = 0;
	}

	/**
	 * System logs are left out; getSystemLogSize reports them separately.
	 */
	public long getTotalSize() {
		return cacheSize + junkSize + specialFileSize + apkSize;
	}

	/**
	 * Delete results are not checked; the list and size are reset either way.
	 */
	public void deleteSystemLogs() {
		for (File logFile : logFiles) {
			logFile.delete();
		}
		logFiles.clear();
		systemLogSize = 0;
	}
	
	/**
	 * Returns the cumulative systemLogSize, which includes earlier scans that were not yet
	 * cleaned.
	 */
	public long scanSystemLogDirs(){
		for (String path : systemLogDirs) {
			File associatedDir = new File(path);
			scanLogFiles(associatedDir);
		}
		return systemLogSize;
	}

	
	public void deleteJunkFiles() {
		for (File target : junkFiles) {
			target.delete();
		}
		junkFiles.clear();
		junkSize = 0;
	}
	
	public void scanLargeFiles(){
		clearLargeFiles();
		// 10 * 1024 * 1024 = 10485760 bytes, so files of 10 MiB or more are listed.
		findLargeFiles(storageRoot, 10 * 1024 * 1024);
	}
	
	/**
	 * Returns the live list, which the next scanLargeFiles call clears and refills.
	 */
	public List<LargeFile> getLargeFiles(){
		return largeFiles;
	}
	
	public class LargeFile{
		public String fileName;
		public String filePath;
		public long fileSize;
	}
	
	public long scanSpecialFiles(){
		// Deletes paths from two sources: the cache entries of the application's Response and each
		// line of the asset config/cache_path.ini. The application context must be a
		// MainApplication. Blank paths and paths that resolve outside external storage are
		// skipped.
		Response configuration = ((MainApplication)context.getApplicationContext()).getResponse();
		if(configuration != null){
			Iterator<CacheFile> configCache = configuration.cache.iterator();
			while(configCache.hasNext()){
				CacheFile cacheFile = configCache.next();
				String[] paths = cacheFile.path;
				for(String path:paths){
					if(path == null || "".equals(path.trim())){
						continue;
					}
					File target = resolveUnderExternalRoot(path);
					if(target == null){
						continue;
					}
					deleteSpecialFiles(target);
				}
			}
		}
		
		ArrayList<String> cachePaths = new ArrayList<String>();
        AssetManager assetManager = context.getAssets();
        try {
			InputStream is = assetManager.open("config/cache_path.ini");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String path = null;
			while((path = br.readLine()) != null){
				cachePaths.add(path.trim());
			}
			br.close();
			is.close();
		} catch (IOException e) {
			// If the asset cannot be read, only the Response paths are used.
			e.printStackTrace();
		}
		for(String path : cachePaths){
			if(path == null || "".equals(path.trim())){
				continue;
			}
			File target = resolveUnderExternalRoot(path);
			if(target == null){
				continue;
			}
			deleteSpecialFiles(target);
		}
        logDebug("mSpecialFileSize = " + specialFileSize);
		return specialFileSize;
	}
	
	public void resetSpecialFileSize(){
		specialFileSize = 0;
	}

	/**
	 * Returns the target only if its canonical path is the external root or lies under it, after
	 * symlinks and ".." are resolved. Example with root "/storage/emulated/0/": "Download/x" is
	 * kept, while "../../data" becomes "/storage/data" and gives null. Appending the separator
	 * keeps a sibling such as "/storage/emulated/0x" from matching.
	 */
	private File resolveUnderExternalRoot(String path) {
		try {
			String base = new File(externalRoot).getCanonicalPath();
			File target = new File(externalRoot + path);
			String targetPath = target.getCanonicalPath();
			if (targetPath.equals(base) || targetPath.startsWith(base + File.separator)) {
				return target;
			}
			logDebug("path outside external storage: " + path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
