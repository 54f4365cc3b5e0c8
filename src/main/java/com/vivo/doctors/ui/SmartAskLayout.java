/*
 * keyMenu is static and public, so every instance and every caller share one value, which starts
 * at 0; the field, the getter and the setter all reach that same value.
 */
package com.vivo.doctors.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The smart-ask page. Like the other pages it keeps the menu key state that MainActivity reads.
 */
public class SmartAskLayout extends RelativeLayout implements PageView {
    public static int keyMenu = 0;

    public SmartAskLayout(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    public static int getKeyMenu() {
        return keyMenu;
    }

    public static void setKeyMenu(int keyMenu) {
        SmartAskLayout.keyMenu = keyMenu;
    }
}
