/*
 * Compound widget that inflates an image view and a text view into itself. It fills them from the
 * text and icon XML attributes, which are read once at construction.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.remoteassistance.R;

/**
 * 带文本的图形控件
 */
public class DrawableTextView extends LinearLayout {

    /**
     * Copies of the attribute values; changing them afterwards does not update the child views.
     */
    String text;
    Drawable icon;

    public DrawableTextView(Context context) {
        super(context);
        init(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.drawable_textview, this, true);
        // The one-argument constructor passes null attrs, so then only theme defaults, if any,
        // supply the text and icon.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        text = typedArray.getString(R.styleable.DrawableTextView_android_text);
        icon = typedArray.getDrawable(R.styleable.DrawableTextView_icon);

        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(icon);
        ((TextView) view.findViewById(R.id.text)).setText(text);
    }
}
