/*
 * Adapts the SimInfoProvider interface by passing every call, with its arguments unchanged, to one
 * LegacySubInfoProvider built in the constructor. No result is altered, cached or checked here.
 * Null returns, default values and failures are whatever the wrapped object produces.
 */
package com.vivo.tel.common.sim;

import android.content.Context;

import com.vivo.tel.common.SimInfo2;
import com.vivo.tel.common.SimInfoProvider;

public class DefaultSimDelegate implements SimInfoProvider {

    /**
     * Assigned once in the constructor and never replaced, so every call reaches the same
     * instance.
     */
    private LegacySubInfoProvider delegate;

    public DefaultSimDelegate() {
        delegate = new LegacySubInfoProvider();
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
    public boolean isRadioOn(Context context, int slot) {
        return delegate.isRadioOn(context, slot);
    }

    @Override
    public SimInfo2 getSimInfoBySlot(Context context, int slot) {
        return delegate.getSimInfoBySlot(context, slot);
    }

}
