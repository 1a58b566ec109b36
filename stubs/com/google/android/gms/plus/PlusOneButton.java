package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the +1 button of Google's sign-in service, which is not served here: a plain
 * button that keeps the URL it was initialised with as its tag.
 */
public class PlusOneButton extends Button {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label is plain text on an ordinary Button, whereas the real +1 button draws its own
        // widget.
        setText("+1");
    }

    public void initialize(String url, int activityRequestCode) {
        // The request code is ignored, and the URL is only kept as the view's tag, whereas the
        // real button loads the +1 state for that URL.
        setTag(url);
    }
}
