/*
 * Shows one image file full screen. start() puts the file path into the launch Intent, and
 * onCreate binds the views, reads the path back and loads the file into the image view with Glide.
 * The top buttons close the screen, open the delete dialog for the same path, or share the file as
 * an image.
 */
package com.dravelor.recorder.ui.main.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.utils.ShareUtils;

import java.io.File;

public class PhotoActivity extends XActivity {

    @BindView(R.id.photo_viewpager)
    ViewPager mPhotoViewpager;
    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.close)
    ImageView mClose;
    @BindView(R.id.photo_page_index)
    TextView mPhotoPageIndex;
    @BindView(R.id.delete)
    ImageView mDelete;
    @BindView(R.id.share)
    ImageView mShare;
    @BindView(R.id.top_menu_view)
    RelativeLayout mTopMenuView;
    private String photoPath;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity. The path goes under the same key that readPhotoPath reads.
     */
    public static void start(Context context, String photoPath) {
        Intent starter = new Intent(context, PhotoActivity.class);
        starter.putExtra("key_photo_path", photoPath);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    private void readPhotoPath() {
        photoPath = getIntent().getStringExtra("key_photo_path");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ButterKnife.bind(this);
        // The path must be read before showPhoto, which builds a File from it, so callers have to
        // launch through start() or supply that extra.
        readPhotoPath();
        showPhoto();
    }

    private void showPhoto() {
        Glide.with(this)
                .load(new File(photoPath))
                .into(mImage);
    }

    @OnClick({R.id.close, R.id.delete, R.id.share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.delete:
                // Deletion is handed to DeleteDialogActivity with the same path. This screen
                // neither finishes nor reloads the image at this point.
                DeleteDialogActivity.start(this, photoPath);
                break;
            case R.id.share:
                ShareUtils.shareFile(this, photoPath, "image/*");
                break;
        }
    }
}
