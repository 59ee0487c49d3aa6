/*
 * Hosts a two-page gallery screen: a ViewPager with a GalleryListFragment at index 0 and an
 * AlbumFragment at index 1, two tab labels, a title and an indicator line that follows swipes. Tab
 * clicks, swipes and fragment callbacks all go through selectTab or selectTabSilently, which store
 * currentTab, refresh that fragment and retitle, while PageChangeListener moves the indicator.
 * buildItemsWithAds turns an ordered image list into one flat list of date headings, thumbnail
 * rows and ad items, and records per-section counts in a map supplied by the caller. Media-store
 * changes and EventBus events make the fragments reload or refresh. Back navigation first leaves
 * an open album before finishing.
 */
package com.dravelor.recorder.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.ad.AdItemBean;
import com.dravelor.recorder.ad.AdPositionConfig;
import com.dravelor.recorder.base.BaseFragment;
import com.dravelor.recorder.event.VideoEditSuccessEvent;
import com.dravelor.recorder.gallery.common.GalleryBitmapCache;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.util.BitmapDecoder;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryActivity extends XActivity {
    /**
     * These labels are read once from string resources when the class loads. They serve both as
     * heading text and as keys in the section-count map built below, so the keys follow the
     * language active at that moment.
     */
    public static String TODAY = AppContextHolder.getContext().getString(R.string.today);
    public static String YESTERDAY = AppContextHolder.getContext().getString(R.string.yesterday);

    public static String THIS_MONTH = AppContextHolder.getContext().getString(R.string.this_month);
    /**
     * These are map key parts: a banner placed at ad index n is recorded as "sponsored_n" with
     * value 0, and each section's icon-ad count goes under its section key plus "_ad".
     */
    public static String SPONSORED_KEY = "sponsored";
    public static String AD_KEY = "ad";

    @BindView(R.id.tv_title)
    TextView mTitle;

    @BindView(R.id.top_panel)
    View mTopPanel;

    @BindView(R.id.my_album)
    TextView mAlbumTv;
    @BindView(R.id.other_album)
    TextView mOtherTv;

    @BindView(R.id.viewpager)
    GalleryViewPager mViewPager;

    @BindView(R.id.content)
    RelativeLayout mContent;
    @BindView(R.id.line_layout)
    View mLineLayout;


    /**
     * Index of the shown page: 0 for the list, 1 for albums. selectTab stores it before moving the
     * pager, so PageChangeListener.onPageSelected sees the new value and does not select the tab
     * again.
     */
    private int currentTab = 0;
    private int textColor;
    private int selectedTextColor;

    private PageChangeListener pageChangeListener;
    private GalleryPagerAdapter pagerAdapter;
    private ArrayList<BaseFragment> fragments;

    private ContentObserver contentObserver;
    /**
     * Launch type from the "type" extra: 0 from start and 1 from startForResult. It is exposed
     * through getAlbumType.
     */
    private int albumType;


    private String todayName = TODAY;
    private String yesterdayName = YESTERDAY;
    private String thisMonthName = THIS_MONTH;


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    /**
     * Uses type 1 and request code 101, so a chosen thumbnail can come back through
     * setResultAndFinish.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Binding fills the @BindView fields here. initViews below needs mViewPager, so this order
        // must stay.
        ButterKnife.bind(this);
        readAlbumType();
        initViews();
        // Registered here and unregistered in onDestroy, so the two @Subscribe methods run only
        // between those calls.
        EventBus.getDefault().register(this);
    }

    private void readAlbumType() {
        albumType = getIntent().getIntExtra("type", 0);
    }

    private void initViews() {
        setupViewPager();
        StatusBarUtils.setupStatusBar(this);

        findViewById(R.id.tv_save).setVisibility(View.GONE);

        selectedTextColor = getResources().getColor(R.color.gallery_select_banner_selected_text_color);
        textColor = getResources().getColor(R.color.gallery_select_banner_text_color);
        FontUtils.applyRegularFonts(mTitle, mAlbumTv, mOtherTv);
    }


    private void setupViewPager() {
        pageChangeListener = new PageChangeListener();
        mViewPager.setOnPageChangeListener(pageChangeListener);
        fragments = new ArrayList<>();

        // Page order matters, because the rest of the class casts index 0 to GalleryListFragment
        // and index 1 to AlbumFragment.
        fragments.add(new GalleryListFragment(selectListener));
        fragments.add(new AlbumFragment(selectListener));

        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of page count minus one (1 for two pages) keeps both fragments created while the
        // other page is shown.
        mViewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCanScroll(true);

    }


    /**
     * Handed to both fragments. Field initializers run before onCreate, so the listener exists
     * when setupViewPager passes it on. When the reported position equals currentTab, selectTab
     * reruns to refresh that fragment and update the title.
     */
    private PositionListener selectListener = new PositionListener() {
        @Override
        public void onPositionChanged(int position) {

            if (position == currentTab) {
                selectTab(currentTab);
            }
        }
    };

    /**
     * On the album tab with an album open, this returns to the album list (mode 0, position -1)
     * instead of finishing.
     */
    @OnClick(R.id.iv_back)
    void onBackClick(View v) {
        if (currentTab == 1) {
            AlbumFragment albumFragment = (AlbumFragment) fragments.get(1);
            // mode 1: a single album is open, go back to the album list
            if (albumFragment.getMode() == 1) {
                albumFragment.switchMode(0, -1);
                return;
            }
        }
        finish();
    }

    /**
     * Mirrors onBackClick, so the system back key and the on-screen button behave alike.
     */
    @Override
    public void onBackPressed() {
        if (currentTab == 1) {
            AlbumFragment albumFragment = (AlbumFragment) fragments.get(1);
            if (albumFragment.getMode() == 1) {
                albumFragment.switchMode(0, -1);
                return;
            }
        }
        super.onBackPressed();
    }

    @OnClick(R.id.my_album)
    void onMyAlbumClick(View v) {
        // A click on the tab already shown does nothing, so no refresh happens.
        if (currentTab != 0) {
            selectTab(0);
        }
    }

    @OnClick(R.id.other_album)
    void onOtherAlbumClick(View v) {
        if (currentTab != 1) {
            selectTab(1);
        }
    }

    /**
     * Used after a swipe has already moved the pager. It stores the tab, refreshes that fragment
     * and retitles, but neither moves the pager nor resets the indicator; the indicator is reset
     * once scrolling goes idle. Values other than 0 and 1 change nothing.
     */
    private void selectTabSilently(int currentTab) {
        if (currentTab == 0) {
            this.currentTab = 0;
            fragments.get(this.currentTab).refresh();
            updateTitle(currentTab);
        } else if (currentTab == 1) {
            this.currentTab = 1;

            fragments.get(this.currentTab).refresh();

            updateTitle(currentTab);
        }

    }

    /**
     * Jumps straight to a tab. The indicator is reset first, then currentTab is stored before
     * setCurrentItem runs without animation, so the resulting onPageSelected matches currentTab
     * and is ignored. After that the fragment refreshes and the title updates.
     */
    public void selectTab(int currentTab) {
        pageChangeListener.resetScroll(currentTab);
        if (currentTab == 0) {
            this.currentTab = 0;
            mViewPager.setCurrentItem(this.currentTab, false);

            fragments.get(this.currentTab).refresh();

            updateTitle(currentTab);
        } else if (currentTab == 1) {
            this.currentTab = 1;

            mViewPager.setCurrentItem(this.currentTab, false);

            fragments.get(this.currentTab).refresh();

            updateTitle(currentTab);
        }

    }

    /**
     * Sets the heading and dims the inactive tab label to half alpha. On the album tab the heading
     * depends on AlbumFragment's mode: mode 1 shows the name of the open album.
     */
    private void updateTitle(int pagerIndex) {
        if (pagerIndex == 0) {
            mTitle.setText(R.string.gallery);
            mAlbumTv.setAlpha(1);
            mOtherTv.setAlpha(0.5f);
        } else if (pagerIndex == 1) {
            AlbumFragment albumFragment = (AlbumFragment) fragments.get(1);
            if (albumFragment.getMode() == 0) {
                mTitle.setText(R.string.other_gallery);
                mAlbumTv.setAlpha(0.5f);
                mOtherTv.setAlpha(1);
            } else if (albumFragment.getMode() == 1) {
                mTitle.setText(albumFragment.getAlbumName(albumFragment.getPosition()));
                mAlbumTv.setAlpha(0.5f);
                mOtherTv.setAlpha(1);
            }
        }
    }

    /**
     * Sets only the heading text and leaves label alpha alone. Page 0 shows the other_gallery
     * string; page 1 shows the name of the album at the given position.
     */
    public void updateTitleForPage(int pagerIndex, int position) {
        if (pagerIndex == 0) {
            mTitle.setText(R.string.other_gallery);
        } else if (pagerIndex == 1) {
            AlbumFragment albumFragment = (AlbumFragment) fragments.get(1);
            mTitle.setText(albumFragment.getAlbumName(position));
        }
    }

    /**
     * Moves mLineLayout, the tab indicator, while the pager scrolls. scrollTo with a negative x
     * shifts it right, so it rests at 0 under tab 0 and at -(BitmapDecoder.width / 2) under tab 1,
     * and in between it moves by half the page offset.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The tab the current drag started from, set by resetScroll and onPageSelected.
         */
        int lastPage;

        boolean isDragging = false;
        /**
         * Direction of the latest drag movement: true when the offset grew, false when it shrank.
         * It is updated only while dragging.
         */
        boolean isSettling = false;
        /**
         * Offset from the previous scroll callback, or -1 right after resetScroll. With -1, the
         * next callback only records its offset and does not move the indicator.
         */
        int lastOffsetPixels;

        /**
         * Built during onCreate while currentTab is still 0, so it starts with lastPage 0,
         * isSettling true and lastOffsetPixels 0.
         */
        PageChangeListener() {
            this.lastPage = currentTab;
            isSettling = currentTab == 0;
            lastOffsetPixels = isSettling ? 0 : BitmapDecoder.width;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isDragging = true;
            } else {
                isDragging = false;
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // At rest the indicator snaps to the exact spot for currentTab. This corrects
                // rounding from the halved offsets and covers a tab chosen by onPageSelected
                // during the swipe.
                resetScroll(currentTab);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (isDragging && lastOffsetPixels != -1) {
                if (lastOffsetPixels > positionOffsetPixels) {
                    isSettling = false;
                } else if (lastOffsetPixels < positionOffsetPixels) {
                    isSettling = true;
                }
            }

            if (lastOffsetPixels != -1 && positionOffsetPixels != 0) {
                if (lastPage == 0) {
                    // Example: with BitmapDecoder.width 1080, dragging 540 pixels from tab 0 gives
                    // scrollTo(-270, 0), and a full 1080 gives -540, which is tab 1's rest spot.
                    mLineLayout.scrollTo(-positionOffsetPixels / 2, 0);
                } else if (lastPage == 1) {
                    if (isSettling) {
                        if (position == 0) {
                            // Returning from tab 1, the pager reports page 0 with an offset
                            // shrinking from the width to 0, so the indicator moves from -width/2
                            // back toward 0.
                            mLineLayout.scrollTo(-positionOffsetPixels / 2, 0);
                        } else if (position == 1) {
                            // Example: with width 1080 and an offset of 200, this gives -540 - 100
                            // = -640.
                            mLineLayout.scrollTo(-BitmapDecoder.width / 2 - positionOffsetPixels / 2, 0);
                        }
                    } else {
                        if (position == 0) {
                            mLineLayout.scrollTo(-positionOffsetPixels / 2, 0);
                        } else if (position == 1) {
                            mLineLayout.scrollTo(-BitmapDecoder.width / 2 - positionOffsetPixels / 2, 0);
                        }
                    }
                } else if (lastPage == 2) {
                    mLineLayout.scrollTo(-BitmapDecoder.width / 2 - positionOffsetPixels / 2, 0);
                }
            }
            lastOffsetPixels = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            // Only swipes reach this with a new page, because selectTab stores currentTab before
            // moving the pager. The swipe's target becomes lastPage and is selected without moving
            // the pager again.
            if (position != currentTab) {
                lastPage = position;
                selectTabSilently(lastPage);
            }
        }

        /**
         * Puts the indicator at the rest spot for tab 0 or 1 and sets lastOffsetPixels to -1, so
         * the next scroll callback serves only as a starting offset. Other indices are ignored.
         */
        public void resetScroll(int currentTabIndex) {
            if (currentTabIndex == 0) {
                lastPage = 0;
                mLineLayout.scrollTo(0, 0);
                lastOffsetPixels = -1;
            } else if (currentTabIndex == 1) {
                lastPage = 1;
                mLineLayout.scrollTo(-(BitmapDecoder.width / 2), 0);
                lastOffsetPixels = -1;
            }
        }
    }

    /**
     * Passes an empty ad list, so no ad branch is taken and the map receives only section counts.
     */
    public ArrayList<Object> buildItems(ArrayList<ThumbnailBean> mImgList, HashMap<String, Integer> map, GalleryDate today, int maxImgCountPerLine) {
        return buildItemsWithAds(mImgList, map, today, maxImgCountPerLine, new ArrayList<AdItemBean>());
    }

    /**
     * The result holds, in order: an optional leading banner, then for each section a GalleryItem
     * heading followed by row lists of at most maxImgCountPerLine entries (icon ads sit inside
     * rows), with banners between sections and an optional trailing banner. Sections come in
     * stages: Today, Yesterday (only after Today), one per day within the week, then one per
     * month. Each section ends at the first image whose GalleryDate, built from getSize(), fails
     * the stage test against the section's first image.
     */
    public ArrayList<Object> buildItemsWithAds(ArrayList<ThumbnailBean> mImgList, HashMap<String, Integer> map,
                                               GalleryDate today, int maxImgCountPerLine, List<AdItemBean> ads) {
        ArrayList<Object> result = new ArrayList<>();
        int listSize = mImgList.size();
        // Empty input returns an empty list and leaves the map untouched.
        if (listSize == 0) {
            return result;
        }

        ThumbnailBean img = mImgList.get(0);
        GalleryDate other = new GalleryDate(img.getSize());
        // The caller's today object is reset to the current time here. yesterdayDate is exactly 24
        // hours earlier.
        today.setTimeMillis(System.currentTimeMillis());
        GalleryDate yesterdayDate = new GalleryDate(today.getTimeMillis() - 24 * 60 * 60 * 1000L);

        boolean isToday = false;
        boolean isInWeek = false;
        boolean isFinished = false;
        boolean isYesterday = false;
        boolean isFinishedForIsYesterday = false;
        boolean isFinishedInWeek = false;

        // Index into ads of the next unused ad. Every stage passes it on as adIndex and takes back
        // the advanced value from layoutSections.
        int currIconAdIndex = 0;

        AdItemBean bannerAd = getAdItemAt(ads, currIconAdIndex);
        if (bannerAd != null && bannerAd.isBanner()) {
            AdPositionConfig.AdPosition bannerPos = bannerAd.getAdPosition();
            if (bannerPos.getLine() - 1 == 0) {
                result.add(bannerAd);
                map.put(SPONSORED_KEY + "_" + currIconAdIndex, 0);
                ++currIconAdIndex;
            }
        }

        int c;
        // First heading: Today if the first image is on or after today, a month-day heading within
        // 7 days, then This month, else year-month. No Yesterday heading is possible here.
        if (other.isSameOrAfter(today)) {
            isToday = true;
            result.add(new GalleryItem(todayName, GalleryActivity.TODAY));
        } else if (other.isWithinDays(today, 7)) {
            isInWeek = true;
            result.add(new GalleryItem(other.formatMonthDay()));
        } else if (other.isSameMonth(today)) {
            result.add(new GalleryItem(thisMonthName, GalleryActivity.THIS_MONTH));
        } else {
            result.add(new GalleryItem(other.formatYearMonth()));
        }

        // lineIndex counts sections, not rows: it rises by one per heading, ad lines are compared
        // against it, and layoutSections does not return it. Each section starts with its first
        // image already in a fresh row, which is why layoutSections starts its image count at 1.
        int lineIndex = 0;
        int imgIndex = 0;
        int adIndex = currIconAdIndex;
        ArrayList<Object> line = new ArrayList<>();
        result.add(line);
        line.add(img);
        ++imgIndex;
        ++lineIndex;
        if (isToday) {
            c = 1;

            // c = 1 makes layoutSections group images that are same-or-after the section's first
            // image. TODAY gets the image count and TODAY plus "_ad" gets the icon-ad count.
            int[] counts = layoutSections(mImgList, map, other, maxImgCountPerLine, ads, result, lineIndex, imgIndex, adIndex, c);
            imgIndex = counts[0];
            adIndex = counts[2];
            map.put(TODAY, counts[1]);
            map.put(TODAY + "_" + AD_KEY, counts[3]);

            if (imgIndex < listSize) {
                img = mImgList.get(imgIndex);
                other = new GalleryDate(img.getSize());

                isYesterday = false;
                // Yesterday takes images that are same-or-after yesterdayDate. Otherwise the same
                // fallbacks as the first heading apply, and a month-day heading sets isInWeek so
                // the per-day loop runs next.
                if (other.isSameOrAfter(yesterdayDate)) {
                    isYesterday = true;
                    result.add(new GalleryItem(yesterdayName, GalleryActivity.YESTERDAY));
                } else if (other.isWithinDays(today, 7)) {
                    isInWeek = true;
                    result.add(new GalleryItem(other.formatMonthDay()));
                } else if (other.isSameMonth(today)) {
                    result.add(new GalleryItem(thisMonthName, GalleryActivity.THIS_MONTH));
                } else {
                    result.add(new GalleryItem(other.formatYearMonth()));
                }
                line = new ArrayList<>();
                result.add(line);
                line.add(img);
                ++imgIndex;
                ++lineIndex;
            } else {
                // The list ended inside Today, which skips every later stage.
                isFinished = true;
            }

        }

        if (isYesterday) {
            c = 1;
            int[] counts = layoutSections(mImgList, map, other, maxImgCountPerLine, ads, result, lineIndex, imgIndex, adIndex, c);
            imgIndex = counts[0];
            adIndex = counts[2];
            map.put(YESTERDAY, counts[1]);
            map.put(YESTERDAY + "_" + AD_KEY, counts[3]);

            if (imgIndex < listSize) {
                img = mImgList.get(imgIndex);
                other = new GalleryDate(img.getSize());
                isFinishedForIsYesterday = false;
                if (other.isWithinDays(today, 7)) {
                    isInWeek = true;
                    result.add(new GalleryItem(other.formatMonthDay()));
                } else if (other.isSameMonth(today)) {
                    result.add(new GalleryItem(thisMonthName, GalleryActivity.THIS_MONTH));
                } else {
                    result.add(new GalleryItem(other.formatYearMonth()));
                }

                line = new ArrayList<>();
                result.add(line);
                line.add(img);
                ++imgIndex;
                ++lineIndex;
            } else {
                // The list ended inside Yesterday, which skips the week and month stages.
                isFinishedForIsYesterday = true;
            }
        }

        if (!isFinishedForIsYesterday && isInWeek) {
            // stays set unless an image older than a week is reached
            isFinishedInWeek = true;
            // Each pass lays out one day under its month-day key. When the next image is older
            // than a week, its month heading is added and the loop hands over to the month stage.
            while (imgIndex < listSize) {
                c = 1;
                int[] counts = layoutSections(mImgList, map, other, maxImgCountPerLine, ads, result, lineIndex, imgIndex, adIndex, c);
                imgIndex = counts[0];
                adIndex = counts[2];
                map.put(other.formatMonthDay(), counts[1]);
                map.put(other.formatMonthDay() + "_" + AD_KEY, counts[3]);

                if (imgIndex < listSize) {
                    img = mImgList.get(imgIndex);
                    other = new GalleryDate(img.getSize());
                    if (other.isWithinDays(today, 7)) {
                        result.add(new GalleryItem(other.formatMonthDay()));
                        line = new ArrayList<>();
                        result.add(line);
                        line.add(img);
                        ++imgIndex;
                        ++lineIndex;
                    } else {
                        if (other.isSameMonth(today)) {
                            result.add(new GalleryItem(thisMonthName, GalleryActivity.THIS_MONTH));
                            line = new ArrayList<>();
                            result.add(line);
                            line.add(img);
                            ++imgIndex;
                            ++lineIndex;
                        } else {
                            result.add(new GalleryItem(other.formatYearMonth()));
                            line = new ArrayList<>();
                            result.add(line);
                            line.add(img);
                            ++imgIndex;
                            ++lineIndex;
                        }
                        isFinishedInWeek = false;
                        break;
                    }
                } else {
                    break;
                }
            }
            // A last day that starts with the list's last image has that one image.
            if (isFinishedInWeek && !map.containsKey(other.formatMonthDay())) {
                map.put(other.formatMonthDay(), 1);
            }
        }

        if (!isFinished && !isFinishedForIsYesterday && !isFinishedInWeek) {
            // c = 2 groups images in the same month as the section's first image. The key is
            // THIS_MONTH for the current month, else the year-month text.
            c = 2;
            while (imgIndex < listSize) {
                int[] counts = layoutSections(mImgList, map, other, maxImgCountPerLine, ads, result, lineIndex, imgIndex, adIndex, c);
                imgIndex = counts[0];
                adIndex = counts[2];
                String index = other.isSameMonth(today) ? THIS_MONTH : other.formatYearMonth();
                map.put(index, counts[1]);
                map.put(index + "_" + AD_KEY, counts[3]);
                if (imgIndex < listSize) {
                    img = mImgList.get(imgIndex);
                    other = new GalleryDate(img.getSize());
                    result.add(new GalleryItem(other.formatYearMonth()));
                    line = new ArrayList<>();
                    result.add(line);
                    line.add(img);
                    ++imgIndex;
                    ++lineIndex;
                } else {
                    break;
                }
            }
            // A last month that starts with the list's last image has that one image.
            String last = other.isSameMonth(today) ? THIS_MONTH : other.formatYearMonth();
            if (!map.containsKey(last)) {
                map.put(last, 1);
            }
        }

        // After all sections, the ad at adIndex is appended as a trailing banner if it is a
        // banner, whatever its line. Only that one ad is examined.
        bannerAd = getAdItemAt(ads, adIndex);

        if (bannerAd != null && bannerAd.isBanner()) {
            result.add(bannerAd);
            map.put(SPONSORED_KEY + "_" + adIndex, 0);
        }


        // Prints each map entry to standard output.
        Iterator<String> mapIter = map.keySet().iterator();
        while (mapIter.hasNext()) {
            String key = mapIter.next();
            System.out.println("key = " + key + "  value = " + map.get(key));
        }

        return result;
    }


    private AdItemBean getAdItemAt(List<AdItemBean> list, int index) {
        // Returns null when the list is null or the index is past its end. This is how every
        // caller learns that ads have run out.
        return list != null && list.size() > index ? list.get(index) : null;
    }


    // Returns {next image index, images in the section, next ad index, icon ads in the section}.
    private int[] layoutSections(ArrayList<ThumbnailBean> list, HashMap<String, Integer> map, GalleryDate previous,
                                 int maxImgCountPerLine, List<AdItemBean> ads, ArrayList<Object> lines,
                                 int lineIndex, int imgIndex, int adIndex, int lineLevel) {
        // Fills one section from imgIndex on, appending to the last entry of lines when that entry
        // is a row. x is the item count in the current row, y the section's images (starting at 1
        // for the image the caller placed) and z the icon ads placed.
        GalleryDate other;
        int x = 1;
        int y = 1;
        int z = 0;
        AdItemBean adv = getAdItemAt(ads, adIndex);
        Object obj = lines.get(lines.size() - 1);
        ArrayList<Object> lineArr = obj instanceof ArrayList ? (ArrayList<Object>) obj : new ArrayList<>();

        int listSize = list.size();
        int i = imgIndex;
        for (; i < listSize; i++) {
            if (adv != null && adv.isIcon()) {
                AdPositionConfig.AdPosition adPosition = adv.getAdPosition();
                // An icon ad for this section goes in once the section holds column items, images
                // and ads together: column 3 with y 3 and z 0 makes it the 4th item. --i cancels
                // the loop's i++, so the same image is retried and several ads due at one point go
                // in back to back.
                if (adPosition.getLine() == lineIndex && adPosition.getColumn() <= y + z) {
                    if (x < maxImgCountPerLine) {
                        lineArr.add(adv);
                    } else {
                        // A full row starts a new one; x is set to 0 here and raised to 1 below.
                        lineArr = new ArrayList<>();
                        x = 0;
                        lines.add(lineArr);
                        lineArr.add(adv);
                    }
                    ++x;
                    ++z;
                    --i;
                    adv = getAdItemAt(ads, ++adIndex);
                    continue;
                }
            }
            ThumbnailBean newBean = list.get(i);
            other = new GalleryDate(newBean.getSize());
            // The section ends at the first image failing the stage test: level 1 needs
            // same-or-after previous, level 2 needs the same month.
            if (!(lineLevel == 1 && other.isSameOrAfter(previous)
                    || lineLevel == 2 && other.isSameMonth(previous))) {
                // An icon ad for this section whose column was never reached is put at the
                // section's end, unless the last row item is already an ad. Either way that ad is
                // used up, and ads for earlier lines are then skipped.
                if (adv != null && adv.isIcon()) {
                    AdPositionConfig.AdPosition adPosition = adv.getAdPosition();
                    if (adPosition.getLine() == lineIndex) {
                        if (!(lineArr.get(x - 1) instanceof AdItemBean)) {
                            if (x < maxImgCountPerLine) {
                                lineArr.add(adv);
                            } else {
                                lineArr = new ArrayList<>();
                                lines.add(lineArr);
                                lineArr.add(adv);
                            }
                        }
                        adv = getAdItemAt(ads, ++adIndex);
                    }
                    while (adv != null && adv.getAdPosition().getLine() < lineIndex) {
                        adv = getAdItemAt(ads, ++adIndex);
                    }
                }

                // A banner whose line is one past this section goes right after it and is recorded
                // as "sponsored_<adIndex>" with value 0.
                if (adv != null && adv.isBanner()) {
                    AdPositionConfig.AdPosition adPosition = adv.getAdPosition();
                    if (adPosition.getLine() - 1 == lineIndex) {
                        lines.add(adv);
                        map.put(SPONSORED_KEY + "_" + adIndex, 0);
                        adv = getAdItemAt(ads, ++adIndex);
                    }
                }
                // Index 0 is the first image of the next section, not yet placed.
                return new int[]{i, y, adIndex, z};
            }
            if (x < maxImgCountPerLine) {
                lineArr.add(newBean);
            } else {
                x = 0;
                lineArr = new ArrayList<>();
                lines.add(lineArr);
                lineArr.add(newBean);
            }
            ++x;
            ++y;
        }
        // When images run out, the end-of-section ad handling above does not run; the caller then
        // checks for a trailing banner.
        return new int[]{i, y, adIndex, z};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is created and registered only on the first resume, and removed in
        // onDestroy.
        if (contentObserver == null) {
            // Callbacks run on mHandler from the base class. With notifyForDescendants false, a
            // change reported for the external images URI makes every fragment reload its data.
            contentObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    if (fragments != null) {
                        for (BaseFragment item : fragments) {
                            item.reloadData();
                        }
                    }
                }
            };
            getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, contentObserver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        getContentResolver().unregisterContentObserver(contentObserver);

        try {
            // Any throwable from recycling the cache is only printed, so destruction still
            // completes.
            GalleryBitmapCache.getInstance().recycle();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the chosen thumbnail under "EXTRAL_THUMBNAIL" with RESULT_OK, reusing the intent
     * that started this screen.
     */
    public void setResultAndFinish(ThumbnailBean item) {
        Intent intent = getIntent();
        intent.putExtra("EXTRAL_THUMBNAIL", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    public int getAlbumType() {
        return albumType;
    }

    /**
     * Delivered on the main thread. The album page reloads its albums when one is open (mode 1) or
     * else shows loading, and the list page shows loading; then each is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEditSuccessEvent(VideoEditSuccessEvent event) {
        AlbumFragment albumFragment = (AlbumFragment) fragments.get(1);
        if (albumFragment.getMode() == 1) {
            albumFragment.refreshAlbums(true);
        } else {
            albumFragment.setLoading(true);
        }
        albumFragment.refresh();

        GalleryListFragment listFragment = (GalleryListFragment) fragments.get(0);
        listFragment.setLoading(true);
        listFragment.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(GalleryStub event) {
        finish();
    }
}
