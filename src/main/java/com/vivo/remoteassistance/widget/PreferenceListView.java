/*
 * List view for preference screens. It sets a zero-height divider, and below Android 5.0 it also
 * forces a background color, turns off overscroll and recolors each attached row and its title and
 * summary text by row id. The style is applied once after the attributes are read and again on
 * every draw, so rows attached while scrolling get the same colors.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.util.ResourceHelper;

/**
 * 扩展ListView样式，消除某些机型旧版本的样式问题
 */
public class PreferenceListView extends ListView {

    /**
     * White by default; the backgroundColor XML attribute replaces it when attrs are given. Only
     * used below Android 5.0.
     */
    private int backgroundColor = Color.parseColor("#FFFFFF");

    public PreferenceListView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public PreferenceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    public PreferenceListView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
    }

    private void applyStyle() {
        setDivider(new ColorDrawable(ResourceHelper.getColor2(R.color.gray_separator)));
        // The divider drawable is set, but a height of 0 hides it.
        setDividerHeight(0);
        // From Lollipop on, only the divider settings above apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundColor(backgroundColor);
            setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Only rows currently attached as children are styled; the next onDraw styles rows
            // attached later.
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                // Category rows get the settings background, setting, switch, check and button
                // rows get white, and any other row is transparent.
                if (childView.getId() == R.id.preference_item_category) {
                    childView.setBackgroundColor(ResourceHelper.getColor2(R.color.background_setting));
                } else if (childView.getId() == R.id.preference_item_setting
                        || childView.getId() == R.id.preference_item_switch
                        || childView.getId() == R.id.preference_item_check) {
                    childView.setBackgroundColor(ResourceHelper.getColor2(R.color.background_white));
                } else if (childView.getId() == R.id.preference_item_btn) {
                    childView.setBackgroundColor(ResourceHelper.getColor2(R.color.background_white));
                } else {
                    childView.setBackgroundColor(ResourceHelper.getColor2(R.color.transparent));
                }
                // Looks up the framework title and summary ids, so any row layout that has those
                // views gets recolored.
                TextView title = (TextView) getChildAt(i).findViewById(android.R.id.title);
                if (title != null) {
                    title.setTextColor(ResourceHelper.getColor2(R.color.black_less));
                }
                TextView summary = (TextView) getChildAt(i).findViewById(android.R.id.summary);
                if (summary != null) {
                    summary.setTextColor(ResourceHelper.getColor2(R.color.gray_dark));
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 24) {
        }
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VPreferenceListView);
            // When the attribute is missing, the fallback is the background_white color resource,
            // not the field's initial value.
            backgroundColor = typedArray.getColor(R.styleable.VPreferenceListView_backgroundColor,
                    ResourceHelper.getColor2(R.color.background_white));
            typedArray.recycle();
        }
        applyStyle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Repeated on every draw, so rows attached since the last pass are recolored too.
        applyStyle();
    }
}
