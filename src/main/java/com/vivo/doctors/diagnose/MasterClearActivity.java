/*
 * Shows the factory-reset screen and asks the user to confirm before acting. onCreate wires a
 * title bar whose back button closes the screen, fills in the explanatory text, and gives the
 * reset button a handler that builds a confirmation dialog each time it is tapped. Confirming
 * sends a broadcast with the MASTER_CLEAR action, and cancelling dismisses the dialog. The pause
 * and resume callbacks are forwarded to the shared lifecycle reporter.
 */
package com.vivo.doctors.diagnose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.datareport.AppLifecycleReporter;
import com.vivo.doctors.ui.titlebar.CommonTitle;

/**
 * 恢复出厂设置界面
 */
public class MasterClearActivity extends Activity {

    /**
     * Holds the activity itself so the nested click listeners can hand it to the dialog builder,
     * where `this` would mean the listener.
     */
    private Context context;
    /**
     * Resolved once in onCreate and shown only in the text view.
     */
    private String masterClearInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_clear_main);
        // Must be set before the reset button becomes clickable, because its handler passes this
        // field to the dialog builder.
        context = this;

        final CommonTitle title = (CommonTitle)findViewById(R.id.title);
        title.setLeftButtonDrawable(R.drawable.ic_btn_back);
        title.setLeftButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitleText(R.string.self_diagnose_status_masterclear);
        masterClearInfo = getResources().getString(R.string.self_diagnose_status_masterclearinfo);
        final TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(masterClearInfo);
        Button resetBtn = (Button) findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new OnClickListener() {
                       @Override
                    public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated without a parent because the dialog, not a view group, takes it as its
                // content.
                View layout = inflater.inflate(R.layout.alert_dialog_content, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(context, 3);
                // The dialog is created before its buttons are wired so the cancel listener can
                // capture it as a final local.
                final AlertDialog alertDialog = builder.create();
                alertDialog.setView(layout);
                Button leftButton = (Button) layout.findViewById(R.id.alert_leftbutton);
                Button rightButton = (Button) layout.findViewById(R.id.alert_rightbutton);
                TextView alertTitle = (TextView) layout.findViewById(R.id.alert_title);
                TextView alertContent = (TextView) layout.findViewById(R.id.alert_content);
                ListView alertItem = (ListView) layout.findViewById(R.id.alert_item);
                
                // The layout's list area is hidden, since this confirmation uses only the title,
                // the message and the two buttons.
                alertItem.setVisibility(View.GONE);
               
                    alertTitle.setText(R.string.self_diagnose_status_masterclear);
                    alertContent.setText(R.string.self_diagnose_status_backup);
                    leftButton.setText(R.string.ok);
                    rightButton.setText(R.string.cancel);
                   // The left button is the confirm action; it only sends the broadcast and leaves
                   // the dialog open.
                   leftButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                        		  sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR"));
                        }
                    });
                    rightButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            alertDialog.dismiss();
                        }
                    });
                
                alertDialog.show();
                 
            }
        });

}

    @Override
    protected void onPause() {
        super.onPause();
        // The reporter singleton is looked up with the application context rather than the
        // activity.
        AppLifecycleReporter.getInstance(getApplicationContext()).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLifecycleReporter.getInstance(getApplicationContext()).onResume();
    }
}
