/*
 * Runs a screen for building a custom watermark from text and photo stickers placed over a sample
 * image, kept as separate sticker sets for portrait and landscape. onCreate wires the views and,
 * when the self-defined watermark preference is on, starts InitWatermarkTask, which reads both
 * orientations from UserPrefs into portraitBeans and landBeans and shows the current one in
 * mContainerView. Rotating the sample copies the container's stickers into the list for the
 * orientation being left, and ScreenChangeTask then rebuilds the other list by matching stickers
 * on getExtra(). Pressing back copies the visible stickers into their list, and SaveBeansTask
 * makes the two lists agree, writes files and JSON for both, generates both watermarks and
 * finishes. The two lists, orientation and the cached bound rects are shared between the main
 * thread and these background tasks.
 */
package com.dravelor.recorder.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.ox.component.log.Logger;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.font.FontManager;
import com.dravelor.recorder.image.PictureTextOverlay;
import com.dravelor.recorder.image.model.PhotoItem;
import com.dravelor.recorder.image.model.TextBean;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.model.WatermarkStorage;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.store.download.DownloadManager;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.ui.font.FontListAdapter;
import com.dravelor.recorder.ui.gallery.GalleryActivity;
import com.dravelor.recorder.ui.settings.ShakeSensitivitySeekbar;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.utils.StatusBarUtils;
import com.dravelor.recorder.utils.ViewUtils;
import com.dravelor.recorder.utils.WatermarkUtils;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.video.container.emoji.ui.panel.ClickDispatcher;
import com.dravelor.recorder.video.container.module.Sticker;
import com.dravelor.recorder.widget.ColorView;
import com.dravelor.recorder.widget.HRecyclerView;
import com.dravelor.recorder.widget.WatermarkContainerView;

import java.util.ArrayList;
import java.util.List;

