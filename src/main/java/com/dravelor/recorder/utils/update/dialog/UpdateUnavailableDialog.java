/*
 * Tells the user no update is available: initContent, called from the base constructor, inflates
 * the layout and makes the OK button dismiss the dialog, and setContentText fills the message from
 * a string resource.
 */
package com.dravelor.recorder.utils.update.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;

public class UpdateUnavailableDialog extends BaseDialog {

    private TextView contentView;
    private TextView okButton;

    public UpdateUnavailableDialog(Context context) {
        super(context);
    }

    @Override
    public void initContent(final Context context) {
        super.initContent(context);
        setContentView(R.layout.update_unavaliable_laout);
        // Set by hand because only the View overloads of setContentView record rootView.
        rootView = findViewById(R.id.updata_unavalible_root);
        contentView = (TextView) findViewById(R.id.update_content);
        okButton = (TextView) findViewById(R.id.update_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContentText(int resId) {
        contentView.setText(resId);
    }
}
