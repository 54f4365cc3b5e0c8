/*
 * Shows the device's battery state on one screen. onCreate builds the title bar and starts a
 * worker thread that runs "dumpsys battery", parses its key/value lines into the fields, and then
 * posts message 0 to uiHandler. uiHandler writes those fields into the layout's text views on the
 * main thread. onPause and onResume forward the activity lifecycle to AppLifecycleReporter.
 */
package com.vivo.doctors.diagnose;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.vivo.doctors.R;
import com.vivo.doctors.datareport.AppLifecycleReporter;
import com.vivo.doctors.ui.titlebar.CommonTitle;
import com.vivo.doctors.util.ShellUtils;

public class BatteryActivity extends Activity{
    /**
     * Index into chargeStatusTexts. It stays 0 (discharging) unless a powered line reads true.
     */
    private int chargeIndex = 0;
    private int[] chargeStatusTexts = {
            R.string.cloud_inspect_battery_discharging,
            R.string.cloud_inspect_battery_wall_charge,
            R.string.cloud_inspect_battery_usb_charge,
            R.string.cloud_inspect_battery_wirless_charge
    };
    /**
     * Indexed directly by the numeric health value from the dump, so positions follow that
     * numbering; for example, health 2 selects the good text.
     */
    private int[] healthTexts = {
            R.string.cloud_inspect_battery_unknown,
            R.string.cloud_inspect_battery_unknown,
            R.string.cloud_inspect_battery_good,
            R.string.cloud_inspect_battery_overheat,
            R.string.cloud_inspect_battery_dead,
            R.string.cloud_inspect_battery_overvoltage,
            R.string.cloud_inspect_battery_unspecified_failure,
            R.string.cloud_inspect_battery_cold,
            R.string.cloud_inspect_battery_watchdog_timer_expire,
            R.string.cloud_inspect_battery_safety_timer_expire,
            R.string.cloud_inspect_battery_warm,
            R.string.cloud_inspect_battery_cool,
            R.string.cloud_inspect_battery_hot
    };
    private int healthIndex = 0;
    private String level;
    private String voltage;
    private String temperature;
    private String technology;

    // only the first "level" line of the dump is taken
    private Boolean levelUnread = true;

    private void loadBatteryInfo() {
        String res = ShellUtils.exec2("dumpsys battery");
        // Lines are split only on CR LF, and each line is split on every colon, so only the text
        // before the second colon becomes the value.
        String resArrays[] = res.split("\r\n");
        //read battery info
        for(String str : resArrays) {
            String values[] = str.split(":");
            // Lines without a colon, such as headers, are skipped.
            if(values.length < 2 ) {
                continue;
            } else {
                values[0] = values[0].trim();
                values[1] = values[1].trim();
            }

            // These checks run in order for each line, so a later true line overrides an earlier
            // one. If AC and USB are both true, the index ends at 2.
            if(values[0].startsWith("AC powered") && values[1].equals("true")) {
                chargeIndex = 1;
            }

            if(values[0].startsWith("USB powered") && values[1].equals("true")) {
                chargeIndex = 2;
            }

            if(values[0].startsWith("Wireless powered") && values[1].equals("true")) {
                chargeIndex = 3;
            }

            // startsWith matches any key that begins with this word. A non-numeric value makes
            // parseInt throw on the worker thread, and then no UI message is sent.
            if(values[0].startsWith("health")) {
                healthIndex = Integer.parseInt(values[1]);
            }

            if(values[0].startsWith("level") && levelUnread) {
                level = values[1];
                levelUnread = false;
            }

            if(values[0].startsWith("voltage")) {
                voltage = values[1];
            }

            if(values[0].startsWith("temperature")) {
                temperature = values[1];
            }

            if(values[0].startsWith("technology")) {
                technology = values[1];
            }

        }

        // Views may only be changed on the main thread, so the parsed fields are handed over
        // through the handler instead of being set here.
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage runs there.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :
                    TextView chargeStatusTextView = (TextView)findViewById(R.id.charge_status);
                    chargeStatusTextView.setText(chargeStatusTexts[chargeIndex]);
                    TextView healthTextView = (TextView)findViewById(R.id.health);
                    healthTextView.setText(healthTexts[healthIndex]);
                    TextView levelTextView = (TextView)findViewById(R.id.level);
                    levelTextView.setText(level + "%");
                    TextView voltageTextView = (TextView)findViewById(R.id.voltage);
                    // Takes the first two digits of the millivolt string, so "4215" shows as
                    // "4.2V". A missing voltage shows "0V".
                    String tempVoltage = voltage != null ? voltage.substring(0, 1) + "." + voltage.substring(1, 2) : "0";
                    voltageTextView.setText(tempVoltage + "V");
                    TextView temperatureTextView = (TextView)findViewById(R.id.temperature);
                    // The dump gives tenths of a degree, so "305" is scaled by 0.1 and formatted
                    // as "30.5".
                    String tempTemperature = temperature != null ? String.format("%.1f", 0.1f * Integer.parseInt(temperature)) : "0.0";
                    temperatureTextView.setText(tempTemperature + getResources().getString(R.string.self_diagnose_hardware_battery_celsius));
                    TextView technologyTextView = (TextView)findViewById(R.id.technology);
                    technologyTextView.setText(technology);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_activity);
        CommonTitle titleBar = (CommonTitle)findViewById(R.id.battery_title);
        titleBar.setTitleText(R.string.cloud_inspect_battery_info);
        titleBar.setLeftButtonBackground(R.drawable.ic_btn_back);
        titleBar.setLeftButtonClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The shell command blocks while it waits for output, so it runs off the main thread. Its
        // results arrive later through uiHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadBatteryInfo();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call below so the reporter sees each time the screen enters and
        // leaves the foreground.
        AppLifecycleReporter.getInstance(getApplicationContext()).onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLifecycleReporter.getInstance(getApplicationContext()).onResume();
    }
}
