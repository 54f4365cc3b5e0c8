/*
 * Support-library DialogFragment that shows a full-screen confirmation dialog with content text, a
 * hint line, confirm and cancel buttons and a check box. Factory methods pack the arguments into a
 * Bundle, onCreate unpacks them into fields, and onCreateView/onViewCreated build and wire the
 * view only for type 7. Button clicks dismiss the dialog first and then report BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to the listener set through setOnConfirmListener. Check-box changes are
 * forwarded to the listener set through setOnCheckedChangeListener. Listeners are plain fields,
 * not saved in arguments, so they must be set again on any new instance.
 */
package com.vivo.remoteassistance.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vivo.remoteassistance.MainApplication;
import com.vivo.remoteassistance.R;

public class CommWarnDialog extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener{

    /**
     * Bundle keys; the values written by newInstance are read back by onCreate, and keys that
     * newInstance never writes read back as 0.
     */
    private static final String PARAM_TYPE = "param_type";
    private static final String PARAM_CONTENT = "param_content";
    private static final String PARAM_CONTENT_HINT = "param_content_hint";
    private static final String PARAM_TITLE = "param_title";
    private static final String PARAM_ITEMS_CONTENT = "param_items_content";
    private static final String PARAM_BUTTON1 = "param_button1";
    private static final String PARAM_BUTTON1_TEXT_COLOR = "param_button1_text_color";
    private static final String PARAM_BUTTON2 = "param_button2";
    private static final String PARAM_BUTTON2_TEXT_COLOR = "param_button2_text_color";

    /**
     * Assigned in onViewCreated and stay null until then.
     */
    Button sureButton = null;//确定按钮
    Button cancelButton = null;//取消按钮

    /**
     * Selects the layout; only 7 has a view.
     */
    private int type;

    private String content;
    private String contentHint;
    private int ivContentId;
    private int titleRes;
    private int itemsContentRes;
    private int button1Text;
    private int button1TextColor;
    private int button2Text;
    private int button2TextColor;

    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;

    private AdapterView.OnItemClickListener itemClickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * @param type          dialog的类型
     * @param contentRes    中间的主题文字
     * @param button1       确定按钮文字
     * @param button2       取消按钮文字
     */
    public static CommWarnDialog newInstanceWithResIds(
            int type, int contentRes,int contentHintRes,int button1, int button2) {
        // A contentHintRes of -1 means no hint and gives an empty hint string; any other value
        // must be a valid string resource.
        return newInstance(type, MainApplication.getInstance().getString(contentRes),
                contentHintRes != -1 ? MainApplication.getInstance().getString(contentHintRes) : "",button1,button2);
    }

    /**
     * Stores everything in arguments so the values survive fragment re-creation; button values are
     * string resource ids, with 0 meaning keep the layout's text.
     */
    public static CommWarnDialog newInstance(
            int type, String content,String contentHint, int button1, int button2) {
        CommWarnDialog f = new CommWarnDialog();

        Bundle args = new Bundle();
        args.putInt(PARAM_TYPE,type);
        args.putString(PARAM_CONTENT,content);
        args.putString(PARAM_CONTENT_HINT,contentHint);
        args.putInt(PARAM_BUTTON1,button1);
        args.putInt(PARAM_BUTTON2,button2);
        f.setArguments(args);

        return f;
    }

    /**
     * Creates a type 7 dialog from resource ids and adds it to the activity without a tag or
     * container.
     */
    public static CommWarnDialog showIn(FragmentActivity activity,
                                        int contentRes,
                                        int contentHintRes,
                                        int button1,
                                        int button2) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CommWarnDialog mInstance = newInstanceWithResIds(7, contentRes, contentHintRes,button1, button2);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(mInstance, null);
        // commit() is asynchronous, so the dialog is not yet shown when this returns;
        // setCancelable(false) takes effect before it is displayed.
        ft.commit();
        mInstance.setCancelable(false);
        return mInstance;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned window is discarded, so this call has no effect.
        getDialog().getWindow();
        View foreFm = null;
        switch (type) {
            case 7:

                foreFm = inflater.inflate(R.layout.fragment_comm_warn_dialog, container, false);
                break;
        }

