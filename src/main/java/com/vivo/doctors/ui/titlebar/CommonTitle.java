/*
 * Builds a title bar from the common_title_bar layout, which holds a left button, a title text
 * view and a right button, and offers setters that pass visibility, text, background, icon, size
 * and click-listener changes on to those children. The children are looked up only in the
 * attribute-set constructor, which is the one used when the view is inflated from XML. The setters
 * dereference those cached references.
 */
package com.vivo.doctors.ui.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.doctors.R;

public class CommonTitle extends RelativeLayout {

    private Button leftButton;

    private TextView title;

    private Button rightButton;

    public CommonTitle(Context context) {
        super(context);
    }

    /**
     * Inflating with this as the root attaches the layout's views directly under this
     * RelativeLayout. That is why findViewById on this can find the three children cached below.
     */
    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.common_title_bar, this);
        leftButton = (Button)findViewById(R.id.commontitlebar_leftButton);
        rightButton = (Button)findViewById(R.id.commontitlebar_rightButton);
        title = (TextView)findViewById(R.id.commontitlebar_title);
    }

    /**
     * True gives INVISIBLE rather than GONE, so the hidden button still takes up its space and the
     * title does not shift.
     */
    public void setRightButtonHidden(boolean hidden){
        rightButton.setVisibility (hidden?INVISIBLE:VISIBLE);
    }

    /**
     * The flag has the opposite sense to setRightButtonHidden: here true shows the button.
     */
    public void setLeftButtonVisible(boolean visible){
        leftButton.setVisibility (visible?VISIBLE:INVISIBLE);
    }

    public void setLeftButtonBackground(int id){
        leftButton.setBackgroundResource(id);
    }

    /**
     * A null listener is ignored, so this method cannot clear a listener that is already set.
     */
    public void setLeftButtonClickListener(View.OnClickListener listener){
        if(listener != null){
            leftButton.setOnClickListener(listener);
        }
    }

    /**
     * The drawable goes on the left side at its intrinsic size, and any top, right or bottom
     * compound drawables are cleared.
     */
    public void setLeftButtonDrawable(int id){
        Drawable drawable = getResources().getDrawable(id);
        leftButton.setCompoundDrawablesWithIntrinsicBounds (drawable, null, null, null);
    }

    /**
     * Mutates the button's existing LayoutParams object in place. The value is in pixels, or a
     * LayoutParams constant such as MATCH_PARENT.
     */
    public void setLeftButtonHeight(int height){
        ViewGroup.LayoutParams params = leftButton.getLayoutParams ();
        params.height = height;
    }

    public void setLeftButtonText(int textId){
        leftButton.setText (textId);
    }

    public void setLeftButtonWidth(int width){
        ViewGroup.LayoutParams params = leftButton.getLayoutParams ();
        params.width = width;
    }

    public void setRightButtonBackground(int id){
        rightButton.setBackgroundResource(id);
    }

    public void setRightButtonClickListener(View.OnClickListener listener){
        if(listener != null){
            rightButton.setOnClickListener(listener);
        }
    }

    /**
     * The int overload resolves a string resource ID, while the String overload below sets the
     * literal text.
     */
    public void setRightButtonText(int textId){
        rightButton.setText (textId);
    }

    public void setRightButtonText(String text){
        rightButton.setText (text);
    }

    public void setTitleText(int textId){
        title.setText (textId);
    }

    public void setTitleText(String text){
        title.setText (text);
    }

}
