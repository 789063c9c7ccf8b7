package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's Button: the AppCompat widget under the name its layouts use. */
public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the layouts can use the class name.
     */
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
