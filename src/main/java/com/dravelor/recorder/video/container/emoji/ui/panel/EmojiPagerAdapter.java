/*
 * Builds ViewPager pages, one per EmojiGroup. Each page is a ripple layout holding a GridView
 * whose columns, spacing and cell sizes come from the group and whose items come from
 * EmojiManager.loadPageItems. All grids share one item-click listener. Each page view is tagged
 * with its position, and getItemPosition reads that tag to decide whether to rebuild the page
 * after notifyDataSetChanged. No paging state is saved, so pages are always rebuilt from the group
 * list.
 */
package com.dravelor.recorder.video.container.emoji.ui.panel;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ox.component.AppContextHolder;
import com.ox.component.ui.widget.ripple.RippleRelativeLayout;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.emoji.bean.EmojiGroup;

import java.util.ArrayList;

public class EmojiPagerAdapter extends PagerAdapter  {

    /**
     * Computed once, when the class loads, by converting 22dp to pixels with the application
     * context from AppContextHolder; it is used as each grid's top margin.
     */
    public static final int pageTopMargin = DisplayUtils.dpToPx(AppContextHolder.getContext(),22f);

    public interface PageCallback{

    }

    public PageCallback callback;

    private Context context;

    private final int panelPaddingTop;

    private final int buttonSize;

    private final int itemSize;

    private final int itemMargin;

    private final int pageSpan = 1;

    private AdapterView.OnItemClickListener itemClickListener;

    private ArrayList<EmojiGroup> groups;

    private int lastPosition = -1;

    private int currentPage = -1;


    public EmojiPagerAdapter(Context context,
                             ArrayList<EmojiGroup> groups,
                             AdapterView.OnItemClickListener listener,
                             PageCallback callback){

        super();

        this.context = context;
        this.itemClickListener = listener;
        this.callback = callback;
        this.groups = groups;

        Resources resources = this.context.getResources();

        buttonSize = resources.getDimensionPixelSize(R.dimen.default_button_size);
        itemSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
        itemMargin = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin);
        panelPaddingTop = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_panel_padding_top);

    }



    public void setGroups(ArrayList<EmojiGroup> groups) {
        // Sends no notification; the caller must call notifyDataSetChanged for the pager to pick
        // up the new list.
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0 ;
    }

    public void setCurrentPage(int page){
       this.currentPage = page;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Position must lie within 0 to getCount()-1, because groups.get throws otherwise.
        EmojiGroup group = groups.get(position);

        // Stays null for group types outside the list below, and null is then returned as the page
        // object.
        RippleRelativeLayout pageView = null;

        // Only these group types get a grid page; other types yield no page view
        if(group.isType(1)
                || group.isType(3)
                || group.isType(7)
                || group.isType(4)
                || group.isType(2)
                || group.isType(8)
                || group.isType(11)) {

            pageView = new RippleRelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = pageTopMargin;

            View pageLayout = new GridView(context);
            ((GridView) pageLayout).setGravity(Gravity.CENTER);

            ((GridView) pageLayout).setNumColumns(group.getColumnCount());
            ((GridView) pageLayout).setVerticalSpacing(group.getVerticalSpacing());
            ((GridView) pageLayout).setAdapter(new EmojiGridAdapter(context,
                    EmojiManager.getInstance().loadPageItems(group),
                    group.getCellWidth(),
                    group.getCellHeight(),
                    group.getContentWidth(),
                    group.getContentHeight()));

            ((GridView) pageLayout).setOnItemClickListener(itemClickListener);

            // This position tag is what getItemPosition compares with lastPosition.
            pageView.setTag(position);
            pageView.addView(pageLayout, lp);
            // The page is added to the container here, because PagerAdapter expects
            // instantiateItem to do so.
            container.addView(pageView);
        }

        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Relies on the object being the view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Resetting to -1 before the super call means the getItemPosition calls that follow see
        // -1.
        lastPosition = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // With lastPosition at -1, every page is reported as POSITION_NONE, so ViewPager destroys
        // and recreates all of them. Only -1 is ever written to lastPosition in this class, so
        // this is the path taken after each notifyDataSetChanged.
        if(lastPosition == -1){
            return POSITION_NONE;
        }else {
            View view = (View) object;
            if (view.getTag() != null) {
                // Otherwise only the page whose tag equals lastPosition is rebuilt: lastPosition 2
                // rebuilds the page tagged 2 and keeps the rest.
                int position = ((Integer) view.getTag()).intValue();
                if (position == lastPosition) {
                    return POSITION_NONE;
                } else {
                    return POSITION_UNCHANGED;
                }
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }


}
