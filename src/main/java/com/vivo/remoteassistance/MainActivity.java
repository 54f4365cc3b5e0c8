/*
 * Hosts the entry screen. One click handler routes taps to the help screen, settings, closing, a
 * hidden debug-settings gesture, or the opcode flow. That flow checks connectivity, may show a
 * cellular-data warning, and then collects an opcode that starts ControlActivity as its session
 * id. Views are wired in onCreate and again through initViews after a configuration change, and
 * both make the same READ_PHONE_STATE request. The activity is registered on the default EventBus
 * from onCreate to onDestroy so FlagHolder events can toggle the test-environment label, and a
 * denied phone-state permission closes it.
 */
package com.vivo.remoteassistance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.base.flags.FlagHolder;
import com.vivo.remoteassistance.activity.DebugSettingActivity;
import com.vivo.remoteassistance.activity.RemoteHelpActivity;
import com.vivo.remoteassistance.activity.SettingActivity;
import com.vivo.remoteassistance.util.CommWarnDialog;
import com.vivo.remoteassistance.util.NetworkState;
import com.vivo.remoteassistance.util.ResourceHelper;
import com.vivo.remoteassistance.widget.InputDialogFragment;
import com.vivo.remoteassistance.widget.VToast;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "MainActivity";
    /**
     * Taps on the debug switch since the last reset; changed only by onClick and by the reset
     * runnables posted to the decor view.
     */
    private int debugClickCount = 0;

    /**
     * Expects an Activity passed as a Context. A cast failure for any other Context, a missing
     * setter or a failed reflective call is caught and ignored, so the method never throws. Window
     * flags and system UI visibility set before a failing step stay applied.
     */
    public static void setStatusBarColor(Context context, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                ((Activity) context).getWindow().addFlags(256);
                ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(1280);
                // Looks the setter up by reflection with a single int parameter, then invokes it
                // on the activity's window with the boxed color.
                Method method = Window.class.getDeclaredMethod("setStatusBarColor", new Class[]{Integer.TYPE});
                method.setAccessible(true);
                method.invoke(((Activity) context).getWindow(), new Object[]{Integer.valueOf(color)});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks for an opcode and, once it is accepted, starts ControlActivity with the raw entered
     * text under the "sessionId" extra.
     */
    private void showOpcodeDialog() {
        InputDialogFragment.showInputDialog(this, ResourceHelper.getString2(R.string.ra_please_enter_opcode), ResourceHelper.getString2(R.string.ra_connect), new InputDialogFragment.InputConfirmListener() {
            @Override
            public void onConfirm(EditText text) {
                Intent intent;
                // The text must be longer than two characters: "ab" (length 2) only shows an
                // invalid-opcode toast and returns, while "abc" (length 3) goes on.
                if (!(text.getText().toString().length() > 2)) {
                    VToast.makeText(MainActivity.this.getBaseContext(), ResourceHelper.getString2(R.string.ra_invalidate_opcode), 0, ResourceHelper.getDrawable2(R.drawable.check_tips)).show();
                    return;
                }
                View view = text;
                // Hides the soft keyboard of the input field before leaving; if the service lookup
                // returns null this step is skipped and the activity still starts.
                InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService("input_method");
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                intent = new Intent(MainActivity.this, ControlActivity.class);
                intent.putExtra("sessionId", text.getText().toString());
                MainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Warns before using mobile data. The confirm button starts enabled and then follows the
     * dialog's check box, so unticking the box disables confirming.
     */
    private void showCellularWarningDialog() {
        final CommWarnDialog dialog = CommWarnDialog.showIn(this, R.string.cover_warn_text, R.string.cover_warn_hint_text, R.string.bt_sure, R.string.cancel);
        dialog.setSureEnabled(true);
        dialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dialog.setSureEnabled(isChecked);
            }
        });
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                // Only button id -1 leads on to the opcode dialog; every other id just dismisses.
                if (-1 == id) {
                    dialog.dismiss();
                    MainActivity.this.showOpcodeDialog();
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Re-binds click listeners, the test-environment label and the back button for a freshly set
     * layout. onConfigurationChanged depends on this because setContentView replaces every view
     * and drops the listeners set in onCreate. It also requests READ_PHONE_STATE again with code
     * 1000 if the permission is still not granted.
     */
    public void initViews() {
        ((View) new ViewFinder<View>().find(R.id.help1_picture)).setOnClickListener(this);
        ((View) new ViewFinder<View>().find(R.id.debugSwitch)).setOnClickListener(this);
        ((View) new ViewFinder<View>().find(R.id.offer_help1_pic)).setOnClickListener(this);
        ((View) new ViewFinder<View>().find(R.id.setting)).setOnClickListener(this);
        // The label is shown only when pref_test_env is true and is never hidden here; later
        // changes arrive through onUserEvent.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_test_env", false)) {
            ((TextView) new ViewFinder<TextView>().find(R.id.testEnv)).setVisibility(View.VISIBLE);
        }
        if (Boolean.valueOf("true")) {
            ((ImageView) new ViewFinder<ImageView>().find(R.id.back)).setOnClickListener(this);
        } else {
            Log.d("VNC", "VersionUpgradeManager->versionUpgradeCheck");
            ((ImageView) new ViewFinder<ImageView>().find(R.id.back)).setVisibility(View.GONE);
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 1000);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    if (id == R.id.help1_picture) {
        startActivity(new Intent(this, RemoteHelpActivity.class));
    } else if (id == R.id.offer_help1_pic) {
        // Wi-Fi takes precedence: with both networks connected, the opcode dialog opens directly
        // with no cellular warning.
        boolean isWifiReady = NetworkState.getInstance(MainApplication.getInstance()).isWifiConnected();
        boolean isMobileReady = NetworkState.getInstance(MainApplication.getInstance()).isMobileConnected();
        if (isWifiReady) {
            showOpcodeDialog();
        } else if (isMobileReady) {
            // pref_cellular_tips defaults to true, so the warning appears until that preference is
            // stored as false. With neither network connected, only a check-network toast is
            // shown.
            boolean isShow = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_cellular_tips", true);
            if (isShow) {
                showCellularWarningDialog();
            } else {
                showOpcodeDialog();
            }
        } else {
            VToast.makeText(getBaseContext(), ResourceHelper.getString2(R.string.ra_please_check_network), 0, ResourceHelper.getDrawable2(R.drawable.check_network)).show();
        }
    } else if (id == R.id.setting) {
        SettingActivity.start(this);
    } else if (id == R.id.back) {
        finish();
    } else if (id == R.id.debugSwitch) {
        // Seven taps open the debug settings; the count resets five seconds after a tap.
        this.debugClickCount++;
        // The seventh tap opens debug settings and zeroes the count without posting a reset. Each
        // earlier tap posts its own reset, so the first tap's reset fires five seconds after it
        // and all seven taps must fall inside that window. For example, taps at 0 s and then every
        // 0.5 s reach seven at 3 s. Resets still pending after that only set zero again.
        if (this.debugClickCount >= 7) {
            DebugSettingActivity.start(this);
            this.debugClickCount = 0;
            return;
        } else {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.debugClickCount = 0;
                }
            }, 5000);
            return;
        }
    }


    }

    /**
     * Runs on the main thread for each FlagHolder posted while the activity is registered; it
     * shows the test-environment label when the holder is enabled and removes it otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(FlagHolder _holder) {
        ((TextView) new ViewFinder<TextView>().find(R.id.testEnv)).setVisibility(_holder.getEnabled() ? 0 : 8);
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        // The layout is rebuilt here, so initViews must follow setContentView to restore the
        // listeners and label state.
        setContentView(R.layout.main_layout);
        initViews();
        super.onConfigurationChanged(_newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.main_layout);
        // On API 23 and later, sets the status bar color through the reflective helper and then
        // replaces the decor view's system UI visibility flags.
        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBarColor(this, 0);
            getWindow().getDecorView().setSystemUiVisibility(9216);
        }
        // Pairs with unregister in onDestroy, so FlagHolder events reach onUserEvent only during
        // the activity's lifetime.
        EventBus.getDefault().register(this);
        ((View) new ViewFinder<View>().find(R.id.help1_picture)).setOnClickListener(this);
        ((View) new ViewFinder<View>().find(R.id.debugSwitch)).setOnClickListener(this);
        ((View) new ViewFinder<View>().find(R.id.offer_help1_pic)).setOnClickListener(this);
        ((View) new ViewFinder<View>().find(R.id.setting)).setOnClickListener(this);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_test_env", false)) {
            ((TextView) new ViewFinder<TextView>().find(R.id.testEnv)).setVisibility(View.VISIBLE);
        }
        if (Boolean.valueOf("true")) {
            ((ImageView) new ViewFinder<ImageView>().find(R.id.back)).setOnClickListener(this);
        } else {
            Log.d("VNC", "VersionUpgradeManager->versionUpgradeCheck");
            ((ImageView) new ViewFinder<ImageView>().find(R.id.back)).setVisibility(View.GONE);
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 1000);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles only request code 1000, the READ_PHONE_STATE request: an empty result array or a
     * denial of the first permission finishes the activity, while a grant leaves it open. Other
     * codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
