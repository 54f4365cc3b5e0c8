/*
 * Preference row with its own button, which opens a screen chosen by the row's title text. When
 * the row binds, the button gets a click listener that compares the shown title with three string
 * resources. On a match it starts the help, update or about activity; any other title does
 * nothing.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.activity.AboutActivity;
import com.vivo.remoteassistance.activity.HelpActivity;
import com.vivo.remoteassistance.activity.UpdateActivity;

public class VProgressBtn extends Preference {

    /**
     * Kept so the click listener can resolve strings and start activities.
     */
    private Context context;

    public VProgressBtn(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public VProgressBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public VProgressBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }

    public VProgressBtn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        setLayoutResource(R.layout.item_preference_btn);
    }

    /**
     * Runs each time the row view is bound and replaces the earlier listener on that button.
     */
    protected void onBindView(View view) {
        super.onBindView(view);
        Button btn = (Button) view.findViewById(R.id.layout_btn);
        final TextView title = (TextView) view.findViewById(android.R.id.title);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The title is read at click time, and the comparison is exact against the strings
                // of the current locale.
                String str = title.getText().toString();
                if (str.equals(context.getResources().getString(R.string.newbie))) {
                    context.startActivity(new Intent(context, HelpActivity.class));
                } else if (str.equals(context.getResources().getString(R.string.update_check))) {
                    context.startActivity(new Intent(context, UpdateActivity.class));
                } else if (str.equals(context.getResources().getString(R.string.ra_about))) {
                    context.startActivity(new Intent(context, AboutActivity.class));
                }
            }
        });
    }
}
