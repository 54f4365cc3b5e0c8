/*
 * ViewFinder is a non-static inner class, so it is bound to its activity; it casts findViewById
 * results to T. A mismatched type fails with ClassCastException where the result is assigned.
 */
package com.vivo.remoteassistance;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the remote-assistance screens; ViewFinder looks views up in this activity typed.
 */
public class BaseActivity extends FragmentActivity {

    public class ViewFinder<T extends View> {

        @SuppressWarnings("unchecked")
        public T find(int id) {
            return (T) findViewById(id);
        }

        public T $(int id) {
            return find(id);
        }
    }
}
