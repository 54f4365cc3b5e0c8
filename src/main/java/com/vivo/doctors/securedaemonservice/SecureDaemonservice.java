/*
 * Bound service that exposes the process-management interface. onBind returns an anonymous stub
 * whose methods forward to ActivityManager for task lists and to the shared SpeedUpDataUtils
 * instance for app lists, kills and memory figures. The utility is created lazily on the first
 * call that needs it, so every such method checks it for null first. The stub's onTransact logs
 * the packages of the calling uid and then hands the call to the shared transaction switch, and
 * start commands do nothing beyond the default.
 */
package com.vivo.doctors.securedaemonservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class SecureDaemonservice extends Service {
	public List<ActivityManager.RunningTaskInfo> getRunningTasks2(int maxNum){
		return ((ActivityManager)getSystemService ("activity")).getRunningTasks(maxNum);
	}
	public List<ActivityManager.RecentTaskInfo> getRecentTasks2(int maxNum, int flags){
		return ((ActivityManager)getSystemService ("activity")).getRecentTasks(maxNum,flags);
	}
	/**
	 * Passes both values to the utility's removeTaskById, creating the utility here if no binder
	 * call has done so yet.
	 */
	public void setTaskPriority(int taskId, int priority){
	    if (appManager == null)
            appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
        appManager.removeTaskById(taskId, priority);
	}
	private String secureAppPackage = "com.iqoo.secure";
    /**
     * Package-visible and shared by setTaskPriority and the stub; it is filled on first use.
     */
    SpeedUpDataUtils appManager = null;
    private final ISecureDaemonservice.ISecureDaemonserviceStub binder = new ISecureDaemonservice.ISecureDaemonserviceStub(){
		@Override
		public void setTaskPriority(int taskId, int priority) {
		   	 SecureDaemonservice.this.setTaskPriority(taskId, priority);
		}
		@Override
		public List getRunningTasks(int maxNum) {
			 return SecureDaemonservice.this.getRunningTasks2(maxNum);
		}
		@Override
		public List getRecentTasks(int maxNum, int flags) {
			return SecureDaemonservice.this.getRecentTasks2(maxNum, flags);
		}
		@Override
		public List getAppList() {
			if (appManager == null)
				appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
			return appManager.getProtectedPackages();
		}
		@Override
		public List getBgAppList(boolean includeWhite, String pkgName) {
			if (appManager == null)
				appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
			// Returns the list from getRunningAppEntries directly. The other methods call it only
			// to fill the utility's state before they read a count or size.
			return appManager.getRunningAppEntries(includeWhite,pkgName);
		}
		@Override
		public long getAvailableMemory() {
			if (appManager == null)
				appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
			// readMemInfo refreshes the figures before getFreeMemSize reads one, and cleanMemory
			// uses the same pairing.
			appManager.readMemInfo();
			return appManager.getFreeMemSize();
		}
		@Override
		public int killAndCountApps(boolean includeWhite, String resourcePkg) {
			if (appManager == null)
				appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
			appManager.getRunningAppEntries(includeWhite, resourcePkg);
			return appManager.getRunningAppCount();
		}
		@Override
		public void killApps(boolean includeWhite, String resourcePkg) {
			if (appManager == null)
				appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
			appManager.getRunningAppEntries(includeWhite, resourcePkg);
			appManager.killBackgroundApps(includeWhite, resourcePkg);
		}
		@Override
		public long getReleasedRamSize(boolean includeWhite, String resourcePkg) {
			if (appManager == null)
				appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
			appManager.getRunningAppEntries(includeWhite, resourcePkg);
			return appManager.getReleasableMemSize();
		}
		 @Override
	     public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	     {
			 // getPackagesForUid gives every package sharing the caller's uid, or null when there
			 // are none.
			 PackageManager pm = getPackageManager();
			 String packageName=null; 
			 String packageName1=null;
			 String packageName2=null;
			 String packageName3=null;
			 String packageName4=null;
			 String packageName5=null;
		     String[] packages = pm.getPackagesForUid(getCallingUid());
		     Log.i("SecureDaemonservice", "onTransact()");
		     if (packages == null ||packages.length < 1)
		     {
		     }
		     else{
		    	 packageName = packages[0] ;
		    	 Log.i("SecureDaemonservice", "onTransact packageName : " + packageName);
		    	 if (packages.length >=2){
		    		 packageName1 = packages[1] ;
		    		 Log.i("SecureDaemonservice", "onTransact packageName1 : " + packageName1);
		    		 if (packages.length >=3){
			    		 packageName2 = packages[2] ;
			    		 Log.i("SecureDaemonservice", "onTransact packageName2 : " + packageName2);
			    		 if (packages.length >=4){
				    		 packageName3 = packages[3] ;
				    		 Log.i("SecureDaemonservice", "onTransact packageName3 : " + packageName3);
				    		 if (packages.length >=5){
					    		 packageName4 = packages[4] ;
					    		 Log.i("SecureDaemonservice", "onTransact packageName4 : " + packageName4);
					    		 if (packages.length >=6){
						    		 packageName5 = packages[5] ;
						    		 Log.i("SecureDaemonservice", "onTransact packageName5 : " + packageName5);
						    	 }
						     }
			    		 }
			    	 }
		    	 }
		     }
		
	         // The logging does not affect the call: every transaction, whoever the caller, is
	         // passed to the stub's switch.
	         return super.onTransact(code, data, reply, flags);
	     }
		@Override
		public long cleanMemory() {
			if (appManager == null)
				appManager = SpeedUpDataUtils.getInstance(getApplicationContext());
			appManager.readMemInfo();
			// Returns the total memory figure after a refresh; nothing in this method frees
			// memory.
			return appManager.getTotalMemSize();
		}
	};
	  @Override
	    public IBinder onBind(Intent intent) {
	        // Every bind gets the same stub instance.
	        return binder;
	    }

	    @Override
	    public void onCreate() {
	        super.onCreate();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        return super.onStartCommand(intent, flags, startId);
	    }
    
}
