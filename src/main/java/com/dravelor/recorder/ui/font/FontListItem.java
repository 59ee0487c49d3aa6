/*
 * One tile in the font list, showing the font icon, a selection highlight and, for fonts that
 * still need downloading, a circular progress ring and a download icon. bind sets the bean and the
 * highlight, and it must run before the tile is attached, since attaching reads the bean. On
 * attach, the tile registers a download listener for the bean's package name and sets the progress
 * from the download manager's current state; on detach, it unregisters. The listener holds the
 * tile weakly and forwards progress and failure callbacks to the UI thread, where updateProgress
 * maps the value to view states.
 */
package com.dravelor.recorder.ui.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ox.component.ui.widget.image.RoundImageView;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.font.FontManager;
import com.dravelor.recorder.store.download.DownloadManager;
import com.dravelor.recorder.store.download.UrlStore;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.widget.CircleFillProgressView;

import java.lang.ref.WeakReference;

public class FontListItem extends RelativeLayout
{
    public StoreOnlineBean bean;
    public ImageView iconView;
    public View selectView;
    public CircleFillProgressView progressView;
    public ImageView downloadIconView;

    public FontListItem(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.fontlist_item, this, true);
        iconView = (RoundImageView) findViewById(R.id.iv_icon);
        progressView = findViewById(R.id.progress_view);
        selectView = findViewById(R.id.sel_effect);
        downloadIconView = findViewById(R.id.iv_download_icon);
        // Renders the tile into a GPU layer, so that scale changes made by the adapter can reuse
        // it instead of redrawing the children.
        if (isHardwareAccelerated())
        {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public void bind(StoreOnlineBean bean, boolean itemSel)
    {
        this.bean = bean;
        FontManager.loadIcon(bean, iconView);
        if (itemSel)
        {
            selectView.setVisibility(VISIBLE);
        } else
        {
            selectView.setVisibility(GONE);
        }

        onBindBean(bean);
    }

    private void onBindBean(StoreOnlineBean bean)
    {
    }

    public void setSel(boolean sel)
    {
        if (sel)
        {
            selectView.setVisibility(VISIBLE);

        } else
        {
            selectView.setVisibility(GONE);
        }
    }

    /**
     * Current download listener; on each attach, the old one is removed and a new one is added,
     * and on detach it is removed.
     */
    private UrlStore listener;

    /**
     * Maps progress to views. 0 is raised to 1 so that it counts as in progress rather than
     * failed. Below 0 shows an empty ring and the download icon. 1 to 99 shows the ring without
     * the icon. 100 or more hides both. Example: 45 sets the ring to 45 and hides the icon.
     */
    public void updateProgress(int progress)
    {
        if (progress == 0)
            progress = 1;
        if (progress < 0)
        {
            progressView.setProgress(0);
            downloadIconView.setVisibility(VISIBLE);
        } else if (progress >= 0 && progress < 100)
        {
            progressView.setProgress(progress);
            downloadIconView.setVisibility(GONE);
        } else if (progress >= 100) {
            // The ring is hidden but its value is not reset; a later attach makes it visible again
            // if the font is still not downloaded.
            progressView.setVisibility(GONE);
            downloadIconView.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Type 1 fonts and downloaded fonts show no download UI, and the else branch hides both
        // views.
        if (bean.getType() != 1 && !FontManager.isDownloaded(bean))
        {
            progressView.setVisibility(VISIBLE);
            downloadIconView.setVisibility(VISIBLE);
            if (bean != null)
            {
                String pkgName = bean.getPkgName();
                // A listener from an earlier attach is removed before a fresh one is made, so
                // repeated attaches leave only one listener from this tile registered.
                if (listener == null)
                {
                    listener = createListener();
                } else
                {
                    DownloadManager.getInstance().removeListener(listener);
                    listener = createListener();
                }
                DownloadManager.getInstance().addListener(listener);
                if (FontManager.isDownloaded(bean))
                {
                    updateProgress(100);
                } else
                {
                    // Status 1 is shown like a failure, as -1; any other status shows the stored
                    // progress.
                    if (DownloadManager.getInstance().getStatus(pkgName) == 1)
                    {
                        updateProgress(-1);
                    } else
                    {
                        updateProgress((DownloadManager.getInstance().getProgress(pkgName)));
                    }
                }
            }
        } else
        {
            progressView.setVisibility(GONE);
            downloadIconView.setVisibility(GONE);
        }


    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        DownloadManager.getInstance().removeListener(listener);
    }

    /**
     * Captures the package name when created; attach always makes a new listener, so it follows
     * the bean bound at that time.
     */
    private UrlStore createListener()
    {
        return new FontItemListener(bean.getPkgName(), FontListItem.this);
    }

    /**
     * Static, with a weak reference, so that a registered listener does not keep the tile and its
     * context alive.
     */
    private static class FontItemListener implements UrlStore
    {
        private String pkgName;
        private WeakReference<FontListItem> itemRef;

        public FontItemListener(String pkgName, FontListItem item)
        {
            this.pkgName = pkgName;
            this.itemRef = new WeakReference<>(item);
        }

        @Override
        public String getUrl()
        {
            // The package name serves as the key that callbacks are matched against.
            return pkgName;
        }

        @Override
        public void setUrlAndSize(String url, final int progress)
        {
            // Only callbacks for this package are handled, and only while the tile still exists;
            // the update is posted to the UI thread because views may only be changed there.
            if (!TextUtils.isEmpty(url) && pkgName.equals(url) && itemRef != null && itemRef.get() != null)
            {
                ThreadPool.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        itemRef.get().updateProgress(progress);
                    }
                });
            }

        }

        /**
         * Treated as a download failure: it shows a toast and returns the tile to the idle state.
         */
        @Override
        public void setUrl(String url)
        {
            if (!TextUtils.isEmpty(url) && pkgName.equals(url) && itemRef != null && itemRef.get() != null)
            {
                ThreadPool.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(itemRef.get().getContext(), itemRef.get().getContext().getResources().getString(R.string.filter_download_failed), Toast.LENGTH_SHORT).show();
                        itemRef.get().updateProgress(-1);
                    }
                });
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Sets a filter on each draw that turns on anti-aliasing and bitmap filtering for the
        // children, which smooths the edges of the rounded icon when the tile is scaled.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        super.dispatchDraw(canvas);
    }
}
