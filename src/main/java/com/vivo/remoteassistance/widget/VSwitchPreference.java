/*
 * Switch preference that uses the app's own row layout, where the switch has a custom id, and
 * connects that switch by hand. On bind it removes any listener, sets the switch to the stored
 * value, and then attaches a listener. That listener asks the preference's change listener before
 * saving the new state, and flips the switch back if the change is refused.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.vivo.remoteassistance.R;

/**
 * 获得自定义的Preference
 */
public class VSwitchPreference extends SwitchPreference {

    /**
     * One instance, reused for every bound view.
     */
    private final CheckedChangeListener listener = new CheckedChangeListener();

    public VSwitchPreference(Context context) {
        super(context);
        initLayout();
    }

    public VSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public VSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public VSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    private void initLayout() {
        setLayoutResource(R.layout.item_preference_switch);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View checkableView = view.findViewById(R.id.switch_widget);
        // If the layout has no checkable view with that id, the row binds without any toggle
        // wiring.
        if (checkableView == null || !(checkableView instanceof Checkable)) {
            return;
        }
        // Removing the listener first keeps the setChecked call below from firing it and writing
        // the same value back.
        if (checkableView instanceof Switch) {
            ((Switch) checkableView).setOnCheckedChangeListener(null);
        }
        ((Checkable) checkableView).setChecked(isChecked());
        if (checkableView instanceof Switch) {
            final Switch switchView = (Switch) checkableView;
            switchView.setTextOn(getSwitchTextOn());
            switchView.setTextOff(getSwitchTextOff());
            switchView.setOnCheckedChangeListener(listener);
        }
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // callChangeListener returning false means the change was refused, so the switch is
            // set back to its previous state.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                // The framework setter stores the new value and notifies dependent preferences.
                setChecked(isChecked);
            }
        }
    }
}
