/*
 * Sets SIM and subscription state on Robolectric's telephony shadows and checks what the
 * TelManager singleton reports for single- and dual-SIM phones. Single-SIM data is set on
 * TelephonyManager, dual-SIM data as an active SubscriptionInfo, and each field TelManager reports
 * for a slot is compared with what was set.
 */
package com.vivo.tel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.vivo.doctors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TelManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony =
            shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    /**
     * One shared instance; the tests hand it the context on every call rather than at creation.
     */
    private final TelManager tel = TelManager.getInstance();

    @Test
    public void describesTheSimOfASingleSimPhone() {
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSimOperator("46001");
        telephony.setSimOperatorName("Unicom");
        telephony.setLine1Number("13800000000");

        assertFalse(tel.isMultiSimCard(context));
        assertTrue(tel.isSimInserted(context, 0));
        SimInfo2 info = tel.getSimInfoBySlot(context, 0);
        assertEquals(0, info.slot);
        // With one SIM, slot 0 is expected to report simId 1 even though no subscription was set.
        assertEquals(1, info.simId);
        assertEquals("46001", info.operator);
        assertEquals("Unicom", info.operatorName);
        assertEquals("13800000000", info.number);
        // On a single-SIM phone the carrier icon is the first SIM's drawable.
        assertEquals(R.drawable.bbk_contacts_sim_icon, info.carrierType);
    }

    @Test
    public void findsNoSimInAnEmptySlot() {
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(tel.isSimInserted(context, 0));
        assertNull(tel.getSimInfoBySlot(context, 0));
    }

    @Test
    public void describesEachSimOfADualSimPhone() {
        // A phone count of 2 makes isMultiSimCard true; slot 0 is left absent so only slot 1 is
        // described.
        telephony.setPhoneCount(2);
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_READY);
        // Subscription id 7 sits in slot 1, so the id read back for slot 1 must come from this
        // info and not from the slot number.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).setDisplayName("Work")
                        .setNumber("13900000000").setCarrierName("Mobile").buildSubscriptionInfo());

        assertTrue(tel.isMultiSimCard(context));
        assertTrue(tel.isSimInserted(context, 1));
        assertFalse(tel.isSimInserted(context, 0));
        assertEquals(7, tel.getSimIdBySlot(context, 1));
        SimInfo2 info = tel.getSimInfoBySlot(context, 1);
        assertEquals(7, info.simId);
        assertEquals(1, info.slot);
        assertEquals("Work", info.displayName);
        assertEquals("13900000000", info.number);
        assertEquals("Mobile", info.operatorName);
        // The SIM in the second slot gets the second SIM icon.
        assertEquals(R.drawable.bbk_contacts_sim_icon2, info.carrierType);
        // An absent slot yields null even on a dual-SIM phone.
        assertNull(tel.getSimInfoBySlot(context, 0));
    }
}
