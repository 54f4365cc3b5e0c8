/*
 * Reuses the shared text page layout, as HelpActivity does, and puts only the app name into its
 * text view.
 */
package com.vivo.remoteassistance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vivo.remoteassistance.R;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ra_text_page);
        ((TextView) findViewById(R.id.text)).setText(R.string.app_name);
    }
}
