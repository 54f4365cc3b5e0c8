/*
 * Forwards each SimInfoProvider call unchanged to one MSimSimAccess, and that object's reflection
 * lookups all run when this delegate is constructed. Results, including the 0, false, null or
 * empty-string fallbacks of MSimSimAccess, pass straight back to the caller.
 */
package com.vivo.tel.common.sim;

import android.content.Context;

import com.vivo.tel.common.SimInfo2;
import com.vivo.tel.common.SimInfoProvider;

public class MSimDelegate implements SimInfoProvider {

    /**
     * The only MSimSimAccess this delegate uses. It is created in the constructor and never
     * reassigned.
     */
    private MSimSimAccess delegate;

    public MSimDelegate() {
        delegate = new MSimSimAccess();
    }

    @Override
    public long getSimIdBySlot(Context context, int slot) {
        return delegate.getSimIdBySlot(context, slot);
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
    public boolean isSimInserted(Context context, int slot) {
        return delegate.isSimInserted(context, slot);
    }

    @Override
    public boolean isRadioOn(Context context, int slotId) {
        return delegate.isRadioOn(context, slotId);
    }

    @Override
    public SimInfo2 getSimInfoBySlot(Context context, int slot) {
        return delegate.getSimInfoBySlot(context, slot);
    }

}