        return foreFm;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    public void setOnConfirmListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // Runs before onCreateView and onViewCreated, so type and texts are ready when the
            // view is built.
            type = getArguments().getInt(PARAM_TYPE);
            content = getArguments().getString(PARAM_CONTENT);
            // No factory method here writes this key or the title, items or color keys, so those
            // fields stay 0 unless arguments are set elsewhere.
            ivContentId = getArguments().getInt("param_iv_content_id");
            contentHint = getArguments().getString(PARAM_CONTENT_HINT);

            titleRes = getArguments().getInt(PARAM_TITLE);
            itemsContentRes = getArguments().getInt(PARAM_ITEMS_CONTENT);
            button1Text = getArguments().getInt(PARAM_BUTTON1);
            button1TextColor = getArguments().getInt(PARAM_BUTTON1_TEXT_COLOR);
            button2Text = getArguments().getInt(PARAM_BUTTON2);
            button2TextColor = getArguments().getInt(PARAM_BUTTON2_TEXT_COLOR);

        }
        // The fragment object is kept across configuration changes, so the fields and listeners
        // survive rotation.
        setRetainInstance(true);
        // Theme must be set in onCreate, before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Theme_Light_FullScreenDialog);
    }

    /**
     * Binds arguments to views for type 7; every listed view id must exist in the layout or the
     * setter calls throw NullPointerException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        switch (type) {
            case 7:
                TextView tv = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                TextView tv_content_hint = (TextView) view.findViewById(R.id.tv_content_hint);
                sureButton = (Button) view.findViewById(R.id.btnSure);
                cancelButton = (Button) view.findViewById(R.id.btnCancel);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_notify);
                // A button value of 0 keeps the text defined in the layout.
                if (button1Text != 0) {
                    sureButton.setText(button1Text);
                }

                if (button2Text != 0) {
                    cancelButton.setText(button2Text);
                }

                sureButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                tv_content.setText(content);
                tv_content_hint.setText(contentHint);
                checkBox.setOnCheckedChangeListener(this);

                break;
            default:
                break;
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Together with setCancelable(false) in showIn, the dialog closes only through its
        // buttons.
        dialog.setCanceledOnTouchOutside(false);

        if (type == 5) {

        }

        return dialog;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    /**
     * For a retained instance, clearing the dismiss message stops the dialog from sending its
     * dismiss notification when the view is torn down by a configuration change.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            if (type != 5) {
                dialog.setDismissMessage(null);
            }

        }
        super.onDestroyView();
    }

    /**
     * Does nothing before the view exists; after that it toggles both enabled state and text color
     * (black when enabled, the ccc color otherwise).
     */
    public void setSureEnabled(boolean bl) {
        if (sureButton != null) {
            sureButton.setEnabled(bl);
            sureButton.setTextColor(bl ? getResources().getColor(R.color.black) : getResources().getColor(R.color.ccc));

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(buttonView,isChecked);
        }
    }

    /**
     * Dismisses before notifying, so the listener runs after the dialog has been asked to close;
     * any other clicked view only dismisses.
     */
    @Override
    public void onClick(View v) {

        dismiss();
        final int id = v.getId();
        if (id == R.id.btnSure) {
            if (clickListener != null) {
                clickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }

        } else if (id == R.id.btnCancel) {

            if (clickListener != null) {
                clickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
            }

        }
    }

    /**
     * Forwards the dismiss to dismissListener after the fragment's own handling.
     */
    @Override
    public void onDismiss(DialogInterface arg0) {
        super.onDismiss(arg0);
        if (dismissListener != null) {
            dismissListener.onDismiss(arg0);
        }
    }

    /**
     * Forwards item clicks to itemClickListener when one is set.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapterView, view, position, id);
        }

    }
}
