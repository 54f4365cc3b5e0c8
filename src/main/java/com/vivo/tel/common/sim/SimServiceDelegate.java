/*
 * Implements SimInfoProvider by forwarding each of its six methods, arguments unchanged, to one
 * MtkSimAccess instance.
 */
package com.vivo.tel.common.sim;

import android.content.Context;

import com.vivo.tel.common.SimInfo2;
import com.vivo.tel.common.SimInfoProvider;

public class SimServiceDelegate implements SimInfoProvider {
    /**
     * Created with this object and never reassigned, so every call reaches the same instance and
     * its result is returned as is.
     */
    private MtkSimAccess delegate = new MtkSimAccess();

    @Override
    public long getSimIdBySlot(Context context, int slotIndex) {
        return delegate.getSimIdBySlot(context, slotIndex);
    }

    @Override
    public String getSubscriberId3(Context context, long simId) {
        return delegate.getSubscriberId3(context, simId);
    }

    @Override
    public boolean isMultiSimCard(Context context) {
        return delegate.isMultiSimCard(context);
    }

    @Override
    public boolean isSimInserted(Context context, int slotId) {
        return delegate.isSimInserted(context, slotId);
    }

    @Override
    public boolean isRadioOn(Context context, int slotId) {
        return delegate.isRadioOn(context, slotId);
    }

    @Override
    public SimInfo2 getSimInfoBySlot(Context context, int slotId) {
        return delegate.getSimInfoBySlot(context, slotId);
    }
}
