/*
 * As soon as it is created, opens a fixed service-centre map web page in one specific browser
 * package; it sets no layout of its own.
 */
package com.vivo.doctors.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vivo.doctors.util.LogHelper;

public class ServiceLocationActivity extends AppCompatActivity {
    private static final String logTag = LogHelper.makeTag("ServiceLocationActivity");
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        Uri browsability = Uri.parse("https://m.servicecenter.example/service/map.html?system_set=1");
        Intent locationServer = new Intent(Intent.ACTION_VIEW, browsability);
        // NEW_TASK combined with CLEAR_TASK clears any existing task of the browser activity
        // first, so the page opens fresh rather than on top of earlier pages.
        locationServer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        locationServer.setPackage("com.vivo.browser");
        startActivity(locationServer);
    }
}
