/*
 * Runs one device check per static method and writes the outcome into the DiagnosticResult the
 * caller passes in. Every check follows the same frame: it sends message 2 to the handler, gathers
 * data through a collector, detector or system property, sends 3 and 4, then sets type to the
 * given key, done to true, and fills content and suggestion before sending 5. Most checks call
 * SystemServices.init(context) before building a detector. Content and suggestion are strings
 * built from app resources, and an empty suggestion means nothing is advised. Each body sits in a
 * do-while(false) block, which runs exactly once.
 */
package com.vivo.uplog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemProperties;

import com.vivo.doctors.R;
import com.vivo.doctors.crashlog.CrashAnrCollector;
import com.vivo.doctors.crashlog.RootIntegrityCheck;
import com.vivo.doctors.detect.HardwareDetector;
import com.vivo.doctors.detect.SoftwareDetector;
import com.vivo.doctors.detect.StorageDetector;
import com.vivo.doctors.detect.SystemServices;
import com.vivo.doctors.util.DeviceInfo;
import com.vivo.doctors.util.NetworkUtils;
import com.vivo.uplog.DiagnosticManager.DiagnosticResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and keeps no state of its own, so every result travels through the
 * info object the caller supplies.
 */
public class InspectionItems {

	/**
	 * Lists crashed apps with their counts from the collector's name-to-count map. Entries named
	 * like this app, the OS label or "DoctorsHelper" are dropped. Each remaining entry is appended
	 * as two spaces, the name, "(", the count, the times text and ")". For example, {"Foo"=3} adds
	 * "  Foo(3" followed by the times string and ")".
	 */
	public static void checkAppCrashRecords(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();
		inspectingHandle.sendEmptyMessage(2);
		do {
			Map<String, Integer> crashMap = new HashMap<String, Integer>();
			CrashAnrCollector crashAnrCollector = new CrashAnrCollector(context);
			crashMap = crashAnrCollector.collectCrashes();

			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;
			// A null or empty map clears both fields. Otherwise content is appended to rather than
			// reset, so if every entry is filtered out, content and suggestion keep whatever
			// values info held before the call.
			if (crashMap == null || crashMap.isEmpty()) {
				info.content = "";
				info.suggestion = "";
			} else {
				for (Iterator<Map.Entry<String, Integer>> itr = crashMap.entrySet().iterator(); itr
						.hasNext(); ) {
					Map.Entry<String, Integer> entry = itr.next();
					String name = entry.getKey();
					int count = entry.getValue();


					// The same suggestion string is assigned for each kept entry, so it is set as
					// soon as one app passes the filter.
					if (!resources.getString(com.vivo.base.R.string.app_name).equals(name)
							&& !resources.getString(R.string.android_os).equals(name)
							&& !"DoctorsHelper".equals(name)) {
						info.content += "  "
								+ name
								+ "(" + count + resources.getString(R.string.cloud_inspect_times) + ")";
						info.suggestion = resources.getString(R.string.pc_inspect_third_anr_je);
					}
				}
			}
		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	/**
	 * Works like the crash check but uses collectAnrs. Entries are filtered and formatted in the
	 * same way and get the same suggestion resource.
	 */
	public static void checkAppAnrRecords(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();
		inspectingHandle.sendEmptyMessage(2);

		do {
			Map<String, Integer> anrMap = new HashMap<String, Integer>();
			CrashAnrCollector crashAnrCollector = new CrashAnrCollector(context);
			anrMap = crashAnrCollector.collectAnrs();

			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;
			if (anrMap == null || anrMap.isEmpty()) {
				info.content = "";
				info.suggestion = "";
			} else {
				for (Iterator<Map.Entry<String, Integer>> itr = anrMap.entrySet().iterator(); itr
						.hasNext(); ) {
					Map.Entry<String, Integer> entry = itr.next();
					String name = entry.getKey();
					int count = entry.getValue();


					if (!resources.getString(com.vivo.base.R.string.app_name).equals(name)
							&& !resources.getString(R.string.android_os).equals(name)
							&& !"DoctorsHelper".equals(name)) {
						info.content += "  "
								+ name
								+ "(" + count + resources.getString(R.string.cloud_inspect_times) + ")";
						info.suggestion = resources.getString(R.string.pc_inspect_third_anr_je);
					}
				}
			}

		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	/**
	 * Reads the persist.sys.is_root property. Exactly "1" reports rooted and adds a suggestion.
	 * Any other non-null value, including an empty one, reports not rooted. Only a null result
	 * gives "NA". No detector is used here, so SystemServices is not set up.
	 */
	public static void checkRoot(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();

		inspectingHandle.sendEmptyMessage(2);
		do {
			String isRoot = SystemProperties.get("persist.sys.is_root");

			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;

			if (isRoot != null) {
				if (isRoot.equals("1")) {
					info.content = resources.getString(R.string.is_root);
					info.suggestion = resources.getString(R.string.pc_inspect_root);
				} else {
					info.content = resources.getString(R.string.no_root);
					info.suggestion = "";
				}
			} else {
				info.content = "NA";
				info.suggestion = "";
			}

		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	public static void checkCpu(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();
		inspectingHandle.sendEmptyMessage(2);

		do {
			SystemServices.init(context);
			HardwareDetector hardwareDetector = new HardwareDetector();
			// This must run before the preference read below, because the CPU result is taken from
			// the "cpuramstab" preferences, not from a return value of the detector.
			hardwareDetector.runCpuOnly();

			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;
			SharedPreferences preferences = context.getSharedPreferences("cpuramstab", Context.MODE_PRIVATE);
			// A stored "cpu" value of 1 means normal. Any other value, including the default 0
			// when the key is absent, means abnormal.
			info.content = resources.getString(preferences.getInt("cpu", 0) == 1 ? R.string.normal : R.string.abnormal);
			info.suggestion = "";
		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	/**
	 * Mirrors checkCpu, using runRamOnly and the "ram" key of the same preferences file.
	 */
	public static void checkRam(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();
		inspectingHandle.sendEmptyMessage(2);

		do {
			SystemServices.init(context);
			HardwareDetector hardwareDetector = new HardwareDetector();
			hardwareDetector.runRamOnly();

			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;
			SharedPreferences preferences = context.getSharedPreferences("cpuramstab", Context.MODE_PRIVATE);
			info.content = resources.getString(preferences.getInt("ram", 0) == 1 ? R.string.normal : R.string.abnormal);
			info.suggestion = "";
		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	public static void checkFileSystem(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();
		inspectingHandle.sendEmptyMessage(2);

		do {
			SystemServices.init(context);

			String detectRet = "";
			File fimage = new File("/system/bin/richk");
			// The integrity check runs only on SDK 21 or later and only when /system/bin/richk
			// exists. Otherwise detectRet stays as initialised and is reported as content
			// unchanged.
			if ((DeviceInfo.sdkVersion >= 21) && fimage.exists()) {
				RootIntegrityCheck integrityChecker = new RootIntegrityCheck();
				detectRet = integrityChecker.checkFileIntegrity();
			}

			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;
			info.content = detectRet;

			// The suggestion is cleared only when the result text equals the OK resource string
			// exactly. Any other text gets the filesystem suggestion.
			if (resources.getString(R.string.cloud_inspect_fileintegrity_ok).equals(detectRet)) {
				info.suggestion = "";
			} else {
				info.suggestion = resources.getString(R.string.pc_inspect_filesystem);
			}

		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	// 系统空间
	public static void checkSystemSpace(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();
		inspectingHandle.sendEmptyMessage(2);

		do {
			SystemServices.init(context);
			StorageDetector storageDetector = new StorageDetector();
			String rom = storageDetector.getSystemRom();
			String freeRom = storageDetector.getSystemFreeRom();
			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;

			// Free space is divided by 1024 to give the GB figure, so it is treated as MB. A value
			// of 200 or more counts as enough. Below 200 adds the low-space tag and suggestion.
			// For example, "150" gives 150 / 1024 = 0.146, shown as rom + " / 0.15 GB(" + low text
			// + ")". The rom total is shown as returned, without conversion.
			if (Float.parseFloat(freeRom) >= 200.0f) {
				info.content = rom + " / " + String.format("%.2f", Float.parseFloat(freeRom) / 1024.0f) + " GB";
				info.suggestion = "";
			} else {
				info.content = rom
						+ " / "
						+ String.format("%.2f", Float.parseFloat(freeRom) / 1024.0f)
						+ " GB"
						+ "("
						+ resources.getString(R.string.cloud_inspect_systemspacelow)
						+ ")";
				info.suggestion = resources.getString(R.string.cloud_inspect_systemspacelow_suggest);
			}
		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	public static void checkStorageUsage(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();

		inspectingHandle.sendEmptyMessage(2);
		do {
			SystemServices.init(context);
			StorageDetector storageDetector = new StorageDetector();
			String sdTotal = storageDetector.getInternalSdTotal();
			String sdFree = storageDetector.getInternalSdFree();
			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;
			// The total is printed as returned, while the free value is divided by 1024 and
			// formatted to two decimals in the default locale. There is no threshold, so the
			// suggestion is always empty.
			info.content = sdTotal + " / " + String.format("%.2f", Float.parseFloat(sdFree) / 1024.0f) + " GB";
			info.suggestion = "";
		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	public static void checkMemory(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();

		inspectingHandle.sendEmptyMessage(2);
		do {
			SystemServices.init(context);
			StorageDetector storageDetector = new StorageDetector();
			String ramTotal = storageDetector.getRamTotal();
			String ramFree = storageDetector.getRamFree();
			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;

			// Free RAM must be strictly above 50 to count as enough, so exactly 50 already reports
			// low memory. For example, "40" gives 40 / 1024 = 0.039, shown as "0.04 GB" followed
			// by the low-memory tag.
			if (Float.parseFloat(ramFree) > 50.0f) {
				info.content = ramTotal + " / " + String.format("%.2f", Float.parseFloat(ramFree) / 1024.0f) + " GB";
				info.suggestion = "";
			} else {
				info.content = ramTotal
						+ " / "
						+ String.format("%.2f", Float.parseFloat(ramFree) / 1024.0f)
						+ " GB"
						+ "("
						+ resources.getString(R.string.cloud_inspect_memorylow)
						+ ")";
				info.suggestion = resources.getString(R.string.cloud_inspect_memorylow_suggest);
			}
		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	/**
	 * Reports the third-party apps from SoftwareDetector by display label, joined with commas.
	 */
	public static void checkAutoBoot(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();

		inspectingHandle.sendEmptyMessage(2);
		do {
			SystemServices.init(context);
			SoftwareDetector softwareDetector = new SoftwareDetector();
			List<String> autoApkList = softwareDetector.getThirdPartyAppList();
			List<String> autobootAppNames = new ArrayList<String>();
			String autoBootAppName = null;
			// 自启动显示APP名字
			for (int i = 0; i < autoApkList.size(); i++) {
				autoBootAppName = autoApkList.get(i);
				try {
					PackageManager pm = SystemServices.getInstance().getPackageManager();
					ApplicationInfo info_temp = pm.getApplicationInfo(autoBootAppName, 0);
					autoBootAppName = info_temp.loadLabel(pm).toString();
					autobootAppNames.add(autoBootAppName);

				} catch (final PackageManager.NameNotFoundException e) {
					autobootAppNames.add(autoBootAppName);
					e.printStackTrace();
				}
			}
			// Joins the labels with a trailing comma, then cuts at the last comma. For example,
			// ["A","B"] becomes "A,B,", and index 3 trims it to "A,B". An empty list stays ""
			// (index -1), which selects the empty suggestion below.
			autoBootAppName = "";
			for (String str : autobootAppNames) {
				autoBootAppName += str;
				autoBootAppName += ",";
			}
			int index = autoBootAppName.lastIndexOf(',');
			if (index > 0) {
				autoBootAppName = autoBootAppName.substring(0, index);
			}
			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;
			info.content = autoBootAppName; //动态显示内容
			// Any non-empty result produces the autoboot suggestion.
			if ("".equals(autoBootAppName)) {
				info.suggestion = "";
			} else {
				info.suggestion = resources.getString(R.string.autoboot_suggest);
			}
		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	// 三方安全
	public static void checkThirdPartySecurity(
			Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();

		inspectingHandle.sendEmptyMessage(2);
		do {
			SystemServices.init(context);
			SoftwareDetector softwareDetector = new SoftwareDetector();
			// Uses the same label lookup and comma joining as checkAutoBoot, but over
			// getThirdSecureApps and with the third-party-security suggestion.
			List<String> securePkgs = softwareDetector.getThirdSecureApps();
			List<String> secureAppLabels = new ArrayList<String>();
			String secureApps = null;
			// 显示APP名字
			for (int i = 0; i < securePkgs.size(); i++) {
				secureApps = securePkgs.get(i);
				try {
					PackageManager pm = SystemServices.getInstance().getPackageManager();
					ApplicationInfo info_temp = pm.getApplicationInfo(secureApps, 0);
					secureApps = info_temp.loadLabel(pm).toString();
					secureAppLabels.add(secureApps);

				} catch (final PackageManager.NameNotFoundException e) {
					secureAppLabels.add(secureApps);
					e.printStackTrace();
				}
			}
			secureApps = "";
			for (String str : secureAppLabels) {
				secureApps += str;
				secureApps += ",";
			}
			int index = secureApps.lastIndexOf(',');
			if (index > 0) {
				secureApps = secureApps.substring(0, index);
			}
			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;
			info.content = secureApps; //动态显示内容
			if ("".equals(secureApps)) {
				info.suggestion = "";
			} else {
				info.suggestion = resources.getString(R.string.thirdsecure_suggest);
			}
		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

	//  系统更新
	public static void checkSystemUpdate(Context context, Handler inspectingHandle, DiagnosticResult info, String key) {
		Resources resources = context.getResources();

		inspectingHandle.sendEmptyMessage(2);
		do {
			SystemServices.init(context);
			SoftwareDetector softwareDetector = new SoftwareDetector();
			String updateVersion = "";

			// The detector is queried only when the network is available. When offline, the
			// unknown-status text is used as the version and ends up as content.
			if (NetworkUtils.isNetworkAvailable(context)) {
				updateVersion = softwareDetector.checkSystemUpdate();
			} else {
				updateVersion = resources.getString(R.string.cloud_inspect_battery_unknown);
			}

			inspectingHandle.sendEmptyMessage(3);
			inspectingHandle.sendEmptyMessage(4);

			info.type = key;
			info.done = true;
			// A reply of "e" or "n", in either case, leaves content empty. Anything else is shown
			// as content.
			if ("e".equalsIgnoreCase(updateVersion) || "n".equalsIgnoreCase(updateVersion)) {
				info.content = "";
			} else {
				info.content = updateVersion;
				info.suggestion = resources.getString(R.string.pc_inspect_swt);
			}
			// The final suggestion depends only on this second network check. Online clears it,
			// and offline sets the network suggestion.
			if (NetworkUtils.isNetworkAvailable(context)) {
				info.suggestion = "";
			} else {
				info.suggestion = resources.getString(R.string.cloud_inspect_network_suggest);
			}
		} while (false);
		inspectingHandle.sendEmptyMessage(5);
	}

}
