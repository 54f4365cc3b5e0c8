/*
 * Check-box preference that uses the app's own row layout; each constructor passes its arguments
 * to the framework class and then sets that layout.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.vivo.remoteassistance.R;

/**
 * 获取自定义的Preference
 */
public class VCheckBoxPreference extends CheckBoxPreference {
    public VCheckBoxPreference(Context context) {
        super(context);
        initLayout();
    }

    public VCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public VCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public VCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    private void initLayout() {
        // The layout must be set before the preference binds a view, which is why every
        // constructor calls this right after super.
        setLayoutResource(R.layout.item_preference_check);
    }
}
