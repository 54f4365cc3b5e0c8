/*
 * Wraps a Toast with a custom vtoast layout centred on screen, showing a message, an optional icon
 * and a show animation. makeText builds it and show displays it.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.remoteassistance.R;

public class VToast {

    private Toast toast;

    /**
     * Same as the icon overload with no icon, so the icon view is hidden.
     */
    public static VToast makeText(Context context, CharSequence msg, int duration) {
        return new VToast(context, msg, duration, null);
    }

    public static VToast makeText(Context context, CharSequence msg, int duration, Drawable icon) {
        return new VToast(context, msg, duration, icon);
    }

    private VToast(Context context, CharSequence msg, int duration, Drawable icon) {
        View view = LayoutInflater.from(context).inflate(R.layout.vtoast, null);
        ((TextView) view.findViewById(R.id.tips)).setText(msg);
        ImageView iconView = ((ImageView) view.findViewById(R.id.icon));
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        } else {
            // GONE rather than INVISIBLE, so the hidden icon takes no space and the text sits
            // alone.
            iconView.setVisibility(View.GONE);
        }
        toast = new Toast(context);
        // duration is passed straight to Toast, so it takes Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.toast_show_anim));
    }

    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

}
