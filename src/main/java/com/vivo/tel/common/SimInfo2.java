/*
 * Mutable record of one SIM slot's details, the type SimInfoProvider.getSimInfoBySlot returns,
 * with a readable dump for logging.
 */
package com.vivo.tel.common;

import android.text.TextUtils;

public class SimInfo2 {

  public long simId = 0;
  public String iccId = "";
  public String displayName = "";
  public int nameSource = 0;
  public String number = "";
  public int displayNumberFormat = 0;
  public int color = 0;
  public int subscriptionType = 0;
  /**
   * Defaults to -1, as do carrierType and cardType; the other numeric fields start at 0 and the
   * strings empty.
   */
  public int slot = -1;
  public int carrierType = -1;
  public String operator = "";
  public String operatorName = "";
  public int simState = 0;
  public int simType = 0;
  public int cardType = -1;
  /**
   * Holds the text built by the first toString call.
   */
  String cachedString;

  /**
   * Built once and then reused, so fields changed after the first call do not appear. Empty or
   * null iccId, displayName and number print as null; subscriptionType, carrierType, simState,
   * simType and cardType are left out.
   */
  public String toString() {
    if (this.cachedString == null) {
      StringBuilder builder = new StringBuilder();
      builder.append("vvvvvvvvvvvvvvvv TSimInfo is:");
      builder.append("\nTSimInfo.mSimId:                " + this.simId);
      builder.append("\nTSimInfo.mICCId:                ");
      if (TextUtils.isEmpty(this.iccId)) {
        builder.append("null");
      } else {
        builder.append(this.iccId);
      }

      builder.append("\nTSimInfo.mDisplayName:          ");
      if (TextUtils.isEmpty(this.displayName)) {
        builder.append("null");
      } else {
        builder.append(this.displayName);
      }

      builder.append("\nTSimInfo.mNameSource:           " + this.nameSource);
      builder.append("\nTSimInfo.mNumber:               ");
      if (TextUtils.isEmpty(this.number)) {
        builder.append("null");
      } else {
        builder.append(this.number);
      }

      builder.append("\nTSimInfo.mDispalyNumberFormat:  "
          + this.displayNumberFormat);
      builder.append("\nTSimInfo.mColor:                " + this.color);
      builder.append("\nTSimInfo.mSlot:                 " + this.slot);
      builder.append("\nTSimInfo.mOperator:     " + this.operator);
      builder.append("\nTSimInfo.mOperatorName:     " + this.operatorName);
      this.cachedString = builder.toString();
    }
    return this.cachedString;
  }
}
