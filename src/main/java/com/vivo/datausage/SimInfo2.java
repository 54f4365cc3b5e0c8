/*
 * Holds one SIM's details for the data-usage code, filled by the constructor or by the copy
 * helpers in SimInfoCache. Equality goes through isDifferentFrom, which compares only state, IDs,
 * color, slot, name and number, treating null and empty text alike. SimInfoCache's contains checks
 * on its cached list therefore follow that rule. toString builds its text once and caches it.
 */
package com.vivo.datausage;

import android.text.TextUtils;

public class SimInfo2 {
	public long subId;
	public boolean active = false;
	public int color;
	public String displayName = "";
	public String number = "";
	public String iccId;
	public int displayNumberFormat = -1;
	public int slotId = -1;
	public int simIconRes = -1;
	String cachedString;

	public SimInfo2() {
		// A subId of -1 marks an entry with no SIM details; SimInfoCache adds one such entry when
		// its telephony source returns no list.
		subId = -1;
	}

	public SimInfo2(long subId, int slotId, String iccId, String displayName,
			String number, int dispalyNumberFormat, int color, int simBackgroundRes) {
		this.subId = subId;
		this.slotId = slotId;
		this.iccId = iccId;
		this.displayName = displayName;
		this.number = number;
		this.displayNumberFormat = dispalyNumberFormat;
		this.color = color;
		this.simIconRes = simBackgroundRes;
	}

	public boolean isDifferentFrom(SimInfo2 other) {
		// Text fields count as equal when both are null or empty, so a null name matches "" while
		// "SIM1" and "SIM2" differ. iccId, displayNumberFormat and simIconRes are not compared.
		return (active != other.active
				|| subId != other.subId
				|| color != other.color
				|| slotId != other.slotId
				|| (TextUtils.isEmpty(other.displayName) ? !TextUtils.isEmpty(displayName) : (TextUtils.isEmpty(
						displayName) || !displayName.equals(other.displayName)))
                || (TextUtils.isEmpty(other.number) ? !TextUtils.isEmpty(number) : (TextUtils.isEmpty(
                        number) || !number.equals(other.number))));
	}

	/**
	 * Check if two SIMInfo are the same.
	 * 
	 * @param obj
	 *            the object to compare with.
	 * @return true when two SIMInfo have the same value. Otherwise is false.
	 */
	@Override
	public boolean equals(Object obj) {
		if ((this != null && obj == null) || (this == null && obj != null)
				|| !(obj instanceof SimInfo2)) {
			return false;
		} else if (this == null && obj == null) {
			return true;
		}

		SimInfo2 other = (SimInfo2) obj;
		// Equality is the inverse of isDifferentFrom, which SimInfoCache relies on when it calls
		// contains on its cached list.
		return !isDifferentFrom(other);
	}

	/**
	 * Calculate the hash code of the object.
	 * 
	 * @return the hash code calculated.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		// The text is built on first use only; later field changes do not show up in it, because
		// cachedString is never cleared.
		if (cachedString == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("SimInfo is:");
			sb.append("\nSimInfo.mSimState:         " + this.active);

			sb.append("\nSimInfo.mSimId:            " + this.subId);
			sb.append("\nSimInfo.mSlot:             " + this.slotId);
			sb.append("\nSimInfo.mICCId:            ");
			if (TextUtils.isEmpty(this.iccId)) {

				sb.append("null");
			} else {
				sb.append(this.iccId);
			}

			sb.append("\nSimInfo.mDisplayName:      ");
			if (TextUtils.isEmpty(this.displayName)) {

				sb.append("null");
			} else {
				sb.append(this.displayName);
			}

			sb.append("\nSimInfo.mNumber:           ");
			if (TextUtils.isEmpty(this.number)) {
				sb.append("null");
			} else {
				sb.append(this.number);
			}

			sb.append("\nSimInfo.mDispalyNumberFormat:" + this.displayNumberFormat);
			sb.append("\nSimInfo.mColor:            " + this.color);
			sb.append("\nSimInfo.mSimBackgroundRes: " + this.simIconRes);
			cachedString = sb.toString();
		}
		return cachedString;
	}

	public interface SimInfoListener {
		void onSimInfoChanged();
	}
}
