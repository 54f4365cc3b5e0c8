/*
 * Holds one dialog's contents. It is filled through addViewInfo and addViewListener and read by
 * VivoUpgradeActivityDialog.bind, which shows exactly the keys present in mTexts.
 */
package com.vivo.upgradelibrary.upmode;

import android.view.View;

import com.vivo.upgradelibrary.UpgrageModleHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * What one upgrade dialog shows: a text (null: the view without a new text) and a click listener per
 * view key. Keys: 1 update button, 2 single button, 3 right cancel button, 4 tip line, 5 message,
 * 6 title, 7 V-Fun guide, 8 install message, 9 version, 10 download progress, 11 size.
 */
public class VivoUpgradeDialogInfo {
    final Map<Integer, String> mTexts = new HashMap<>();
    /**
     * A listener on a key that is missing from mTexts is set on a hidden view.
     */
    final Map<Integer, View.OnClickListener> mListeners = new HashMap<>();
    boolean mCanceledOnTouchOutside = false;
    UpgrageModleHelper.OnUpgradeButtonOnClickListener mButtonListener;
    int mLevel;

    /**
     * Adding a text for the same key again replaces the earlier text, and adding a key with null
     * still makes that view visible.
     */
    public void addViewInfo(int viewKey, String text) {
        mTexts.put(viewKey, text);
    }

    public void addViewListener(int viewKey, View.OnClickListener listener) {
        mListeners.put(viewKey, listener);
    }
}
