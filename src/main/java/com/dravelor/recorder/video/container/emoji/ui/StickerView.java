/*
 * Keeps a sticker pager, a page indicator and a bar of pack tabs in step through mapping, which
 * gives each pack name its first pager page. reload asks EmojiManager for the pages, handing it
 * mapping, and then lists the tabs. Every page change, whether from a swipe, a tab or the
 * indicator, ends in showPackOf, which marks the tab and sizes the indicator to the pack. Until a
 * ready controller is set, refresh shows only the loading view. A tapped sticker goes to the
 * listener and hides the panel.
 */
package com.dravelor.recorder.video.container.emoji.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.emoji.EmojiPanelController;
import com.dravelor.recorder.video.container.emoji.bean.EmojiGroup;
import com.dravelor.recorder.video.container.emoji.bean.EmojiPageState;
import com.dravelor.recorder.video.container.emoji.ui.panel.ClickDispatcher;
import com.dravelor.recorder.video.container.emoji.ui.panel.EmojiBarAdapter;
import com.dravelor.recorder.video.container.emoji.ui.panel.EmojiGridAdapter;
import com.dravelor.recorder.video.container.emoji.ui.panel.EmojiPagerAdapter;
import com.dravelor.recorder.video.container.module.EmojiBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sticker panel: the pages of every pack in a pager, a line indicator for the current pack's
 * pages, a bar of pack tabs and a loading view until the packs are ready. A tapped sticker goes
 * to the listener and the panel hides.
 */
public class StickerView extends LinearLayout {

    private ViewPager pager;
    private LineIndicator indicator;
    private RecyclerView bar;
    private LoadingView loadingView;

    private EmojiPagerAdapter pagerAdapter;
    private EmojiBarAdapter barAdapter;
    /**
     * Every page of every pack in pager order; reload replaces this list rather than changing it,
     * so the pager adapter has to be handed each new list.
     */
    private ArrayList<EmojiGroup> pages = new ArrayList<>();
    /**
     * Pack name to its page state; buildPages is given this map in reload, and the tab, indicator
     * and page handlers read each pack's start page from it.
     */
    private HashMap<String, EmojiPageState> mapping = new HashMap<>();

    private EmojiPanelController stickerManager;
    private StickerViewListener listener;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pager = findViewById(R.id.sticker_pager);
        indicator = findViewById(R.id.sticker_indicator);
        bar = findViewById(R.id.sticker_bar);
        loadingView = findViewById(R.id.sticker_loading);

        pagerAdapter = new EmojiPagerAdapter(getContext(), pages, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's own adapter turns a tapped cell into its bean; a null bean, or no
                // listener, leaves the panel open.
                EmojiBean bean = ((EmojiGridAdapter) parent.getAdapter()).getBeanAt(position);
                if (bean != null && listener != null) {
                    listener.onStickerSelected(bean);
                    setShown(false, true);
                }
            }
        }, null);
        pager.setAdapter(pagerAdapter);
        // Every page change comes back here, including the jumps made by the tab bar and the
        // indicator, so the bar and the indicator follow the pager from one place.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPackOf(position);
            }
        });

        barAdapter = new EmojiBarAdapter();
        bar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new ClickDispatcher(bar, barAdapter).setClickListener(new ClickDispatcher.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View itemView, int index, long itemId) {
                // The tab at index names a pack; jumping without animation to its start page then
                // fires onPageSelected, which selects the tab and resets the indicator.
                EmojiPageState state = mapping.get(barAdapter.getItems().get(index));
                if (state != null) {
                    pager.setCurrentItem(state.getStartPage(), false);
                }
            }
        });
        bar.setAdapter(barAdapter);

        indicator.setOnPageChangeListener(new LineIndicator.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator counts pages within the current pack, so its position is an offset
                // from the pack's start: position 2 in a pack starting at page 7 shows pager page
                // 9.
                EmojiPageState state = mapping.get(indicator.getPkgName());
                if (state != null) {
                    pager.setCurrentItem(state.getStartPage() + position, false);
                }
            }
        });

        findViewById(R.id.sticker_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClicked();
                }
            }
        });
    }

    public void setStickerManager(EmojiPanelController stickerManager) {
        this.stickerManager = stickerManager;
    }

    public void setStickerViewListener(StickerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the packs if the controller has them ready; otherwise shows the loading view until
     * its ready callback calls hideLoading and reload.
     */
    public void refresh() {
        if (stickerManager != null && stickerManager.isReady()) {
            hideLoading();
            reload();
        } else {
            loadingView.show();
        }
    }

    /**
     * Rebuilds the pages and the pack tabs from EmojiManager.
     */
    public void reload() {
        // pages becomes a new list, so the adapter, which was built over the old one, must be
        // given it before it is notified.
        pages = EmojiManager.getInstance().buildPages(true, mapping);
        pagerAdapter.setGroups(pages);
        pagerAdapter.notifyDataSetChanged();
        ArrayList<String> packs = new ArrayList<>();
        // Tabs follow EmojiManager's package order, keeping only packs that got an entry in
        // mapping and dropping repeats.
        for (String pkg : EmojiManager.getInstance().getPackageNames()) {
            if (mapping.containsKey(pkg) && !packs.contains(pkg)) {
                packs.add(pkg);
            }
        }
        barAdapter.setItems(packs);
        barAdapter.notifyDataSetChanged();
        // After the rebuild the current item may lie in another pack, so the bar and the indicator
        // are synced to it; with no pages, showPackOf does nothing.
        showPackOf(pager.getCurrentItem());
    }

    /**
     * Out-of-range pages, as when the pager is empty, are ignored. The indicator gets the number
     * of pages carrying this pack's name and the page's place among them: a pack starting at 4
     * with pages 4, 5 and 6, on page 5, gives a count of 3 and a position of 1. The tab is
     * selected even when the pack has no entry in mapping; in that case the indicator is left as
     * it was.
     */
    private void showPackOf(int page) {
        if (page < 0 || page >= pages.size()) {
            return;
        }
        String pkg = pages.get(page).getPackageName();
        EmojiPageState state = mapping.get(pkg);
        barAdapter.selectItem(pkg);
        if (state != null) {
            int count = 0;
            for (EmojiGroup group : pages) {
                if (pkg.equals(group.getPackageName())) {
                    count++;
                }
            }
            indicator.setPkgName(pkg);
            indicator.setPageCount(count);
            indicator.jumpToPage(page - state.getStartPage());
        }
    }

    public void hideLoading() {
        loadingView.hide();
    }

    /**
     * Showing with animate slides the panel up from one panel height below to its place over 200
     * ms; before the first layout the height is 0, so no slide is seen. Hiding is immediate
     * whatever animate says, and either way the listener hears onShown or onHidden.
     */
    public void setShown(boolean show, boolean animate) {
        if (show) {
            setVisibility(VISIBLE);
            if (animate) {
                setTranslationY(getHeight());
                animate().translationY(0).setDuration(200).start();
            }
            if (listener != null) {
                listener.onShown();
            }
        } else {
            setVisibility(GONE);
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    public interface StickerViewListener {
        void onShown();

        void onHidden();

        void onStickerSelected(EmojiBean bean);

        void onMoreClicked();
    }
}
