package com.dravelor.recorder.base;

import android.support.v4.app.Fragment;

/**
 * Page fragment with lazy loading. viewCreated tells whether loadData may touch the views,
 * needRefresh and loading ask the next loadData to load again.
 */
public abstract class BaseFragment extends Fragment {

    protected boolean viewCreated;
    protected boolean needRefresh;
    protected boolean loading;

    /**
     * true marks the page for a reload on the next loadData.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            needRefresh = true;
        }
    }

    public abstract void loadData();

    public void reloadData() {
        needRefresh = true;
        loadData();
    }

    public void refresh() {
        loadData();
    }

    /**
     * force asks for a reload even when the page already holds data.
     */
    public void tryLoad(boolean force) {
        if (force) {
            needRefresh = true;
        }
        loadData();
    }

    /**
     * The page shown in the pager loads once it is resumed, as its view exists by then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }
}
