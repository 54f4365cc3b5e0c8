/*
 * Sends debug messages to the Android log under the tag given at construction.
 */
package com.vivo.tel.common;

import android.util.Log;

public class TelLogger {

  private String tag = "tel.common";

  public TelLogger(String tag) {
    this.tag = tag;
  }

  public void logDebug(String message) {
    Log.d(this.tag, message);
  }

}
