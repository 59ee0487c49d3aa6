package com.dravelor.recorder.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Name boxes of folders and videos.
 */
public class InputUtils {

    /** Characters a file name can't hold; '/' also separates the saved album names. */
    private static final String ILLEGAL_CHARS = "/\\:*?\"<>|\n\r\t";

    /**
     * One line of input without the characters a file name can't hold, focused.
     */
    public static void setupInput(EditText editText) {
        editText.setSingleLine(true);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (ILLEGAL_CHARS.indexOf(c) >= 0) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the source as typed.
                return kept;
            }
        }});
        editText.requestFocus();
    }
}
