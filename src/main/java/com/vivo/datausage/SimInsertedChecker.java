/*
 * Reports whether a SIM is in the given slot by delegating to VivoSimCard.
 */
package com.vivo.datausage;

import com.vivo.telphony.VivoSimCard;

public class SimInsertedChecker{
	
	public static boolean isSimInserted(int slotId) {
		return VivoSimCard.isSimInserted(slotId);
	}
}
