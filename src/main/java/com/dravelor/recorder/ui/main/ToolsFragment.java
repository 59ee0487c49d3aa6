/*
 * Shows the entries supplied by ToolAdapter in a two-column grid with small gaps between cells. It
 * records a statistics event each time its view is created.
 */
package com.dravelor.recorder.ui.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.adapter.ToolAdapter;
import com.dravelor.recorder.R;
import com.umeng.statistics.StatisticsUtils;

public class ToolsFragment extends Fragment {
    private RecyclerView recyclerView;
    private ToolAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_tools);
        setupRecycler();
        // This runs on every onCreateView, so the event is sent again whenever the fragment's view
        // is rebuilt, not only once per fragment instance.
        StatisticsUtils.statisics("fun", "wifi_scan_btn", new String[]{"style", "show"});
        return view;
    }

    private void setupRecycler() {
        adapter = new ToolAdapter(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // 2dp gaps between the two columns and between rows, none above the first row
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Parity picks the column, since no span lookup is set and each item takes one
                // span. Even positions (0, 2, 4) sit on the left and get 2dp on their right. Odd
                // positions get 2dp on their left, so 2dp plus 2dp separate the columns.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.right = DisplayUtils.dpToPx(2.0F);
                } else {
                    outRect.left = DisplayUtils.dpToPx(2.0F);
                }
                // Positions 0 and 1 make up the first row, so only items from position 2 onward
                // get a top offset.
                if (parent.getChildLayoutPosition(view) != 0 && parent.getChildLayoutPosition(view) != 1) {
                    outRect.top = DisplayUtils.dpToPx(2.0F);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
