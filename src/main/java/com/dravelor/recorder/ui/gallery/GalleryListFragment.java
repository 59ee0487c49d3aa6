/*
 * Shows gallery thumbnails as rows of a three-column grid mixed with ad items. onCreateView binds
 * the list, fetches ads when the network is up, marks the view created with a load pending and
 * reports position 0. loadData starts a background query only after the view exists and only if
 * there is no adapter or a load is pending; reloadData always queries. The result is either an
 * empty view or rows built by GalleryActivity, which create or refresh one reused adapter. The ads
 * are destroyed when the view is destroyed.
 */
package com.dravelor.recorder.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ad.AdItemBean;
import com.dravelor.recorder.ad.GalleryAdManager;
import com.dravelor.recorder.base.BaseFragment;
import com.dravelor.recorder.gallery.common.GalleryRowItem;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.util.BitmapDecoder;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.AsyncTask;
import com.umeng.statistics.StatisticsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GalleryListFragment extends BaseFragment {

    private View rootView;
    private GalleryActivity activity;
    private ListView listView;
    private ArrayList<ThumbnailBean> thumbnails;
    protected PositionListener listener;
    private GalleryDate helper;
    private ListGridAdapter adapter;
    private View emptyView;
    private List<AdItemBean> adItems = new ArrayList<>();
    private GalleryAdManager adLoader;
    private final GalleryRowItem.RowListener adapterListener = new GalleryRowListener();

    public GalleryListFragment() {
    }

    /**
     * A listener passed here is kept; the no-argument constructor leaves it null, which
     * onCreateView checks.
     */
    public GalleryListFragment(PositionListener positionListener) {
        this.listener = positionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by a GalleryActivity, since later loads read its album type
        // and row builder.
        activity = (GalleryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        bindViews(view);
        loadAds();
        // Set before the loading flag so a later loadData call finds the view ready and a load
        // pending.
        viewCreated = true;
        setLoading(true);
        if (listener != null) {
            listener.onPositionChanged(0);
        }
        StatisticsUtils.statisics("fun", "gallery_list_show", new String[0]);
        return view;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void loadData() {

        // Loads when no adapter exists yet or a load is pending, but only once the view is
        // created.
        if (adapter == null || loading) {
            if (viewCreated) {
                // Clearing the flag before starting the task keeps repeated calls from launching
                // duplicate queries.
                setLoading(false);

                // The album type travels as a string and is parsed back into an int in
                // loadThumbnails.
                createLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.valueOf(activity.getAlbumType())});
            }
        }
    }

    @Override
    public void reloadData() {
        // Skips the pending-load and view checks, requiring only the activity set in onCreate.
        if (activity != null) {
            setLoading(false);
            createLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.valueOf(activity.getAlbumType())});
        }
    }

    private void bindViews(View view) {
        rootView = view;
        listView = (ListView) view.findViewById(R.id.list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAds();
    }

    /**
     * Each call returns a new task; doInBackground runs the query and onPostExecute shows the
     * result.
     */
    public AsyncTask<String, Integer, ArrayList<ThumbnailBean>> createLoadTask() {
        return new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {
            @Override
            protected ArrayList<ThumbnailBean> doInBackground(String... params) {
                return loadThumbnails(params);
            }

            @Override
            protected void onPostExecute(ArrayList<ThumbnailBean> thumbnails) {
                showThumbnails(thumbnails);
            }

            protected ArrayList<ThumbnailBean> loadThumbnails(String... params) {
                int albumType = Integer.parseInt(params[0]);
                // Type 0 queries all thumbnails and type 1 queries by date; any other type returns
                // null, which showThumbnails treats as empty.
                switch (albumType) {
                    case 0:
                        return BitmapDecoder.queryAllThumbnails(activity, "");
                    case 1:
                        return BitmapDecoder.queryDateThumbnails(activity, "");
                }
                return null;
            }

            protected void showThumbnails(ArrayList<ThumbnailBean> thumbnails) {
                if (thumbnails == null || thumbnails.size() == 0) {
                    ensureEmptyView().setVisibility(View.VISIBLE);
                    // The list is hidden with INVISIBLE, so it keeps its place in the layout.
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    // If the empty view was never created, the list was never hidden and needs no
                    // reset.
                    if (emptyView != null) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    GalleryListFragment.this.thumbnails = thumbnails;
                    // Insertion-ordered map, filled by buildItemsWithAds and passed to the adapter
                    // with the items.
                    LinkedHashMap<String, Integer> positionMap = new LinkedHashMap<String, Integer>(5, 1f, false);
                    // Created once and reused, so later loads keep the same date helper.
                    if (helper == null) {
                        helper = new GalleryDate();
                    }
                    // The 3 here is the column count and must match the 3 given to the adapter.
                    ArrayList<Object> allImages = activity.buildItemsWithAds(thumbnails, positionMap, helper, 3, adItems);
                    // The first result creates the adapter in mode 0 with the row listener; later
                    // results only replace its data.
                    if (adapter == null) {
                        adapter = new ListGridAdapter(allImages, positionMap, 3, activity, helper.getTimeMillis());
                        adapter.setMode(0);
                        adapter.setListener(adapterListener);
                    } else {
                        adapter.updateData(allImages, positionMap, helper.getTimeMillis());
                    }
                    if (listView != null) {
                        listView.setAdapter(adapter);
                    }
                }
            }
        };
    }

    private View ensureEmptyView() {
        // Created on first use: the ViewStub is inflated if still present, otherwise an existing
        // layout is looked up.
        if (emptyView == null) {
            ViewStub vs = (ViewStub) rootView.findViewById(R.id.empty_gallery_viewstub_id);
            if (vs != null)
                emptyView = vs.inflate();
            else
                emptyView = rootView.findViewById(R.id.empty_gallery_layout_id);
            if (emptyView != null) {
                // Fills the title and content text and shows the bottom button each time the empty
                // view is first set up.
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_title);
                TextView textViewContent = (TextView) emptyView.findViewById(R.id.empty_content);
                View bottomButton = emptyView.findViewById(R.id.empty_bt);
                textView.setText(R.string.gallery_empty_title);
                textViewContent.setText(R.string.gallery_empty_content);
                bottomButton.setVisibility(View.VISIBLE);
            }
        }
        return emptyView;
    }

    private void loadAds() {
        // Without a network connection no ads are fetched, and adItems keeps its current list,
        // which starts empty.
        if (AppUtils.isNetworkConnected(AppContextHolder.getContext())) {
            if (adLoader == null) {
                // One loader is reused until releaseAds clears it.
                adLoader = GalleryAdManager.create("gallery_flow", "YOUR_PLACEMENT_ID", "", -1);
            }
            adItems = adLoader.buildAds();
        }
    }

    private void releaseAds() {
        if (adItems != null) {
            for (AdItemBean adItem : adItems) {
                // Each ad is destroyed, and then the list is replaced with an empty one so later
                // loads never reuse destroyed ads.
                adItem.destory();
            }
            adItems = new ArrayList<>();
        }
        if (adLoader != null) {
            // Nulling the loader after releasing it makes the next loadAds create a new one.
            adLoader.release();
            adLoader = null;
        }
    }

}
