/*
 * Caches a row's icon and text views so recycled rows skip findViewById.
 */
package com.vivo.doctors.diagnose;

import android.widget.ImageView;
import android.widget.TextView;

class DiagnoseItemViewHolder {
    ImageView icon;
    TextView text;
}
