/*
 * Builds a dialog from a fixed frame layout whose parts are looked up once in the constructor: a
 * replaceable content area, a title bar with a close icon, and a row with a positive and a
 * negative button. Callers fill the content with setContentLayout, reveal the title bar or buttons
 * as needed, and attach their own click listeners. Until a listener replaces it, the negative
 * button dismisses the dialog, and the close icon always does.
 */
package com.dravelor.recorder.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;

public class BaseDialog extends Dialog {
    protected final View container;
    protected FrameLayout contentPanel;
    private LinearLayout titlePanel;
    private TextView titleText;
    private ImageView closeButton;
    private LinearLayout buttonPanel;
    protected TextView positiveButton;
    protected TextView negativeButton;

    public BaseDialog(Context context) {
        super(context, R.style.Basedialog);
        setContentView(R.layout.base_dialog);
        container = findViewById(R.id.container);
        contentPanel = (FrameLayout) findViewById(R.id.content_panel);
        titlePanel = (LinearLayout) findViewById(R.id.title_panel);
        titleText = (TextView) findViewById(R.id.title);
        closeButton = (ImageView) findViewById(R.id.dialog_close);
        buttonPanel = (LinearLayout) findViewById(R.id.btn_panel);
        positiveButton = (TextView) findViewById(R.id.pos_btn);
        negativeButton = (TextView) findViewById(R.id.neg_btn);
        // clickListener is a field initializer, so it is already set when these lines run even
        // though it is declared further down; setNegativeListener later replaces this dismiss
        // behaviour for the negative button only.
        negativeButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * No method in this class hides these views again, so showing them is one-way.
     */
    public void showButtons() {
        buttonPanel.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void showTitleBar() {
        titlePanel.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    public void setContentLayout(int layoutRes) {
        // Clearing first makes each call replace the earlier content instead of stacking layouts;
        // the new views are attached directly to contentPanel.
        contentPanel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, contentPanel, true);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }
    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
