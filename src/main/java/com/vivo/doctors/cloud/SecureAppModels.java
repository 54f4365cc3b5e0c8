/*
 * Holds the plain data types used by the app lists: AppInfo for one package's details, ViewHolder
 * for one row's views, and comparators that order AppInfo entries by ration, install time or
 * level, each placing the larger value first.
 */
package com.vivo.doctors.cloud;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Comparator;

public class SecureAppModels {

	public static class AppInfo {
		String packageName;
		CharSequence label;
		Drawable icon;
		ApplicationInfo applicationInfo;
		float sizeMb;
		boolean selected = false;
		String ration;
		String extra;
		long installTime;
		int level;
	}

	public static class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView sizeView;
		ImageView extraIconView;
		TextView extraTextView;
		String packageName;
		TextView rationView;
		Button uninstallButton;
	}

	public static class ByRationComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			int ratio1 = 0;
			int ratio2 = 0;
			try {
				// Takes the text before the first "%" as an integer, so "35%" gives 35; if a parse
				// throws, values parsed before it are compared and the rest stay 0.
				ratio2 = Integer.parseInt((((AppInfo) o2).ration.split("%"))[0]);
				ratio1 = Integer.parseInt((((AppInfo) o1).ration.split("%"))[0]);
				if (ratio1 == ratio2) {
					// On a tie the larger size comes first; the size difference is scaled by 100
					// and truncated, so 12.5 versus 12.3 compares as about 20.
					return (int) ((((AppInfo) o2).sizeMb - ((AppInfo) o1).sizeMb) * 100);
				}
			} catch (NumberFormatException e) {

			}
			return ratio2 - ratio1;
		}
	}

	public static class ByTimeComparator implements Comparator {
		public int compare(Object object1, Object object2) {
			long ratio1 = 0;
			long ratio2 = 0;
			ratio1 = (((AppInfo) object1).installTime);
			ratio2 = (((AppInfo) object2).installTime);
			// Compares instead of subtracting the two longs, so newer install times sort first
			// without narrowing to int.
			return ratio2 > ratio1 ? 1 : (ratio2 < ratio1 ? -1 : 0);
		}
	}

	public static class ByLevelComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			int level1 = 0;
			int level2 = 0;
			try {
				level2 = ((AppInfo) o2).level;
				level1 = ((AppInfo) o1).level;
				if (level1 == level2) {
                    // Same tie rule as ByRationComparator: equal levels put the larger size first.
                    return (int) ((((AppInfo) o2).sizeMb - ((AppInfo) o1).sizeMb) * 100);
                }
			} catch (NumberFormatException e) {

			}
			return level2 - level1;
		}
	}

}
