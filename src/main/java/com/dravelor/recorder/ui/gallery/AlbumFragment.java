/*
 * Shows the gallery as a grid of albums and, once one is picked, as a list of that album's photos,
 * switching between the two through the mode field. Album and photo data are queried by background
 * tasks on the thread-pool executor, keyed by the activity's album type. Their results go on
 * completion to adapters that are built once and then only refreshed. A folder click reaches
 * switchMode through modeListener, which swaps visibility, records the chosen position and loads
 * the photos. The photo list and the empty-data view are inflated from stubs only when first
 * needed.
 */
package com.dravelor.recorder.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.base.BaseFragment;
import com.dravelor.recorder.gallery.common.GalleryRowItem;
import com.dravelor.recorder.image.model.ImageFolder;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.util.BitmapDecoder;
import com.dravelor.recorder.utils.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AlbumFragment extends BaseFragment {
	private GalleryActivity galleryActivity;
	private View rootView;
	private GridView folderGrid; // 相簿界面
	private FolderListAdapter folderAdapter;

	private ListView photoList; // 照片界面
	private View photoListLayout;
	private ListGridAdapter photoAdapter;

	/**
	 * Last album list delivered by the folder loader; it stays null until a non-empty result
	 * arrives, and loadPhotos does nothing while it is null.
	 */
	private ArrayList<ImageFolder> albums;

	private int mode = MODE_FOLDER; // 当前模式
	public static final int MODE_FOLDER = 0; // 文件夹模式
	public static final int MODE_PHOTO = 1;  // 相簿内图片模式

	private int position = -1; // 当前所选择的相簿位置

	private final int columnCount = 3; // 列表显示列数

	private View emptyView;
	private GalleryDate pageState;
	/**
	 * Hands album clicks from the folder adapter to switchMode, so the adapter supplies both the
	 * target mode and the album position.
	 */
	public RangeListener modeListener = new RangeListener() {

		@Override
		public void onRangeChanged(int mode, int position) {
			switchMode(mode, position);
		}
	};
	/**
	 * Notified with the value 1 each time a view is created; it is null when the no-argument
	 * constructor was used.
	 */
	protected PositionListener modeCallback;
	/**
	 * Row listener given to the photo adapter when that adapter is first built.
	 */
	private final GalleryRowItem.RowListener itemListener = new GalleryRowListener();

	public AlbumFragment() {
	}

	public AlbumFragment(PositionListener modeCallback) {
		this.modeCallback = modeCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means this fragment works only inside a GalleryActivity, which supplies the
		// album type, titles and item building.
		galleryActivity = (GalleryActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_other_gallery, container, false);
		bindViews(rootView);
		viewCreated = true;
		// Each new view starts in folder mode, matching the grid, which is the only view bound at
		// this point.
		mode = 0;
		tryLoad(true);
		if (modeCallback != null) {
			modeCallback.onPositionChanged(1);
		}
		return rootView;
	}

	/**
	 * Only the folder grid is looked up now; the photo list and empty view references are cleared
	 * so they are found again lazily in this new root instead of being kept from an earlier one.
	 */
	private void bindViews(View rootView) {
		this.rootView = rootView;
		folderGrid = (GridView) this.rootView.findViewById(R.id.folder_gridview);
		photoList = null;
		photoListLayout = null;
		emptyView = null;
	}

	@Override
	public void loadData() {
		// Loads only when no folder adapter exists yet or a refresh was requested, and only after
		// the view exists; otherwise the call does nothing.
		if (folderAdapter == null || needRefresh) {
			if (viewCreated) {
				if (mode == MODE_FOLDER) {
					// The refresh request is consumed only in folder mode; in photo mode the flag
					// is left as it is.
					needRefresh = false;
					//取出数据库中的所有相册
					if (galleryActivity != null) {
						// The album type is passed as a string and parsed back to an int in
						// doInBackground.
						AsyncTask<String, Integer, ArrayList<ImageFolder>> loader = createFolderLoader();
						loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								String.valueOf(galleryActivity.getAlbumType()));
					}
				} else if (mode == MODE_PHOTO) {
					loadPhotos(this.position);
				}
			}
		}
	}

	@Override
	public void reloadData() {
		if (mode == MODE_FOLDER) {
			needRefresh = false;
			//取出数据库中的所有相册
			if (galleryActivity != null) {
				AsyncTask<String, Integer, ArrayList<ImageFolder>> loader = createFolderLoader();
				loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						String.valueOf(galleryActivity.getAlbumType()));
			}
		} else if (mode == MODE_PHOTO) {
			loadPhotos(this.position);
		}
	}

	/**
	 * 获得当前模式
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * 返回指定位置的相簿名，位置越界时返回null
	 */
	public String getAlbumName(int position) {
		// A position equal to or above the size gives null, e.g. with 3 albums, position 3 returns
		// null.
		return albums.size() > position ? albums.get(position).getFileName() : null;
	}

	/**
	 * 返回当前所选择的相簿名的位置，如果为-1代表未选择相簿
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 更新数据源
	 */
	public void refreshAlbums(final boolean selected) {
		// Marking the chosen album selected makes the next loadPhotos for it query thumbnails
		// again even when some are cached; position -1 means no album is open, so nothing is
		// marked.
		if (position != -1) {
			albums.get(position).setSelected(selected);
		}
		tryLoad(true);
	}

	/**
	 * 创建加载相簿数据源
	 */
	public AsyncTask<String, Integer, ArrayList<ImageFolder>> createFolderLoader() {
		return new AsyncTask<String, Integer, ArrayList<ImageFolder>>() {
			@Override
			protected ArrayList<ImageFolder> doInBackground(String... params) {
				int albumType = Integer.parseInt(params[0]);
				ArrayList<ImageFolder> folders = null;
				// Types 0 and 1 use the two queryFolders variants; any other type leaves the
				// result null, which onPostExecute treats like an empty list.
				switch (albumType) {
					case 0:
						folders = BitmapDecoder.queryFolders(galleryActivity);
						break;
					case 1:
						folders = BitmapDecoder.queryFolders(galleryActivity, false);
						break;
					default:
						break;
				}
				return folders;
			}

			@Override
			protected void onPostExecute(ArrayList<ImageFolder> result) {
				// A null or empty result shows the empty view and leaves the previous album list
				// and adapter untouched.
				if (result != null && result.size() != 0) {
					if (emptyView != null) {
						emptyView.setVisibility(View.GONE);
					}
					AlbumFragment.this.albums = result;
					// The adapter is built once with the grid's column count and the click
					// listener, and afterwards is only given new folder lists.
					if (AlbumFragment.this.folderAdapter == null) {
						AlbumFragment.this.folderAdapter = new FolderListAdapter(galleryActivity, albums, folderGrid.getNumColumns());
						folderAdapter.setClickListener(AlbumFragment.this.modeListener);
					} else {
						AlbumFragment.this.folderAdapter.setFolders(albums);
					}
					if (folderGrid != null) {
						AlbumFragment.this.folderGrid.setAdapter(AlbumFragment.this.folderAdapter);
					}
				} else {
					AlbumFragment.this.getEmptyView().setVisibility(View.VISIBLE);
				}
			}
		};
	}

	/**
	 * 加载指定相簿的照片数据
	 */
	public void loadPhotos(int position) {
		if (albums != null) {
			final ImageFolder folder = albums.get(position);

			// Thumbnails are queried again when none are cached or when refreshAlbums flagged the
			// album; otherwise the cached list is reused without a background task.
			if (folder.getThumbnails() == null || folder.getThumbnails().size() == 0 || folder.isSelected()) {
				if (photoAdapter != null) {
					// Clearing the existing adapter with empty data and a fresh GalleryDate
					// stamped with the current time keeps the previous album's photos from showing
					// while the query runs.
					LinkedHashMap<String, Integer> groups = new LinkedHashMap<>(5, 1.0f, false);
					ArrayList<Object> items = new ArrayList<Object>();
					pageState = new GalleryDate(System.currentTimeMillis());

					photoAdapter.updateData(items, groups, pageState.getTimeMillis());
				}

				AsyncTask<String, Integer, ArrayList<ThumbnailBean>> task = new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {
					@Override
					protected ArrayList<ThumbnailBean> doInBackground(String... params) {
						int albumType = Integer.parseInt(params[0]);
						ArrayList<ThumbnailBean> folders = null;
						switch (albumType) {
							case 0:
								folders = BitmapDecoder.queryFolderThumbnails(galleryActivity, folder.getName());
								break;
							case 1:
								folders = BitmapDecoder.queryFolderThumbnails(galleryActivity, folder.getName(), false);
								break;
							default:
								break;
						}

						return folders;
					}

					@Override
					protected void onPostExecute(ArrayList<ThumbnailBean> result) {
						if (result != null && result.size() != 0) {
							if (emptyView != null) {
								emptyView.setVisibility(View.GONE);
							}
							// Caches the thumbnails on the folder so that the next visit takes the
							// cached branch, unless the folder is flagged selected.
							folder.setThumbnails(result);
							// Keeps the folder's count in step with what was actually loaded, e.g.
							// a stored count of 10 with 8 thumbnails returned becomes 8.
							if (folder.getCount() != result.size()) {
								folder.setCount(result.size());
							}
							// An insertion-ordered map (access order false) is handed empty to
							// buildItems along with the rows, and the same map then goes to the
							// adapter.
							LinkedHashMap<String, Integer> groups = new LinkedHashMap<>(5, 1.0f, false);
							// Reuses the GalleryDate set when the list was cleared, or creates one
							// if none exists yet, so the items and the adapter share one time
							// value.
							if (pageState == null) {
								pageState = new GalleryDate();
							}
							// 3 is the number of photo columns per row.
							ArrayList<Object> items = galleryActivity.buildItems(result, groups, pageState, 3);

							if (photoAdapter == null) {
								photoAdapter = new ListGridAdapter(items, groups, 3, galleryActivity, pageState.getTimeMillis());
								// The adapter gets mode 1, the same value as MODE_PHOTO.
								photoAdapter.setMode(1);
								photoAdapter.setListener(AlbumFragment.this.itemListener);
							} else {
								photoAdapter.updateData(items, groups, pageState.getTimeMillis());
							}
							// photoList stays null until setPhotoListVisible(true) has inflated
							// the photo view.
							if (photoList != null) {
								photoList.setAdapter(photoAdapter);
							}
						} else {
							// With no photos, the empty view is shown and tryLoad is called with
							// true.
							AlbumFragment.this.getEmptyView().setVisibility(View.VISIBLE);
							AlbumFragment.this.tryLoad(true);
						}

					}
				};

				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						String.valueOf(galleryActivity.getAlbumType()));
			} else {
				// Cached branch: rows are rebuilt synchronously from the folder's stored
				// thumbnails, with the same grouping and column count as the async path.
				LinkedHashMap<String, Integer> groups = new LinkedHashMap<>(5, 1.0f, false);
				if (pageState == null) {
					pageState = new GalleryDate();
				}
				ArrayList<Object> items = galleryActivity.buildItems(folder.getThumbnails(), groups, pageState, 3);

				if (photoAdapter == null) {
					photoAdapter = new ListGridAdapter(items, groups, 3, galleryActivity, pageState.getTimeMillis());
					photoAdapter.setMode(1);
					photoAdapter.setListener(itemListener);
				} else {
					photoAdapter.updateData(items, groups, pageState.getTimeMillis());
				}
				if (photoList != null) {
					photoList.setAdapter(photoAdapter);
				}
			}
		}
	}

	/**
	 * 切换模式
	 *
	 * @param mode
	 * @param position 如果模式为{@link #MODE_PHOTO}时代表当前相簿位置
	 */
	public void switchMode(int mode, int position) {
		// A request for the mode already shown is ignored, including a different position while
		// already in photo mode.
		if (mode != this.mode) {
			this.mode = mode;
			// The title is updated before the views change, using the position exactly as passed
			// in.
			galleryActivity.updateTitleForPage(this.mode, position);
			if (this.mode == MODE_FOLDER) {
				// Back in folder mode no album is selected, so position returns to -1 and loadData
				// runs with its usual guards.
				this.position = -1;
				setPhotoListVisible(false);
				setFolderGridVisible(true);
				loadData();
			} else if (this.mode == MODE_PHOTO) {
				// Photo mode stores the album position first, because loadPhotos and getPosition
				// read it.
				this.position = position;
				setPhotoListVisible(true);
				setFolderGridVisible(false);
				loadPhotos(this.position );
			}
		}
	}

	/**
	 * 设置相簿grid可视方法
	 */
	private void setFolderGridVisible(boolean visible) {
		if (folderGrid != null) {
			if (visible) {
				folderGrid.setVisibility(View.VISIBLE);
			} else {
				folderGrid.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取空数据提示显示界面
	 */
	private View getEmptyView() {
		// Built once. The stub is inflated the first time; if the stub is no longer in the tree,
		// the inflated layout is found by its own id. The title, text and button are filled only
		// when this first lookup succeeds.
		if (emptyView == null) {
			ViewStub emptyViewStub = (ViewStub) this.rootView.findViewById(R.id.empty_gallery_viewstub_id);
			if (emptyViewStub != null) {
				emptyView = emptyViewStub.inflate();
			} else {
				emptyView = this.rootView.findViewById(R.id.empty_gallery_layout_id);
			}
			if (emptyView != null) {
				TextView title = (TextView) emptyView.findViewById(R.id.empty_title);
				TextView contnet = (TextView) emptyView.findViewById(R.id.empty_content);
				View bt = emptyView.findViewById(R.id.empty_bt);
				title.setText(R.string.gallery_empty_title);
				contnet.setText(R.string.gallery_empty_content);
				bt.setVisibility(View.VISIBLE);
			}
		}
		return emptyView;
	}

	/**
	 * 设置图片列表是否可见
	 */
	private void setPhotoListVisible(boolean visibled) {
		// The list is located once, from the stub or, when the stub has already been replaced,
		// from the inflated layout; later calls only toggle visibility. Hiding before the list was
		// ever shown does nothing.
		if (visibled) {
			if (photoList == null) {
				ViewStub photoListViewStub = (ViewStub) this.rootView.findViewById(R.id.photo_list_viewstub_id);
				if (photoListViewStub == null) {
					photoListLayout = this.rootView.findViewById(R.id.photo_list_layout_id);
				} else {
					photoListLayout = photoListViewStub.inflate();
				}
				photoList = (ListView) photoListLayout.findViewById(R.id.list);
			}
			photoListLayout.setVisibility(View.VISIBLE);
		} else {
			if (photoListLayout != null) {
				photoListLayout.setVisibility(View.GONE);
			}
		}
	}

}
