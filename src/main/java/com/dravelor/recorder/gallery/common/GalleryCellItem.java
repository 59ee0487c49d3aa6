/*
 * Shows one gallery grid cell, either a photo or video thumbnail with its badges and selection
 * marks, or an ad view. A GalleryCellItem is inflated once and rebound to new data through bind(),
 * so every visibility is set again on each call rather than relying on earlier state. Click,
 * long-click and touch listeners are attached once and read the current data at event time. They
 * forward to a CellListener only when that data is a ThumbnailBean, so ad cells raise no
 * callbacks.
 */
package com.dravelor.recorder.gallery.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ad.AdItemBean;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.utils.FileUtils;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.utils.MediaFormats;

/**
 * 单个图片或视频cell.
 */
public class GalleryCellItem extends RelativeLayout {
    private ImageView thumbnailView;
    private ImageView playIcon;
    private ImageView signIcon;
    private ImageView checkBox;
    private View selectMask;
    private View selectBg;
    private TextView selectNumText;
    private TextView durationText;
    private RelativeLayout adContainer;

    private CellListener listener;
    /**
     * The last object passed to bind(), either a ThumbnailBean or an AdItemBean. Listeners and the
     * ad refresh callback test it by type and by identity.
     */
    private Object data;

    public GalleryCellItem(Context context) {
        super(context);
        initViews();
    }

    public GalleryCellItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GalleryCellItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setOnItemListener(CellListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout into this view and looks up the children before bindListeners() runs,
     * because the listeners are set on thumbnailView and playIcon.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_gallery_cell_item, this);
        thumbnailView =  findViewById(R.id.img);
        playIcon =  findViewById(R.id.play_icon);
        signIcon =  findViewById(R.id.sign_icon);
        checkBox =  findViewById(R.id.check_box);
        selectMask =  findViewById(R.id.sel_mask);
        selectBg =  findViewById(R.id.sel_bg);
        selectNumText = findViewById(R.id.sel_num);
        durationText = findViewById(R.id.tv_video_time);
        adContainer = findViewById(R.id.ad_container);

