/*
 * Per-slot SIM queries that TelManager both implements and forwards to one chosen implementation;
 * getSubscriberId3 takes a long sim ID, the type getSimIdBySlot returns.
 */
package com.vivo.tel.common;

import android.content.Context;

public abstract interface SimInfoProvider
{
  public abstract SimInfo2 getSimInfoBySlot(Context context, int slot);
  
  public abstract long getSimIdBySlot(Context context, int slot);
  
  public abstract String getSubscriberId3(Context context, long simId);
  
  public abstract boolean isMultiSimCard(Context context);
  
  public abstract boolean isRadioOn(Context context, int slot);
  
  public abstract boolean isSimInserted(Context context, int slot);
}
