/*
 * Provides a SimInfoProvider whose answers are fixed and report no usable SIM: sim id 0 for any
 * slot, a null subscriber id and SIM info, and false for the multi-SIM, inserted and radio checks;
 * the Context and other arguments are never read.
 */
package com.vivo.tel.common.sim;

import android.content.Context;

import com.vivo.tel.common.SimInfo2;
import com.vivo.tel.common.SimInfoProvider;

public class DefaultSimInfo implements SimInfoProvider
{
    @Override
    public long getSimIdBySlot(Context context, int slot)
    {
        return 0L;
    }

    @Override
    public String getSubscriberId3(Context context, long simid)
    {
        return null;
    }

    @Override
    public boolean isMultiSimCard(Context context)
    {
        return false;
    }

    @Override
    public boolean isSimInserted(Context context, int slot)
    {
        return false;
    }

    @Override
    public boolean isRadioOn(Context context, int slot)
    {
        return false;
    }

    @Override
    public SimInfo2 getSimInfoBySlot(Context context, int slot)
    {
        return null;
    }

}
