/*
 * Lists the recorded videos of the chosen folder in a RecyclerView for MainActivity, and shows how
 * much external storage is free and how much there is in total. For "All Videos" it also mixes in
 * loaded flow ads and adds a tutorial link row at the end. The VideoLibrary singleton holds the
 * videos and album groups, and updateVideoList rebuilds the adapter from it for currentFolder.
 * EventBus events, folder and video popups and ad callbacks call back into this class to reload
 * the library, rebuild the list and pass a new count to MainActivity.updateFolderTitle. Moving or
 * renaming a video takes two steps: the callback that opens a popup stores the pending source, and
 * a later callback reads it to copy or rename files through moveItem. Storage and overlay
 * permissions are checked on each resume unless UserPrefs says to skip them.
 */
package com.dravelor.recorder.ui.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ad.AdItemBean;
import com.dravelor.recorder.ad.AdLoader;
import com.dravelor.recorder.ad.FlowAdManager;
import com.dravelor.recorder.adapter.VideoListAdapter;
import com.dravelor.recorder.bean.AlbumBean;
import com.dravelor.recorder.bean.LinkBean;
import com.dravelor.recorder.bean.VideoBean;
import com.dravelor.recorder.event.ManageModeEvent;
import com.dravelor.recorder.event.MessageEvent;
import com.dravelor.recorder.event.VideoListRefreshEvent;
import com.dravelor.recorder.event.TitleEvent;
import com.dravelor.recorder.event.VideoEditSuccessEvent;
import com.dravelor.recorder.event.VideoRemovedEvent;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.floatmenu.RequestDrawOverlayPermissionActivity;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.main.video.AddFolderWindow;
import com.dravelor.recorder.ui.main.video.DeleteFolderWindow;
import com.dravelor.recorder.ui.main.video.FolderListener;
import com.dravelor.recorder.ui.main.video.RenameVideoWindow;
import com.dravelor.recorder.ui.main.video.VideoListener;
import com.dravelor.recorder.ui.main.video.VideoSettingPopup;
import com.dravelor.recorder.ui.main.video.VideoRenamePopup;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.OverlayPermissionHelper;
import com.dravelor.recorder.utils.VideoQueryUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.video.VideoPreviewActivity;
import com.dravelor.recorder.widget.EmptyRecyclerView;
import com.umeng.statistics.StatisticsUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener, FolderListener, VideoListener {
    private static final String TAG = RecordFragment.class.getSimpleName();
    Unbinder unbinder;
    @BindView(R.id.rv)
    EmptyRecyclerView mRv;
    @BindView(R.id.tv_sdcard_info)
    TextView mSdCardInfoView;
    @BindView(R.id.lly_no_videos)
    LinearLayout mNoVideosView;
    @BindView(R.id.tv_no_videos)
    TextView mEmptyText;

    private VideoListAdapter videoAdapter;
    private com.dravelor.recorder.ui.main.VideoLibrary videoManager;
    private MainActivity mainActivity;
    /**
     * Display name of the folder on screen. It is compared with the fixed titles "All Videos",
     * "Original Videos", "Game Videos" and "Edited Videos"; any other value is looked up by name
     * in the album list. It is saved in onPause.
     */
    private String currentFolder;
    /**
     * Source path stored when a video's settings popup opens or a video is clicked.
     * onVideoRenamed(from, to, position) copies the file at this path, and returns early while it
     * is empty.
     */
    private String pendingFolder;
    private String pendingFileName;
    private int pendingPosition;
    private final String tutorialUrl = "https://video.example/tutorial";
    private VideoBean pendingVideo;
    /**
     * Number of videos passed to the title. It stays -1 until the first count is made.
     */
    private int videoCount = -1;
    private FlowAdManager adLoader;
    /**
     * Ads loaded so far. The load listener fills it, insertAds merges it into each rebuilt list,
     * and releaseAds destroys every entry.
     */
    private List<AdItemBean> adItems = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before initRecyclerView, which uses mRv. initRecyclerView in turn sets
        // mainActivity and videoAdapter before reloadVideos reads them. Ads load last and rebuild
        // the list when they arrive.
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        unbinder = ButterKnife.bind(this, view);
        initRecyclerView();
        reloadVideos();
        loadAd();
        StatisticsUtils.statisics("fun", "record_list_show");
        return view;
    }

    /**
     * Switches to the library's all-videos title and rebuilds the list. The count then drops one
     * row, the tutorial row that "All Videos" gets at the end: for example, 7 videos plus the
     * tutorial make 8 rows and a count of 7.
     */
    private void reloadVideos() {
        videoManager = com.dravelor.recorder.ui.main.VideoLibrary.getInstance(AppContextHolder.getContext());
        currentFolder = videoManager.getAllVideosTitle();
        updateVideoList();
        videoCount = videoAdapter.getData().size() - 1;
        mainActivity.updateFolderTitle(currentFolder, videoCount);
    }

    private void addTutorialItem() {
        LinkBean linkBean = new LinkBean(tutorialUrl);
        videoAdapter.addData(linkBean);
    }

    /**
     * Does nothing unless the host is MainActivity, in which case mainActivity and the adapter
     * stay null. Row clicks go to onItemClick, a blank header is attached above the rows, and
     * mNoVideosView shows while there are no rows.
     */
    private void initRecyclerView() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
            videoAdapter = new VideoListAdapter(getActivity(), this);
            videoAdapter.setOnItemClickListener(this);
            mRv.setLayoutManager(new LinearLayoutManager(activity));
            mRv.setAdapter(videoAdapter);
            RecyclerViewHeader.fromXml(getActivity(), R.layout.view_blank_header)
                    .attachTo(mRv);
            mRv.setEmptyView(mNoVideosView);
            FontUtils.applyRegularFonts(mSdCardInfoView, mEmptyText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshAds drops the ads that removeEmptyAds rejects and rebuilds the list only if any
        // were removed.
        if (!UserPrefs.shouldSkipPermissionRequest()) {
            requestStoragePermission();
        }
        refreshAds();
        // The storage text is rebuilt on every resume from the two helpers below, for example
        // "12.34G available/64.00G in total".
        mSdCardInfoView.setText(getAvailableStorage() + " available/" + getTotalStorage() + " in total");
    }

    /**
     * When access is granted, the float check runs and the library is reloaded from storage; when
     * it is refused, MainActivity is finished. If access is already held, only the float check
     * runs.
     */
    private void requestStoragePermission() {
        if (!AndPermission.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AndPermission.with(this)
                    .runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            checkFloatMenuPermission();
                            refreshVideoList();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            mainActivity.finish();
                        }
                    })
                    .start();
        } else {
            checkFloatMenuPermission();
        }
    }

    /**
     * On first start the flag is cleared first, so this branch runs only once. It then opens the
     * overlay request screen if overlays need permission, or else only shows the recording
     * notification.
     */
    private void checkFloatMenuPermission() {
        if (Preferences.isFirstStart()) {
            Preferences.setFirstStart(false);
            if (OverlayPermissionHelper.needsOverlayPermission(mainActivity)) {
                startActivity(new Intent(mainActivity, RequestDrawOverlayPermissionActivity.class));
            } else {
                RecordingNotifier.getInstance().show();
            }
        } else {
            // On later starts the notification and float ball appear only when overlays are
            // allowed, the float-window-animation preference is still set and the ball is hidden.
            // Clearing that preference stops this from happening again.
            if (!FloatBallController.isShown()) {
                if (OverlayPermissionHelper.shouldDelayCheck()) {
                    // When OverlayPermissionHelper asks for a delay, the same test runs 1200 ms
                    // later. isShown is checked again inside because the ball may have appeared
                    // during the wait.
                    mainActivity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!OverlayPermissionHelper.needsOverlayPermission(mainActivity)
                                    && Preferences.isFloatWindowAnimation()
                                    && !FloatBallController.isShown()) {
                                Preferences.setFloatWindowAnimation(false);
                                RecordingNotifier.getInstance().show();
                                FloatBallController.getInstance().show();
                            }
                        }
                    }, 1200);
                } else {
                    if (!OverlayPermissionHelper.needsOverlayPermission(mainActivity)
                            && Preferences.isFloatWindowAnimation()
                            && !FloatBallController.isShown()) {
                        Preferences.setFloatWindowAnimation(false);
                        RecordingNotifier.getInstance().show();
                        FloatBallController.getInstance().show();
                    }
                }
            }
        }
    }

    /**
     * Unlike onRefreshVideoInfos, this keeps currentFolder and always subtracts one row for the
     * tutorial.
     */
    private void refreshVideoList() {
        com.dravelor.recorder.ui.main.VideoLibrary manager = com.dravelor.recorder.ui.main.VideoLibrary.getInstance(AppContextHolder.getContext());
        // Videos are reloaded before folders (the album counts read the video groups), and both before
        // updateVideoList reads them.
        manager.reloadVideos();
        manager.reloadAlbums();
        updateVideoList();
        videoCount = videoAdapter.getData().size() - 1;
        mainActivity.updateFolderTitle(currentFolder, videoCount);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The four bound views are cleared through RecordFragment_ViewBinding. The loaded ads and
        // the ad manager are then released, so no later ad callback rebuilds the list.
        unbinder.unbind();
        releaseAds();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The message is taken as a file path, and cutting out the file name leaves its directory
        // with the trailing separator: "/sd/rec/Game/v.mp4" becomes "/sd/rec/Game/". That
        // directory is compared with the original and game recording directories. The list is
        // rebuilt and the count raised only when the folder on screen contains videos from that
        // directory.
        String eventString = event.getMessage();
        File file = new File(eventString);
        String fileName = file.getName();
        String directory = eventString.replace(fileName, "");

        if (TextUtils.equals(directory, RecordPaths.getOriginalDir())) {
            if (TextUtils.equals(currentFolder, "Original Videos") ||
                    TextUtils.equals(currentFolder, "All Videos")) {
                updateVideoList();
                mainActivity.setVideoCount(mainActivity.getVideoCount() + 1);
            }
        } else if (TextUtils.equals(directory, RecordPaths.getGameDir())) {
            if (TextUtils.equals(currentFolder, "Game Videos") ||
                    TextUtils.equals(currentFolder, "All Videos")) {
                updateVideoList();
                mainActivity.setVideoCount(mainActivity.getVideoCount() + 1);
            }
        }
        // The folder popup may not exist yet; when it does, its album list is refreshed.
        if (mainActivity.getFolderPopup() != null) {
            mainActivity.getFolderPopup().updateAlbums(videoManager.getAlbums());
        }
        mSdCardInfoView.setText(getAvailableStorage() + " available/" + getTotalStorage() + " in total");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshVideoInfos(VideoListRefreshEvent event) {
        videoManager.reloadVideos();
        videoManager.reloadAlbums();
        updateVideoList();
        // For example, 5 videos plus the tutorial make 6 rows and a count of 5. A folder view
        // without the tutorial counts every row, and an empty list counts 0.
        if (videoAdapter.getData().size() > 0) {
            // the tutorial row (type 2), last in "All Videos", is not counted as a video
            if (((MultiItemEntity) videoAdapter.getData().get(videoAdapter.getData().size() - 1)).getItemType() == 2) {
                videoCount = videoAdapter.getData().size() - 1;
            } else {
                videoCount = videoAdapter.getData().size();
            }
        } else {
            videoCount = 0;
        }
        mainActivity.updateFolderTitle(currentFolder, videoCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoMoveEvent(VideoRemovedEvent event) {
        // "All Videos" keeps its count here. Any other folder drops one from the current count
        // instead of recounting rows.
        updateVideoList();
        if (!TextUtils.equals(currentFolder, "All Videos")) {
            videoCount--;
            mainActivity.updateFolderTitle(currentFolder, videoCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEditSuccessEvent(VideoEditSuccessEvent event) {
        // The count is raised through MainActivity only when the folder on screen is one that
        // gains the edited video.
        updateVideoList();
        if (mainActivity != null) {
            if (TextUtils.equals(currentFolder, "All Videos") ||
                    TextUtils.equals(currentFolder, "Edited Videos")) {
                mainActivity.setVideoCount(mainActivity.getVideoCount() + 1);
            }
        }
        mSdCardInfoView.setText(getAvailableStorage() + " available/" + getTotalStorage() + " in total");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteVideoEvent(TitleEvent event) {
        // A single pass finds the video row whose path equals the event title and counts every
        // non-video row. If several rows match, the last one wins; if none match, nothing changes.
        int position = -1;
        int notVideoItemCount = 0;
        for (int i = 0; i <= videoAdapter.getData().size() - 1; i++) {
            // entries of type 0 are videos
            if (((MultiItemEntity) videoAdapter.getData().get(i)).getItemType() == 0) {
                VideoBean videoBean = (VideoBean) videoAdapter.getData().get(i);
                if (TextUtils.equals(event.getTitle(), videoBean.getPath())) {
                    position = i;
                }
            } else {
                notVideoItemCount++;
            }
        }
        if (position != -1) {
            videoAdapter.getData().remove(position);
            videoAdapter.notifyDataSetChanged();
            // For example, 4 videos, one ad and the tutorial leave 5 items after the removal, and
            // 5 - 2 gives 3.
            videoCount = videoAdapter.getItemCount() - notVideoItemCount;
            mainActivity.updateFolderTitle(currentFolder, videoCount);
            Toast.makeText(getContext(), "Deleted successfully！", Toast.LENGTH_SHORT).show();
            mSdCardInfoView.setText(getAvailableStorage() + " available/" + getTotalStorage() + " in total");
            // The library is reloaded after the adapter edit, so the row disappears at once
            // without a full rebuild.
            videoManager.reloadVideos();
            videoManager.reloadAlbums();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, final int position) {
        // Only video rows open the preview; ad and link rows are ignored. The adapter position is
        // passed on to VideoPreviewActivity.
        MultiItemEntity video = (MultiItemEntity) videoAdapter.getItem(position);
        if (video instanceof VideoBean) {
            final String videoPath = ((VideoBean) video).getPath();
            FragmentActivity context = getActivity();
            if (context != null) {
                VideoPreviewActivity.start(context, videoPath, true, position);
            }
        }
    }

    @Override
    public void onFolderRenamed(String title, int itemCount) {
        // Switches the list to the given folder, returning early when that folder is already shown
        // or the library has no album groups. The count comes from the caller, not from the rows.
        // videoManager and mainActivity are filled in here when still null.
        if (videoManager == null) {
            videoManager = com.dravelor.recorder.ui.main.VideoLibrary.getInstance(AppContextHolder.getContext());
        }
        if (TextUtils.equals(title, currentFolder)
                || videoManager.getAlbumGroups() == null || videoManager.getAlbumGroups().size() == 0) {
            return;
        }
        currentFolder = title;
        updateVideoList();
        videoCount = itemCount;
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }

        if (mainActivity instanceof MainActivity) {
            mainActivity.updateFolderTitle(currentFolder, videoCount);
        }
    }

    /**
     * Creating the adapter when it is missing lets the rebuild run even before initRecyclerView.
     */
    private void updateVideoList() {
        if (videoAdapter == null) {
            videoAdapter = new VideoListAdapter(getActivity(), this);
        }
        if (videoAdapter.getData() != null) {
            // The list is always rebuilt from scratch, so ad and link entries never pile up. The
            // RecyclerView is told, or its next layout finds the removed rows missing and throws.
            videoAdapter.getData().clear();
            videoAdapter.notifyDataSetChanged();
        }

        // For "All Videos", ads are merged into the full list and the tutorial row goes last. For
        // any other folder, album position i is mapped to album group i - 1. A name that is not in
        // the album list leaves the list empty.
        if (TextUtils.equals(currentFolder, "All Videos")) {
            List<MultiItemEntity> videos = new ArrayList<>();
            videos.addAll(videoManager.getAllVideos());
            if (adLoader != null) {
                adLoader.insertAds(videos, adItems);
            }
            videoAdapter.addData(videos);
            addTutorialItem();
        } else {
            int index = indexOfFolder(currentFolder);
            if (index != -1) {
                List<MultiItemEntity> videos = new ArrayList<>();
                videos.addAll(videoManager.getAlbumGroups().get(index - 1));
                if (adLoader != null) {
                    adLoader.insertAds(videos, adItems);
                }
                videoAdapter.addData(videos);
            }
        }
    }

    @Override
    public void onAlbumsChanged() {
        if (getActivity() != null) {
            AddFolderWindow rightPopup = new AddFolderWindow(getActivity(), this);
            rightPopup.toggleAtCenter(mRv);
        }
    }

    @Override
    public void onFolderAdded(String newFolder) {
        // The library is reloaded and the new album list is handed to the folder popup; the list
        // on screen is left as it is.
        videoManager.reloadVideos();
        videoManager.reloadAlbums();
        mainActivity.getFolderPopup().updateAlbums(videoManager.getAlbums());
    }

    @Override
    public void onFolderOpened(String folderPath) {
        if (getActivity() != null) {
            DeleteFolderWindow folderBottomPopup = new DeleteFolderWindow(getActivity(), folderPath, this);
            folderBottomPopup.toggleAtCenter(mRv);
        }
    }

    @Override
    public void onFolderDeleted(String folder) {
        // The group is removed from the library's own list at album index minus one.
        ArrayList<ArrayList<VideoBean>> videoList = videoManager.getAlbumGroups();
        // The index is looked up before the reload, while the deleted folder is still in the
        // album list.
        videoList.remove(indexOfFolder(folder) - 1);
        videoManager.setAlbumGroups(videoList);
        videoManager.reloadVideos();
        videoManager.reloadAlbums();
        // If the deleted folder was on screen, or "All Videos" is shown, the view rebuilds as "All
        // Videos". The count is then every video, without the tutorial row.
        if (TextUtils.equals(currentFolder, folder)
                || TextUtils.equals(currentFolder, "All Videos")) {
            currentFolder = "All Videos";
            updateVideoList();
            videoCount = videoManager.getAllVideos().size();
            mainActivity.updateFolderTitle(currentFolder, videoCount);
        }
        mainActivity.getFolderPopup().updateAlbums(videoManager.getAlbums());
        mSdCardInfoView.setText(getAvailableStorage() + " available/" + getTotalStorage() + " in total");
    }

    @Override
    public void onVideoRenamed(String fromFolder, String toFolder, int folderPosition) {
        // Second step of a move: pendingFolder holds the path stored by onVideosMoved(int[], ...).
        // Nothing happens when there is no pending source, when the move comes from "All Videos",
        // or when the target equals that source.
        if (TextUtils.isEmpty(pendingFolder)
                || TextUtils.equals(fromFolder, "All Videos"))
            return;
        if (TextUtils.equals(toFolder, pendingFolder))
            return;
        // toFolder is joined directly to the file name, so it needs its trailing separator:
        // "/sd/rec/Clips/" + "a.mp4".
        String newPath = toFolder + pendingFileName;
        if (TextUtils.equals(newPath, pendingFolder)) {
            Toast.makeText(getActivity(), "It's already in this directory", Toast.LENGTH_SHORT).show();
            return;
        }
        // A file with the same name already in the target group stops the move. folderPosition is
        // an album index, hence the minus one.
        ArrayList<VideoBean> folderFileList = videoManager.getAlbumGroups().get(folderPosition - 1);
        for (int j = 0; j < folderFileList.size(); j++) {
            VideoBean videoBean = folderFileList.get(j);
            if (TextUtils.equals(pendingFileName, videoBean.getName())) {
                Toast.makeText(getActivity(), "The same filename already exists in this directory", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        moveItem(pendingFolder, newPath, false, folderPosition);
    }

    @Override
    public void onVideoFolderMoved(String previousPath, String previousName, int folderPosition) {
        if (getActivity() != null) {
            VideoRenamePopup videoRenamePopup = new VideoRenamePopup(getActivity(), previousPath,
                    previousName, folderPosition, this);
            videoRenamePopup.showAtCenter(mRv);
        }
    }

    @Override
    public void onVideosMoved(String originalFolder, String previousPath, String currentFolder, String currentPath, int folderPosition) {
        // On success the panel entry takes the new name and a path under RecordPaths.ROOT_DIR, with
        // the trailing separator a later move joins the file name to. The
        // title follows only if the renamed folder is the one shown. The parameter hides the
        // field, hence this.currentFolder.
        if (moveItem(previousPath, currentPath, true, folderPosition)) {
            ((AlbumBean) mainActivity.getFolderPopup().getFolderAdapter().getData().get(folderPosition)).setName(currentFolder);
            ((AlbumBean) mainActivity.getFolderPopup().getFolderAdapter().getData().get(folderPosition))
                    .setPath(RecordPaths.ROOT_DIR + File.separator + currentFolder + File.separator);
            mainActivity.getFolderPopup().getFolderAdapter().notifyItemChanged(folderPosition);
            if (TextUtils.equals(this.currentFolder, originalFolder)) {
                this.currentFolder = currentFolder;
                mainActivity.updateFolderTitle(this.currentFolder, videoCount);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFolderManage(ManageModeEvent event) {
        mainActivity.getFolderPopup().finishManage();
    }

    /**
     * Searches the library's album list by display name from the start and returns the first
     * match's index, or -1. Callers subtract one from the index to get the album group position.
     */
    public int indexOfFolder(String folder) {
        com.dravelor.recorder.ui.main.VideoLibrary videoManager = com.dravelor.recorder.ui.main.VideoLibrary.getInstance(AppContextHolder.getContext());
        ArrayList<AlbumBean> allFolderList = videoManager.getAlbums();
        for (int i = 0; i < allFolderList.size(); i++) {
            if (TextUtils.equals(allFolderList.get(i).getName(), folder)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onVideosMoved(int[] location, String itemTitleText, String videoName, int folderPosition, VideoBean videoBean) {
        pendingFolder = itemTitleText;
        pendingFileName = videoName;
        pendingPosition = folderPosition;
        if (getActivity() != null) {
            VideoSettingPopup attachPopup = new VideoSettingPopup(getActivity(), location, itemTitleText,
                    videoName, folderPosition, videoBean, this);
            attachPopup.showAtAnchor(mRv);
        }
    }

    @Override
    public void onVideoClicked(String folder, VideoBean videoBean) {
        pendingFolder = folder;
        pendingVideo = videoBean;
        mainActivity.showAllVideosPopup();
    }

    @Override
    public void onVideoDeleted(String itemTitleText, String videoName, int folderPosition) {
        if (getActivity() != null) {
            RenameVideoWindow deleteVideoPopup = new RenameVideoWindow(getActivity(), itemTitleText,
                    videoName, folderPosition, this);
            deleteVideoPopup.toggleAtCenter(mRv);
        }
    }

    @Override
    public void onVideoRenamed(String videoName, String previousName, String previousPath, int folderPosition) {
        MultiItemEntity video = (MultiItemEntity) videoAdapter.getItem(folderPosition);
        if (video instanceof VideoBean) {
            String folderPath = previousPath.replace(previousName, "");
            File file = new File(previousPath);
            String newPath = folderPath + videoName + ".mp4";
            File newFile = new File(newPath);
            file.renameTo(newFile);
            ((VideoBean) video).setName(videoName + ".mp4");
            ((VideoBean) video).setPath(newPath);
            videoAdapter.notifyDataSetChanged();
            ArrayList<VideoBean> videoBeanList = new ArrayList<>();
            videoBeanList.add((VideoBean) video);
            VideoQueryUtils.updateVideos(AppContextHolder.getContext(), videoBeanList);
        }
    }

    /**
     * Folders are renamed in place and the stored paths of their videos are rewritten. Files are
     * copied and then the original is removed. Returns false when the source is missing, of the
     * wrong kind, unreadable, when a folder cannot be renamed, or when any exception is thrown.
     */
    private boolean moveItem(String previousPath, String currentPath, boolean isFolder, int folderPosition) {
        try {
            File file = new File(previousPath);
            if (isFolder) {
                if (file.exists() && file.isDirectory() && file.canRead()) {
                    File sourceDir = new File(previousPath);
                    File newDir = new File(currentPath);
                    if (!sourceDir.renameTo(newDir)) {
                        return false;
                    }
                    // Every video in group folderPosition - 1 gets the new directory plus its own
                    // name as its path.
                    ArrayList<VideoBean> folderFileList = videoManager.getAlbumGroups().get(folderPosition - 1);
                    for (int j = 0; j < folderFileList.size(); j++) {
                        VideoBean videoBean = folderFileList.get(j);
                        videoBean.setPath(newDir + File.separator + videoBean.getName());
                    }
                    VideoQueryUtils.updateVideos(AppContextHolder.getContext(), folderFileList);
                    return true;
                } else {
                    return false;
                }
            } else {
                if (file.exists() && file.isFile() && file.canRead()) {
                    // The file is copied to the new path in 1024-byte chunks before the source is
                    // touched.
                    int byteread = 0;
                    //创建一个输入流
                    FileInputStream inStream = new FileInputStream(previousPath);

                    //创建一个输出流
                    FileOutputStream fs = new FileOutputStream(currentPath);
                    byte[] buffer = new byte[1024];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();

                    fs.flush();
                    fs.close();
                    File deleteFile = new File(previousPath);
                    ContentResolver resolver = getContext().getContentResolver();
                    // The MediaStore row is matched by absolute path in the _data column. The file
                    // is deleted only when a row was removed; otherwise a log entry is written. In
                    // both cases scanVideoRemoved is told the new path and true is returned.
                    int i = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            "_data=?", new String[]{deleteFile.getAbsolutePath()});
                    if (i > 0) {
                        deleteFile.delete();
                    } else
                        Logger.log("DeleteFailed", "删除文件失败");
                    videoManager.scanVideoRemoved(currentPath);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPause() {
        // The folder on screen is saved before the superclass pause runs.
        videoManager.saveCurrentFolder(currentFolder);
        super.onPause();
    }

    /**
     * 获取总存储空间
     */
    private String getTotalStorage() {
        // Total size is block size times block count. Formatter's text then loses its spaces and
        // every "B", so "64.00 GB" becomes "64.00G". "0GB" is returned when StatFs rejects the
        // path.
        File path = Environment.getExternalStorageDirectory();
        String totalStoreString = "0GB";
        try {
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            long totalSize = blockSize * blockCount;
            totalStoreString = Formatter.formatFileSize(getActivity(), totalSize);
            totalStoreString = totalStoreString.replace(" ", "");
            totalStoreString = totalStoreString.replace("B", "");
        } catch (IllegalArgumentException e) {
        }
        return totalStoreString;
    }

    /**
     * 获取可用存储空间
     */
    private String getAvailableStorage() {
        // Same as the total, but uses available blocks; any exception leaves an empty string.
        String availableStoreString = "";
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            long availableSize = availableBlocks * blockSize;
            availableStoreString = Formatter.formatFileSize(getActivity(), availableSize);
            availableStoreString = availableStoreString.replace(" ", "");
            availableStoreString = availableStoreString.replace("B", "");
        } catch (Exception e) {
        }
        return availableStoreString;
    }

    private void loadAd() {
        boolean isGooglePlayAgreementChecked = UserPrefs.isPrivacyChecked();
        // No ads are requested unless the privacy agreement was accepted.
        if (isGooglePlayAgreementChecked) {
            // The manager is created once per view, but preload is asked for on each call. Each
            // loaded ad is fetched, kept in adItems and shown by rebuilding the list, unless
            // releaseAds has already set adLoader to null.
            if (adLoader == null) {
                adLoader = FlowAdManager.create("store_flow", "YOUR_AD_UNIT_ID", -1);
                adLoader.setListener(new AdLoader.AdLoadListener() {
                    @Override
                    public void onLoaded(String key) {
                        if (adLoader != null) {
                            AdItemBean adItemBean = adLoader.fetchAdBean();
                            if (adItemBean != null) {
                                adItems.add(adItemBean);
                                updateVideoList();
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(String key) {

                    }

                    @Override
                    public void onShown(String key) {

                    }

                    @Override
                    public void onClicked(String key) {

                    }
                });
            }
            adLoader.preload();
        }
    }

    private void releaseAds() {
        // Each ad is destroyed and the list emptied. The listener is detached before release, and
        // adLoader is set to null so the next onCreateView builds a new manager.
        for (AdItemBean ad : adItems) {
            ad.destory();
        }
        adItems.clear();
        if (adLoader != null) {
            adLoader.setListener(null);
            adLoader.release();
            adLoader = null;
        }
    }

    private void refreshAds() {
        if (adLoader != null) {
            boolean hasValidAdRemoved = adLoader.removeEmptyAds(adItems);
            // The list is rebuilt only when removeEmptyAds reports that something was removed.
            if (hasValidAdRemoved) {
                updateVideoList();
            }
        }
    }
}
