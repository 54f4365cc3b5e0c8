/*
 * Plain holder pairing an icon drawable with a title string for one list row.
 */
package com.vivo.doctors.diagnose;

import android.graphics.drawable.Drawable;

class DiagnoseItem {

    Drawable icon;
    String title;
}