        FontUtils.applyRegularFont(durationText);
        bindListeners();
    }

    /**
     * Either the item container or the ad container is made visible, never both, so a recycled
     * cell that showed an ad can show a thumbnail and the reverse. Data of any other type leaves
     * the previous visibilities unchanged.
     */
    public void bind(Object data, boolean showSelectNum) {
        this.data = data;
        if (data instanceof ThumbnailBean) {
            findViewById(R.id.item_container).setVisibility(VISIBLE);
            adContainer.setVisibility(INVISIBLE);
            ThumbnailBean thumbnail = (ThumbnailBean) this.data;
            // The media kind is read from getHeight() through MediaFormats, not from the file
            // itself.
            if (MediaFormats.isVideoCode(thumbnail.getHeight())) {
                // In number-select mode, or when the title is recognised as a video file, the play
                // bitmap appears as a small badge. Otherwise the separate play button and the
                // duration text are shown instead, and that button carries the onPlayClick
                // listener.
                if (showSelectNum || FileUtils.isVideoFile(thumbnail.getTitle())) {
                    signIcon.setVisibility(VISIBLE);
                    playIcon.setVisibility(INVISIBLE);
                    durationText.setVisibility(INVISIBLE);

                    signIcon.setImageBitmap(GalleryBitmapCache.getInstance().getPlayIcon());
                } else {
                    signIcon.setVisibility(INVISIBLE);
                    playIcon.setVisibility(VISIBLE);
                    durationText.setVisibility(VISIBLE);

                    // The duration text comes from getDateAdded(), narrowed to int and formatted
                    // by MediaTimeUtils.formatClock.
                    durationText.setText(MediaTimeUtils.formatClock((int) ((ThumbnailBean) data).getDateAdded()));
                }
            } else if (MediaFormats.isGifCode(thumbnail.getHeight())) {
                signIcon.setVisibility(VISIBLE);
                playIcon.setVisibility(INVISIBLE);
                durationText.setVisibility(INVISIBLE);
                signIcon.setImageBitmap(GalleryBitmapCache.getInstance().getGifIcon());
            } else {
                signIcon.setVisibility(INVISIBLE);
                playIcon.setVisibility(INVISIBLE);
                durationText.setVisibility(INVISIBLE);
            }

            // Uses this class's setSelected override, so the check box and mask follow the bean's
            // checked flag.
            setSelected(thumbnail.isChecked());

            if (showSelectNum) {
                // The bean's orientation value serves as the selection order. For example, 3 shows
                // a badge reading "3", and 0 or less hides the badge.
                if (thumbnail.getOrientation() > 0) {
                    selectBg.setVisibility(VISIBLE);
                    selectNumText.setVisibility(VISIBLE);
                    selectNumText.setText(String.valueOf(thumbnail.getOrientation()));
                } else {
                    selectBg.setVisibility(INVISIBLE);
                    selectNumText.setVisibility(INVISIBLE);
                }
            } else {
                selectBg.setVisibility(INVISIBLE);
                selectNumText.setVisibility(INVISIBLE);
            }

            // When the URI is null no load starts, so the image view keeps whatever it showed
            // before. The context must be an Activity, or the cast throws ClassCastException.
            if (thumbnail.getUri() != null) ImageLoader.loadWithCallback((Activity) getContext(), thumbnail.getUri().toString(), -1, thumbnailView);
        } else if (data instanceof AdItemBean) {
            findViewById(R.id.item_container).setVisibility(INVISIBLE);
            adContainer.setVisibility(VISIBLE);
            AdItemBean adItemBean = (AdItemBean) data;
            // If the ad is already loaded it is attached at once, reusing an existing ad view or
            // creating one. Otherwise attaching waits for the refresh callback.
            if (adItemBean.hasAd()) {
                View adView = adItemBean.getAdView();
                if (adView == null) {
                    adView = adItemBean.createAdView(R.layout.ad_gallery_icon_view);
                }
                attachAdView(adView);
            } else {
                adItemBean.setOnAdRefreshListener(new AdItemBean.OnAdRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // By the time the refresh fires, the cell may have been rebound to other
                        // data. The identity check drops callbacks for an ad this cell no longer
                        // shows.
                        if (GalleryCellItem.this.data != adItemBean) {
                            return;
                        }
                        View adView = adItemBean.getAdView();
                        if (adView == null) {
                            adView = adItemBean.createAdView(R.layout.ad_gallery_icon_view);
                        }
                        attachAdView(adView);
                    }
                });
            }
        }
    }

    /**
     * A View can have only one parent, and addView throws IllegalStateException otherwise. The ad
     * view is therefore detached from any earlier container before it fills this one.
     */
    private void attachAdView(View adView) {
        adContainer.removeAllViews();
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Set once at inflation. Each listener checks listener, data and its type when the event
     * happens, so rebinding needs no new listeners.
     */
    private void bindListeners() {
        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && data != null && data instanceof ThumbnailBean) {
                    listener.onPlayClick(GalleryCellItem.this, (ThumbnailBean) data);
                }
            }
        });
        playIcon.setOnLongClickListener(longClickListener);
        playIcon.setOnTouchListener(touchListener);
        thumbnailView.setOnLongClickListener(longClickListener);
        thumbnailView.setOnTouchListener(touchListener);
        thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && data != null && data instanceof ThumbnailBean) {
                    listener.onItemClick(GalleryCellItem.this, ((ThumbnailBean) data));
                }
            }
        });
    }

    /**
     * Does not call super, so this view's own selected state stays unchanged. Only the check box
     * state and the visibility of the mask and check box follow the flag.
     */
    @Override
    public void setSelected(boolean selected) {
        checkBox.setSelected(selected);
        if (selected) {
            selectMask.setVisibility(VISIBLE);
            checkBox.setVisibility(VISIBLE);
        } else {
            selectMask.setVisibility(INVISIBLE);
            checkBox.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns true even when nothing is forwarded, which consumes the long press so no click
     * follows it.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null && data != null && data instanceof ThumbnailBean) {
                listener.onItemLongClick(GalleryCellItem.this, ((ThumbnailBean) data));
            }
            return true;
        }
    };

    /**
     * Returns false so the view's click and long-click handling still runs. Down is reported on
     * ACTION_DOWN, and up on either ACTION_UP or ACTION_CANCEL, so each press ends with one up
     * report.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listener != null && data != null && data instanceof ThumbnailBean) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onTouchDown(GalleryCellItem.this, ((ThumbnailBean) data));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    listener.onTouchUp(GalleryCellItem.this, ((ThumbnailBean) data));
                }
            }
            return false;
        }
    };

    public Object getData() {
        return data;
    }

    /**
     * Returns null when nothing is loaded yet or the drawable is not a BitmapDrawable.
     */
    public Bitmap getThumbnail() {
        if (thumbnailView.getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) thumbnailView.getDrawable()).getBitmap();
        } else {
            return null;
        }
    }

    public interface CellListener {
        void onPlayClick(GalleryCellItem cellItem, ThumbnailBean data);

        void onItemLongClick(GalleryCellItem cellItem, ThumbnailBean data);

        void onItemClick(GalleryCellItem cellItem, ThumbnailBean data);

        void onTouchDown(GalleryCellItem cellItem, ThumbnailBean data);

        void onTouchUp(GalleryCellItem cellItem, ThumbnailBean data);
    }
}
