package com.dravelor.recorder.image.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box of the text-watermark input window.
 */
public class CustomizedEditText extends EditText {
    public CustomizedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
