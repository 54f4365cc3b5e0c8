/*
 * A plain FrameLayout that adds no behaviour; its only constructor is the one used when inflating
 * from XML with attributes.
 */
package com.vivo.doctors.ui.RevealLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A tile of the maintenance page; MaintenanceLayout shows, hides and animates it.
 */
public class RevealLayout extends FrameLayout {

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
