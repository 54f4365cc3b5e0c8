/*
 * A relative-layout page that implements PageView with empty hide, show and refresh methods. It
 * stores the construction context and adds no behaviour of its own.
 */
package com.vivo.doctors.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FeedbackLayout extends RelativeLayout implements PageView {
    private Context context;

    public FeedbackLayout(Context context, AttributeSet attribute) {
        super(context, attribute);
        this.context = context;

    }

    @Override
    public void hidePage() {

    }

    @Override
    public void showPage() {

    }

    @Override
    public void refreshPage() {

    }

}
