/*
 * Shows the floating ControlIndicatorView with the ongoing-help text taken from
 * ResourceHelper.getString2.
 */
package com.vivo.remoteassistance.util;

import android.content.Context;

import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.widget.ControlIndicatorView;

/**
 * Shows the floating indicator while a helper is connected; a tap on it returns to the screen.
 */
public class ConnectStateHelper {

    public static void showConnectedState(Context context) {
        ControlIndicatorView.show(context, ResourceHelper.getString2(R.string.remote_help_going_ellipsis));
    }
}
