/*
 * Holds a title, one Result.DeviceInfo and a list of Result.AppInfo entries.
 */
package com.vivo.result;

import java.util.ArrayList;

public class DeviceAppReport {
      public Result.DeviceInfo deviceInfo; //设备信息
      public String title;
      public ArrayList<Result.AppInfo> appList = new ArrayList<Result.AppInfo>();
}
