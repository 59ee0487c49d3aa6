/*
 * Binds MusicBean rows to show the name, a click on the add button, and a stop icon on the row
 * whose path matches selectedPath and a play icon on the rest. setSelectedPath only stores the
 * path; rows change once they are rebound.
 */
package com.dravelor.recorder.video.music;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravelor.recorder.R;

public class LocalMusicAdapter extends BaseQuickAdapter<MusicBean, BaseViewHolder> {

    private String selectedPath;

    public LocalMusicAdapter() {
        super(R.layout.item_local_music);
    }

    public void setSelectedPath(String path) {
        selectedPath = path;
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicBean item) {
        helper.setText(R.id.name, item.getName());
        helper.addOnClickListener(R.id.btn_add);
        // item.getPath() must not be null; a null selectedPath just makes every row show the play
        // icon.
        if (item.getPath().equals(selectedPath)) {
            helper.setImageResource(R.id.icon, R.drawable.icon_music_stop);
        } else {
            helper.setImageResource(R.id.icon, R.drawable.icon_music_play);
        }
        // The divider is hidden only where the adapter position equals the data size.
        if (mData.size() == helper.getAdapterPosition()) {
            helper.setVisible(R.id.divide_line, false);
        } else {
            helper.setVisible(R.id.divide_line, true);
        }
    }
}