public class WatermarkSettingActivity extends XActivity
        implements CompoundButton.OnCheckedChangeListener, PictureTextOverlay.OnTextConfirmListener,
        ShakeSensitivitySeekbar.OnSeekbarValueChangeListener, ClickDispatcher.ItemClickListener,
        ColorView.OnColorPickListener, WatermarkContainerView.ContainerListener {

    /**
     * Checked state mirrors UserPrefs.isSelfDefineWatermark(), and each user toggle writes it
     * back.
     */
    @BindView(R.id.switch_btn)
    Switch mSwitchButton;
    /**
     * Editing controls; they are made INVISIBLE rather than GONE while the switch is off.
     */
    @BindView(R.id.body_layout)
    LinearLayout mBodyLayout;
    /**
     * Shown while a photo sticker is selected and hidden while a text sticker is selected.
     */
    @BindView(R.id.mark)
    View mMark;
    /**
     * Shows the value last applied by applyOpacity, as "<n>%".
     */
    @BindView(R.id.tv_opacity_value)
    TextView mOpacityTv;
    @BindView(R.id.loading_cover)
    View mLoadingCoverView;
    @BindView(R.id.animator_view)
    LottieAnimationView mAnimatorView;
    /**
     * Holds the live stickers being edited; portraitBeans and landBeans are only snapshots of it,
     * taken at rotate or back.
     */
    @BindView(R.id.watermark_container)
    WatermarkContainerView mContainerView;
    @BindView(R.id.image_layout)
    RelativeLayout mImageLayout;
    /**
     * Sample image; its on-screen image rect becomes the bound rect that stickers are fitted to.
     */
    @BindView(R.id.image_background)
    ImageView mBackground;

    /**
     * Supplies the text colour of the selected text sticker; onBeanReleased and onBeanAdded also
     * set it to match the selection.
     */
    @BindView(R.id.color_picker)
    ColorView mColorPicker;
    /**
     * Opacity of the selected sticker; onBeanReleased and onBeanAdded set its progress to match
     * the selection.
     */
    @BindView(R.id.seekbar)
    ShakeSensitivitySeekbar mSeekbar;
    @BindView(R.id.font_list)
    HRecyclerView mFontList;


    private final String tag = WatermarkSettingActivity.class.getSimpleName();
    /**
     * Decoded in initViews; landBitmap is decoded on the first rotation to landscape, and each one
     * is reused after that.
     */
    private Bitmap portraitBitmap;
    private Bitmap landBitmap;
    /**
     * Display rects of mBackground for each orientation, measured once when first needed and then
     * kept, so later rotations reuse the first measurement.
     */
    private RectF landBoundRect;
    private RectF portraitBoundRect;

    private FontListAdapter fontAdapter;
    /**
     * Created on the first release of a top text sticker and reused for later edits.
     */
    private PictureTextOverlay textInputDialog;
    private AsyncTask thumbnailTask;
    private AsyncTask saveTask;
    private AsyncTask initTask;
    private AsyncTask screenChangeTask;

    /**
     * These two values also serve as the orientation key for UserPrefs watermark storage and for
     * saveBeans.
     */
    private final int portraitMode = 0;
    private final int landMode = 1;
    /**
     * Starts in portrait, matching the background bitmap set in initViews.
     */
    private int orientation = 0;

    /**
     * Guards loadWatermark so InitWatermarkTask is started at most once per activity; it is never
     * reset.
     */
    private boolean initStarted = false;
    /**
     * Set once the stored watermark is in the container; before that an empty container says
     * nothing about what the user wants kept.
     */
    private boolean initFinished = false;
    /**
     * Sticker set for each orientation. The list for the visible orientation is stale while the
     * user edits until rotate or back copies the container into it.
     */
    private List<Sticker> portraitBeans = new ArrayList<>();
    private List<Sticker> landBeans = new ArrayList<>();

    /**
     * Views must be bound before initViews uses them, and loadWatermark runs last because
     * loadBeans reads the font adapter and mBackground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);
        setContentView(R.layout.activity_watermark_setting);
        ButterKnife.bind(this);
        initViews();
        loadWatermark();
    }

    private void initViews() {
        fontAdapter = new FontListAdapter();
        fontAdapter.setItems(FontManager.getInstance().getFonts());
        mFontList.setAdapter(fontAdapter);
        // Routes taps on font items to onItemClick.
        ClickDispatcher dispatcher = new ClickDispatcher(mFontList, fontAdapter);
        dispatcher.setClickListener(WatermarkSettingActivity.this);
        fontAdapter.setDispatcher(dispatcher);

        mColorPicker.setShowCursor(true);
        mColorPicker.setOnColorPickListener(this);
        mSeekbar.setOnSeekbarValueChangeListener(this);
        mSeekbar.setCanDrag(true);
        mContainerView.setContainerListener(this);
        portraitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_vertical);
        mBackground.setImageBitmap(portraitBitmap);

        // The listener is attached only after setChecked, so restoring the saved state does not
        // call onCheckedChanged, rewrite the preference or start a load.
        boolean selfDefine = UserPrefs.isSelfDefineWatermark();
        mBodyLayout.setVisibility(selfDefine ? View.VISIBLE : View.INVISIBLE);
        mSwitchButton.setChecked(selfDefine);
        mSwitchButton.setOnCheckedChangeListener(this);
    }

    /**
     * Does nothing when the preference is off or a load has already started; initStarted is set
     * before the task runs, so a second call made while it is running does not queue another task.
     */
    private void loadWatermark() {
        if (UserPrefs.isSelfDefineWatermark()
                && !initStarted) {
            initStarted = true;
            if (initTask == null) {
                initTask = new InitWatermarkTask();
            }
            initTask.executeOnExecutor(AsyncTask.EXECUTOR);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, WatermarkSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * A downloaded font is applied to the selected sticker at once, with its package name as the
     * sticker label that onBeanReleased and loadBeans later match on. A font that is not
     * downloaded gets a download request unless isFontAvailable reports status 2 or 3, in which
     * case the tap does nothing.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View clickView, int position, long itemId) {
        StoreOnlineBean bean = fontAdapter.getItems().get(position);
        if (bean == null) {
            return;
        }

        if (FontManager.isDownloaded(bean)) {
            Typeface typeface = FontManager.loadTypeface(bean);
            mContainerView.setCurrentFont(typeface, bean.getPkgName());
            fontAdapter.selectItem(position, clickView);
        } else if (!isFontAvailable(bean)) {
            DownloadManager.getInstance().downloadItem(bean, 4008);
        }
    }

    /**
     * Turning the switch off only hides the controls and stores the preference; the stickers stay
     * in the container. Turning it on starts the initial load if it has not run yet.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mBodyLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        UserPrefs.setSelfDefineWatermark(isChecked);
        if (isChecked) {
            loadWatermark();
        }
    }

    /**
     * Only user picks restyle the sticker, so the setColor calls made while syncing the controls
     * to a selection do not write the colour back.
     */
    @Override
    public void onColorPicked(int color, boolean fromUser) {
        if (fromUser) {
            mContainerView.setCurrentTextStyle(color, 0, -1, 0);
        }
    }

    @Override
    public void onColorChanged(int color, boolean fromUser) {
        if (fromUser) {
            mContainerView.setCurrentTextStyle(color, 0, -1, 0);
        }
    }

    /**
     * All four buttons are handled here; a photo picked in the gallery comes back through
     * onActivityResult.
     */
    @OnClick({R.id.iv_back, R.id.btn_add_texture, R.id.btn_add_photo, R.id.image_rotate})
    public void addWatermark(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.btn_add_texture) {
            mContainerView.setPlaceholderMode(true, true);
        } else if (id == R.id.btn_add_photo) {
            GalleryActivity.startForResult(WatermarkSettingActivity.this);
        } else if (id == R.id.image_rotate) {

            // orientation is switched and the new background set before ScreenChangeTask starts,
            // because the task picks its branch from orientation and measures the new image's
            // rect. The container is cleared so its stickers survive only in the list for the
            // orientation just left.
            if (orientation == portraitMode) {//portrait mode rotating to land mode
                orientation = landMode;
                if (landBitmap == null) {
                    landBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_horizontal);
                }
                mBackground.setImageBitmap(landBitmap);
                portraitBeans.clear();
                portraitBeans.addAll(mContainerView.getBeans());
                mContainerView.clearBeans();
                screenChangeTask = new ScreenChangeTask();
                screenChangeTask.executeOnExecutor(AsyncTask.EXECUTOR);
            } else if (orientation == landMode) {//land mode rotating to portrait mode
                orientation = portraitMode;
                if (portraitBitmap == null) {
                    portraitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_vertical);
                }
                mBackground.setImageBitmap(portraitBitmap);
                landBeans.clear();
                landBeans.addAll(mContainerView.getBeans());
                mContainerView.clearBeans();
                screenChangeTask = new ScreenChangeTask();
                screenChangeTask.executeOnExecutor(AsyncTask.EXECUTOR);
            }

        }
    }

    /**
     * Both seekbar callbacks go through applyOpacity; the float is cut to an int, so 42.7 becomes
     * 42.
     */
    @Override
    public void onProgressChanged(float value) {
        applyOpacity((int) value);
    }

    @Override
    public void onStopTrackingTouch(float value) {
        applyOpacity((int) value);
    }

    /**
     * Does nothing when no sticker is selected, and the label is left as it was. A photo gets
     * image alpha and a text gets text opacity; any other sticker type only updates the label.
     */
    private void applyOpacity(int value) {
        Sticker bean = mContainerView.getCurrentBean();
        if (bean != null) {
            if (bean instanceof PhotoItem) {
                mContainerView.setCurrentImageAlpha(value);
            } else if (bean instanceof TextBean) {
                mContainerView.setCurrentTextOpacity(value);
            }
            mOpacityTv.setText(value + "%");
        }
    }

    @Override
    public void onBeanSelected(Sticker bean) {
    }

    @Override
    public void onMoveStarted() {

    }

    // type 2: text, type 6: photo
    @Override
    public void onBeanReleased(Sticker bean, boolean isTop) {
        if (bean.getType() == 2 && isTop) {
            mMark.setVisibility(View.INVISIBLE);
            String text = ((TextBean) bean).getText();
            if (textInputDialog == null) {
                textInputDialog = new PictureTextOverlay(this, this);
            }
            textInputDialog.show(getResources().getString(R.string.default_string).equals(text) ? "" : text);
        } else if (bean.getType() == 2 && !isTop) {
            mMark.setVisibility(View.INVISIBLE);
            int color = ((TextBean) bean).getOpaqueColor();
            int alpha = ((TextBean) bean).getOpacity();
            mColorPicker.setColor(color);
            mSeekbar.setProgress(alpha);

            List<StoreOnlineBean> items = fontAdapter.getItems();
            if (items != null && !items.isEmpty()) {
                String label = ((TextBean) bean).getLabel();
                // labelIndex counts every item, null ones included, so it equals items.size() when
                // nothing matches. With fonts [A, B, C], label B gives 1, and label Z gives 3,
                // which selects font 0.
                int labelIndex = 0;
                for (StoreOnlineBean item : items) {
                    if (item != null && !TextUtils.isEmpty(item.getPkgName())) {
                        if (item.getPkgName().equals(label)) {
                            break;
                        }
                    }
                    labelIndex += 1;
                }
                if (labelIndex == items.size()) {
                    fontAdapter.selectItem(0, null);
                } else {
                    fontAdapter.selectItem(labelIndex, null);
                }
            }
        } else if (bean.getType() == 6) {
            mMark.setVisibility(View.VISIBLE);
            int opacity = ((PhotoItem) bean).getOpacity();
            mSeekbar.setProgress(opacity);
        }
    }

    @Override
    public void onBeanAdded(Sticker bean) {
        if (bean.getType() == 2) {
            mMark.setVisibility(View.INVISIBLE);
            int color = ((TextBean) bean).getOpaqueColor();
            int alpha = ((TextBean) bean).getOpacity();
            mColorPicker.setColor(color);
            mSeekbar.setProgress(alpha);
            fontAdapter.selectItem(0, null);
        } else if (bean.getType() == 6) {
            mMark.setVisibility(View.VISIBLE);
            int opacity = ((PhotoItem) bean).getOpacity();
            mSeekbar.setProgress(opacity);
        }
    }

    @Override
    public void onBeanRemoved(int left, Sticker bean) {

    }

    @Override
    public void onTouchUp() {

    }

    @Override
    public void onTouchDown() {

    }

    /**
     * Empty input is stored as the default string, so a text sticker never ends up blank;
     * onBeanReleased maps that string back to an empty field.
     */
    @Override
    public void onConfirm(String text) {
        String textValue = TextUtils.isEmpty(text) ? getString(R.string.default_string) : text;
        mContainerView.setCurrentText(textValue);
    }

    /**
     * Handles only request code 101 and ignores a result without data. Decoding the picked image
     * runs on ThumbnailTask's background thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            if (data == null) {
                return;
            }
            ThumbnailBean bean = data.getParcelableExtra("EXTRAL_THUMBNAIL");
            thumbnailTask = new ThumbnailTask();
            thumbnailTask.executeOnExecutor(AsyncTask.EXECUTOR, bean);
        }
    }

    /**
     * Each task calls this in onPreExecute and calls hideLoading when it ends.
     */
    public void showLoading() {
        mLoadingCoverView.setVisibility(View.VISIBLE);
        mAnimatorView.setVisibility(View.VISIBLE);
        mAnimatorView.playAnimation();
    }

    public void hideLoading() {
        mLoadingCoverView.setVisibility(View.GONE);
        mAnimatorView.cancelAnimation();
        mAnimatorView.setVisibility(View.GONE);
    }

    /**
     * A non-null saveTask makes later back presses do nothing. Before InitWatermarkTask has
     * finished, the activity leaves without touching storage, because the lists may not yet hold
     * what is stored. If the visible orientation has no stickers, the stored data for both
     * orientations is cleared, even when the other list still has stickers.
     */
    @Override
    public void onBackPressed() {
        if (saveTask == null) {
            if (!initFinished) {
                super.onBackPressed();
                return;
            }
            saveTask = new SaveBeansTask();
            if (orientation == portraitMode) {
                portraitBeans.clear();
                portraitBeans.addAll(mContainerView.getBeans());
                if (portraitBeans.isEmpty()) {
                    //保存数据为空，删除水印数据
                    UserPrefs.setWatermarkStorage("", portraitMode);
                    UserPrefs.setWatermarkStorage("", landMode);
                    super.onBackPressed();
                    return;
                }
            } else {
                landBeans.clear();
                landBeans.addAll(mContainerView.getBeans());
                if (landBeans.isEmpty()) {
                    //保存数据为空，删除水印数据
                    UserPrefs.setWatermarkStorage("", portraitMode);
                    UserPrefs.setWatermarkStorage("", landMode);
                    super.onBackPressed();
                    return;
                }
            }
            //数据为空不保存：直接删除设置
            if (portraitBeans.isEmpty() && landBeans.isEmpty()) {
                UserPrefs.setWatermarkStorage("", portraitMode);
                UserPrefs.setWatermarkStorage("", landMode);
                super.onBackPressed();
            } else {//其他情况执行保存
                // Reached only when the visible orientation has stickers; the task finishes the
                // activity when it is done.
                saveTask.executeOnExecutor(AsyncTask.EXECUTOR);
            }
        }
    }

    /**
     * Frees the bitmaps held by each sticker; it runs at the end of saving because the activity
     * finishes right after.
     */
    private void recycleBeans(List<Sticker> list) {
        if (list == null
                || list.isEmpty()) {
            return;
        }
        for (Sticker bean : list) {
            if (bean instanceof TextBean) {
                ((TextBean) bean).recycleBitmap();
            } else if (bean instanceof PhotoItem) {
                ((PhotoItem) bean).recycleCopies();
            }
        }
    }

    /**
     * 删除raw中在compareList里不存在的数据
     */
    private void removeMissingBeans(List<Sticker> compareList, List<Sticker> raw) {
        // Stickers are matched by equal getExtra(), which is called on each raw sticker, so raw
        // stickers need a non-null extra. An empty compareList empties raw. With compare extras
        // {a, b} and raw {a, c}, raw becomes {a}.
        if (compareList.isEmpty()) {
            raw.clear();
            return;
        }
        if (raw.isEmpty()) {
            return;
        }
        // Removals are collected first and applied after the loop, because removing from raw while
        // iterating it would throw ConcurrentModificationException.
        List<Sticker> removeList = new ArrayList<>();
        for (Sticker bean : raw) {
            boolean exist = false;
            for (Sticker sticker : compareList) {
                if (bean.getExtra().equals(sticker.getExtra())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                removeList.add(bean);
            }
        }
        if (!removeList.isEmpty()) {
            raw.removeAll(removeList);
        }
    }

    /**
     * Appends to target the result of copy() for each bean in raw whose extra is not yet in
     * target. It never removes anything. Sticker types other than TextBean and PhotoItem are
     * skipped.
     */
    private void copyBeans(List<Sticker> raw, List<Sticker> target) {
        // An empty target skips the extra lookup. Each added sticker is a copy, not the same
        // object, so each orientation's list can be refitted with resetBounds or setContainer
        // without moving the other's stickers. With raw {a, b} and target {b}, target becomes {b,
        // copy of a}.
        if (target.isEmpty()) {
            for (Sticker bean : raw) {
                if (bean instanceof TextBean) {
                    target.add(((TextBean) bean).copy());
                } else if (bean instanceof PhotoItem) {
                    target.add(((PhotoItem) bean).copy());
                }
            }
        } else {
            for (Sticker bean : raw) {
                boolean exist = false;
                for (Sticker sticker : target) {
                    if (bean.getExtra().equals(sticker.getExtra())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    if (bean instanceof TextBean) {
                        target.add(((TextBean) bean).copy());
                    } else if (bean instanceof PhotoItem) {
                        target.add(((PhotoItem) bean).copy());
                    }
                }
            }
        }
    }

    /**
     * Writes each sticker's rendered frame to "<position>.zn" in the orientation's folder, records
     * that path in its storage entry, and saves the whole storage as Gson JSON under the
     * orientation key. Three stickers give 0.zn, 1.zn and 2.zn. position also grows for stickers
     * that are neither text nor photo, so the numbers can skip.
     */
    private void saveBeans(int orientation, List<Sticker> list) {
        WatermarkStorage storage = new WatermarkStorage();
        storage.initData();
        int position = 0;
        String folderPath;
        if (orientation == portraitMode) {
            folderPath = RecordPaths.getPortraitWatermarkDir();
        } else {
            folderPath = RecordPaths.getLandWatermarkDir();
        }
        //delete old folder
        FileUtils.deleteFolder(folderPath);
        for (Sticker bean : list) {
            String fileName = position + ".zn";
            String imagePath = folderPath + "/" + fileName;
            WatermarkUtils.saveFrameWithWatermark(bean, imagePath);
            if (bean instanceof TextBean) {
                WatermarkStorage.TextBean textBean = WatermarkStorage.TextBean.fromTextItem(((TextBean) bean), orientation);
                textBean.setCaption(imagePath);
                storage.getTextBeans().add(textBean);
            } else if (bean instanceof PhotoItem) {
                WatermarkStorage.PhotoBean photoBean = WatermarkStorage.PhotoBean.fromPhotoItem(((PhotoItem) bean), orientation);
                photoBean.setImagePath(imagePath);
                storage.getPhotoBeans().add(photoBean);
            }
            position++;
        }

        Gson gson = new Gson();
        String data = gson.toJson(storage);
        UserPrefs.setWatermarkStorage(data, orientation);
    }

    /**
     * 加载数据并添加到raw列表里，为了方法共用，方法内不处理外部的数据
     */
    private void loadBeans(int orientation, List<Sticker> raw, boolean changeBoundRect) {
        String watermark = UserPrefs.getWatermarkStorage(orientation);
        Gson gson = new Gson();
        WatermarkStorage storage = gson.fromJson(watermark, WatermarkStorage.class);
        RectF boundRect = ViewUtils.getImageDisplayRect(mBackground);
        if (storage != null) {
            List<WatermarkStorage.TextBean> textBeans = storage.getTextBeans();
            List<WatermarkStorage.PhotoBean> photoBeans = storage.getPhotoBeans();
            if (textBeans != null
                    && !textBeans.isEmpty()) {
                for (WatermarkStorage.TextBean bean : textBeans) {
                    TextBean textItem = WatermarkStorage.TextBean.toTextItem(bean, boundRect);
                    List<StoreOnlineBean> items = fontAdapter.getItems();
                    if (items != null
                            && !items.isEmpty()) {
                        String label = textItem.getLabel();
                        int labelIndex = 0;
                        // Same label search as onBeanReleased: an unknown label falls back to the
                        // first font. The typeface is set only if that font is downloaded;
                        // otherwise the sticker keeps whatever toTextItem gave it.
                        for (StoreOnlineBean item : items) {
                            if (item != null && !TextUtils.isEmpty(item.getPkgName())) {
                                if (item.getPkgName().equals(label)) {
                                    break;
                                }
                            }
                            labelIndex += 1;
                        }
                        StoreOnlineBean font;
                        if (labelIndex == items.size()) {
                            font = items.get(0);
                        } else {
                            font = items.get(labelIndex);
                        }
                        if (font != null
                                && FontManager.isDownloaded(font)) {
                            Typeface typeface = FontManager.loadTypeface(font);
                            textItem.setTypeface(typeface);
                        }
                    }
                    if (changeBoundRect) {
                        textItem.resetBounds(boundRect);
                    }
                    raw.add(textItem);
                }

            }

            if (photoBeans != null
                    && !photoBeans.isEmpty()) {
                for (WatermarkStorage.PhotoBean bean : photoBeans) {
                    // A stored photo that cannot be rebuilt comes back as null and is left out.
                    PhotoItem photoItem = WatermarkStorage.PhotoBean.toPhotoItem(bean, boundRect, changeBoundRect);
                    if (photoItem == null) {
                        continue;
                    }
                    if (changeBoundRect) {
                        photoItem.setContainer(boundRect);
                    }
                    raw.add(photoItem);
                }
            }
        }
    }

    /**
     * Brings both orientation lists into agreement, then saves, renders and frees both.
     * onBackPressed has already copied the container into the visible orientation's list.
     */
    class SaveBeansTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Boolean doInBackground(Object[] params) {
            //两个值都为空，此时不保存
            if (portraitBeans.isEmpty()
                    && landBeans.isEmpty()) {
                return false;
            }
            //有一个值为空，则拷贝数据
            if (portraitBeans.isEmpty()) {
                Logger.d(tag, "task------ SaveBeansTask ------ " +
                        "portrait is null, copy data from land to portrait");
                copyBeans(landBeans, portraitBeans);
                saveBeans(portraitMode, portraitBeans);
                saveBeans(landMode, landBeans);
                WatermarkUtils.generateWatermark(portraitMode);
                WatermarkUtils.generateWatermark(landMode);
            } else if (landBeans.isEmpty()) {
                Logger.d(tag, "task------ SaveBeansTask ------ " +
                        "land is null, copy data from portrait to land");
                copyBeans(portraitBeans, landBeans);
                saveBeans(portraitMode, portraitBeans);
                saveBeans(landMode, landBeans);
                WatermarkUtils.generateWatermark(portraitMode);
                WatermarkUtils.generateWatermark(landMode);
            } else {
                Logger.d(tag, "task------ SaveBeansTask ------ compare data");
                //两种模式都有数据，且可能数据不同
                if (orientation == portraitMode) {
                    copyBeans(portraitBeans, landBeans);
                    removeMissingBeans(portraitBeans, landBeans);
                } else {
                    copyBeans(landBeans, portraitBeans);
                    removeMissingBeans(landBeans, portraitBeans);
                }
                Logger.d(tag, "task------ SaveBeansTask ------ save data");
                saveBeans(portraitMode, portraitBeans);
                saveBeans(landMode, landBeans);
                Logger.d(tag, "task------ SaveBeansTask ------ save watermark photo");
                WatermarkUtils.generateWatermark(portraitMode);
                WatermarkUtils.generateWatermark(landMode);
            }
            //退出界面，销毁资源
            recycleBeans(portraitBeans);
            recycleBeans(landBeans);

            return true;
        }

        @Override
        protected void onPostExecute(Object ret) {
            super.onPostExecute(ret);
            hideLoading();
            finish();
        }
    }

    /**
     * Carries the decoded image and the path it was decoded from to the main thread.
     */
    class ThumbnailResult {
        public Bitmap bitmap;
        public String url;
    }

    class ThumbnailTask extends AsyncTask {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected ThumbnailResult doInBackground(Object[] params) {
            ThumbnailBean bean = (ThumbnailBean) params[0];
            if (bean == null) {
                return null;
            }
            ThumbnailResult result = new ThumbnailResult();
            result.url = bean.getTitle();
            RectF validRect = mContainerView.getValidRect();
            int width = (int) (validRect.width() / 3);
            int height = (int) (validRect.height() / 3);
            result.bitmap = WatermarkUtils.decodeSampledBitmap(bean.getTitle(), width, height);
            return result;
        }

        @Override
        protected void onPostExecute(Object ret) {
            ThumbnailResult result = (ThumbnailResult) ret;
            hideLoading();
            if (result != null) {
                mContainerView.addImageBean(result.bitmap, result.url);
            }
        }
    }

    /**
     * Runs after orientation has already switched, fills the list for the new orientation and then
     * shows it in the container.
     */
    class ScreenChangeTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected List<Sticker> doInBackground(Object[] params) {
            List<Sticker> list = null;
            Logger.d(tag, "task------ ScreenChangeTask");
            try {
                // If this sleep is interrupted, list stays null and onPostExecute only sets the
                // bound rect, leaving the container empty.
                Thread.sleep(500);
                if (orientation == portraitMode) {
                    if (portraitBoundRect == null) {
                        portraitBoundRect = ViewUtils.getImageDisplayRect(mBackground);
                    }
                    // An empty portrait list is loaded from storage; then any land stickers whose
                    // extra is missing are copied in and every portrait sticker is refitted. A
                    // non-empty list is synced to land by adding new stickers, removing stickers
                    // land no longer has, and refitting the rest.
                    if (portraitBeans.isEmpty()) {
                        loadBeans(portraitMode, portraitBeans, true);
                        if (!landBeans.isEmpty()) {
                            Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                    "copy data from land to portrait");
                            copyBeans(landBeans, portraitBeans);
                            Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                    "after copy, portrait reInitData");
                            for (Sticker sticker : portraitBeans) {
                                if (sticker instanceof TextBean) {
                                    ((TextBean) sticker).resetBounds(portraitBoundRect);
                                } else if (sticker instanceof PhotoItem) {
                                    ((PhotoItem) sticker).setContainer(portraitBoundRect);
                                }
                            }
                        }

                    } else {
                        Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                "compare land with portrait, copy if necessary");
                        copyBeans(landBeans, portraitBeans);
                        Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                "delete data not exist in land");
                        removeMissingBeans(landBeans, portraitBeans);
                        Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                "portrait reInitData");
                        for (Sticker sticker : portraitBeans) {
                            if (sticker instanceof TextBean) {
                                ((TextBean) sticker).resetBounds(portraitBoundRect);
                            } else if (sticker instanceof PhotoItem) {
                                ((PhotoItem) sticker).setContainer(portraitBoundRect);
                            }
                        }
                    }
                    list = portraitBeans;
                } else {
                    if (landBoundRect == null) {
                        landBoundRect = ViewUtils.getImageDisplayRect(mBackground);
                    }
                    // Unlike the portrait branch, land copies from portrait only when storage gave
                    // no land stickers; otherwise it syncs to portrait the same way the portrait
                    // branch syncs to land.
                    if (landBeans.isEmpty()) {
                        loadBeans(landMode, landBeans, true);
                        if (landBeans.isEmpty()
                                && !portraitBeans.isEmpty()) {
                            Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                    "copy data from portrait to land");
                            copyBeans(portraitBeans, landBeans);
                            Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                    "after copy, land reInitData");
                            for (Sticker sticker : landBeans) {
                                if (sticker instanceof TextBean) {
                                    ((TextBean) sticker).resetBounds(landBoundRect);
                                } else if (sticker instanceof PhotoItem) {
                                    ((PhotoItem) sticker).setContainer(landBoundRect);
                                }
                            }
                        }
                    } else {
                        Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                "compare portrait with land, copy if necessary");
                        copyBeans(portraitBeans, landBeans);
                        Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                "delete data not exist in portrait");
                        removeMissingBeans(portraitBeans, landBeans);
                        Logger.d(tag, "task------ ScreenChangeTask ------ " +
                                "land reInitData");
                        for (Sticker sticker : landBeans) {
                            if (sticker instanceof TextBean) {
                                ((TextBean) sticker).resetBounds(landBoundRect);
                            } else if (sticker instanceof PhotoItem) {
                                ((PhotoItem) sticker).setContainer(landBoundRect);
                            }
                        }
                    }
                    list = landBeans;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object ret) {
            // The bound rect is set before the stickers are added, and the controls are then
            // synced to the selected sticker through onBeanReleased.
            List<Sticker> list = (List<Sticker>) ret;
            hideLoading();
            if (orientation == portraitMode) {
                if (portraitBoundRect == null) {
                    portraitBoundRect = ViewUtils.getImageDisplayRect(mBackground);
                }
                mContainerView.setBoundRect(portraitBoundRect);
            } else {
                if (landBoundRect == null) {
                    landBoundRect = ViewUtils.getImageDisplayRect(mBackground);
                }
                mContainerView.setBoundRect(landBoundRect);
            }
            if (list != null && !list.isEmpty()) {
                mContainerView.addBeans(list);
                Sticker bean = mContainerView.getCurrentBean();
                onBeanReleased(bean, false);
            }

        }
    }

    /**
     * Loads both stored orientations once, when the screen opens or the switch is first turned on.
     * Landscape stickers are not refitted here, because the portrait image is showing;
     * ScreenChangeTask refits them on the first rotation to landscape.
     */
    class InitWatermarkTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected List<Sticker> doInBackground(Object[] params) {
            List<Sticker> list = null;
            Logger.d(tag, "task------ InitWatermarkTask");
            try {
                Thread.sleep(500);
                loadBeans(portraitMode, portraitBeans, true);
                Logger.d(tag, "task------ InitWatermarkTask ------ portrait data " +
                        (portraitBeans.isEmpty() ? "null" : "not null"));
                loadBeans(landMode, landBeans, false);
                Logger.d(tag, "task------ InitWatermarkTask ------ land data " +
                        (landBeans.isEmpty() ? "null" : "not null"));
                if (orientation == portraitMode) {
                    list = portraitBeans;
                } else {
                    list = landBeans;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object ret) {
            List<Sticker> list = (List<Sticker>) ret;
            hideLoading();
            if (orientation == portraitMode) {
                if (portraitBoundRect == null) {
                    portraitBoundRect = ViewUtils.getImageDisplayRect(mBackground);
                }
                mContainerView.setBoundRect(portraitBoundRect);
            } else {
                if (landBoundRect == null) {
                    landBoundRect = ViewUtils.getImageDisplayRect(mBackground);
                }
                mContainerView.setBoundRect(landBoundRect);
            }
            if (list != null && !list.isEmpty()) {
                mContainerView.addBeans(list);
                Sticker bean = mContainerView.getCurrentBean();
                onBeanReleased(bean, false);
            } else {
                //no data
                mColorPicker.setColor(Color.WHITE);
            }
            initFinished = true;

        }
    }

    /**
     * Reports true only for download status 2 or 3 of the font's package; onItemClick uses it to
     * avoid asking again for a font it need not request.
     */
    public static boolean isFontAvailable(StoreOnlineBean bean) {
        int status = DownloadManager.getInstance().getStatus(bean.getPkgName());
        switch (status) {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }
}
