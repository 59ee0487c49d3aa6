package com.dravelor.recorder.ui.main.video;

/**
 * Folder callbacks. AddFolderWindow calls onFolderAdded after the directory and saved list exist,
 * and DeleteFolderWindow calls onFolderDeleted after cleanup.
 */
public interface FolderListener {
    /**
     * 打开folder
     * @param folderName folder name
     */
    void onFolderOpened(String folderName);

    /**
     * 重命名folder
     * @param folderName folder name
     */
    void onFolderRenamed(String folderName,int position);

    /**
     * 添加folder
     * @param addedName folder name
     */
    void onFolderAdded(String addedName);

    /**
     * 移动视频
     */
    void onVideosMoved(String oldFolder,String newFolder,String videoPath, String videoName,int position);

    /**
     * 重命名视频
     */
    void onVideoRenamed(String newName,String videoName,int position);

    /**
     * 删除folder
     * @param folderName folder name
     */
    void onFolderDeleted(String folderName);

    void onAlbumsChanged();

    void onVideoFolderMoved(String videoName, String folderName,  int position);
}
