/*
 * Plain preference that uses the app's setting-row layout in place of the framework default.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.vivo.remoteassistance.R;

/**
 * 设置自定义Preference所需的布局文件
 */
public class VPreference extends Preference {

    public VPreference(Context context) {
        super(context);
        initLayout();
    }

    public VPreference(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor, which already sets the layout; setting the
        // same resource again here changes nothing.
        this(context, attrs, 0);
        initLayout();
    }

    public VPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public VPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Passes on without defStyleRes, so that argument is not used.
        this(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        setLayoutResource(R.layout.item_preference_setting);
    }
}
