/*
 * Wraps a dialog button's listener together with the mode code and button key it reports. A click
 * first queues a statistics message on the buried-point handler, then runs the wrapped listener.
 */
package com.vivo.upgradelibrary.upmode;

import android.view.View;

import com.vivo.upgradelibrary.UpgrageModleHelper;
import com.vivo.upgradelibrary.network.VivoUpgradeBuriedPointHandlerThread;

/**
 * Reports a dialog button's click (event 20 + button key) to the statistics, then runs the button's
 * own listener.
 */
public class BuriedPointOnClickListenerProxy implements View.OnClickListener {
    private final View.OnClickListener mListener;
    private final int mModeCode;
    private final int mButtonId;

    public BuriedPointOnClickListenerProxy(View.OnClickListener listener, int modeCode, int buttonId) {
        mListener = listener;
        mModeCode = modeCode;
        mButtonId = buttonId;
    }

    @Override
    public void onClick(View v) {
        UpgrageModleHelper helper = UpgrageModleHelper.getInstance();
        // The event code is 20 plus the button key, so button 1 gives 21 and button 3 gives 23.
        // The version is 0 when the helper has no current package info, and user mode is always
        // false here.
        VivoUpgradeBuriedPointHandlerThread.getHandler().obtainMessage(VivoUpgradeBuriedPointHandlerThread.BURIED_POINT,
                new VivoUpgradeBuriedPointHandlerThread.UpgradeBuriedParams(20 + mButtonId,
                        null == helper.mCurrentPackageInfo ? 0 : helper.mCurrentPackageInfo.versionCode,
                        mModeCode, false)).sendToTarget();
        // The report is only queued, so the wrapped listener runs right after without waiting for
        // it.
        mListener.onClick(v);
    }
}
