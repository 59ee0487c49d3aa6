package com.dravelor.recorder.ui.main.video;

import com.dravelor.recorder.bean.VideoBean;

/**
 * Video callbacks. RenameVideoWindow calls onVideoRenamed with the new name without ".mp4" and the
 * old name with it, after checking the target path is free.
 */
public interface VideoListener {

    /**
     * 选中 video
     * @param videoName video name
     * @param videoBean video
     */
    void onVideoClicked(String videoName, VideoBean videoBean);

    /**
     * 移动视频
     * @param selectPos selected positions
     * @param oldFolderName old folder
     * @param newFolderName new folder
     * @param folderPos folder position
     * @param selectedItem video
     */
    void onVideosMoved(int[] selectPos, String oldFolderName, String newFolderName, int folderPos, VideoBean selectedItem);

    /**
     *  删除视频
     * @param folderName  folder
     * @param videoName video name
     * @param pos pos
     */
    void onVideoDeleted(String folderName, String videoName, int pos);

    /**
     * 重命名视频
     * @param newName  new name
     * @param oldName old name
     * @param videoPath video path
     * @param pos pos
     */
    void onVideoRenamed(String newName, String oldName, String videoPath, int pos);

}
