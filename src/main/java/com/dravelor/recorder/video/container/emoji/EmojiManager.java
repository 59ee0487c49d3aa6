/*
 * Keeps a process-wide registry of emoji packs, keyed by package name, and turns it into paged
 * grid data for the emoji panel. reload rebuilds the registry from installed sticker apps and from
 * records stored through ResourceManager, pruning records whose pack is no longer available.
 * buildPages then walks packageOrder to cut each pack into EmojiGroup pages and records where each
 * pack's pages start. loadPageItems fills one page lazily from the pack it names, and the bitmap,
 * icon and selection methods read the same map. Every method that reads packs or packageOrder is
 * synchronized on the instance, except getPacks, which hands out the live map.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.db.ResourceManager;
import com.dravelor.recorder.R;
import com.dravelor.recorder.video.container.emoji.bean.EmojiGroup;
import com.dravelor.recorder.video.container.emoji.bean.EmojiPageState;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;
import com.dravelor.recorder.video.container.emoji.ui.EmojiItem;
import com.dravelor.recorder.video.container.module.EmojiBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class EmojiManager {

	/**
	 * One pack per package name. buildPages follows packageOrder, not this map's order, so a pack
	 * that is here but not in packageOrder gets no pages; the hard-coded InstalledEmojiPack in
	 * reload is such a pack.
	 */
	private LinkedHashMap<String, EmojiPack> packs;
	/**
	 * Display order for buildPages: installed sticker apps first, in query order, then stored
	 * records in the order ResourceManager returns them.
	 */
	private ArrayList<String> packageOrder;

	private static EmojiManager instance;
	public static int version = 1;
	private EmojiIconLoader renderer;
	/**
	 * When set, the next getInstance swaps in a fresh loader and reloads before returning.
	 */
	private boolean dirty = false;

	/**
	 * Creates the singleton on the first call, using the application context. This method locks
	 * the class, while the instance methods lock the instance itself.
	 */
	public static synchronized EmojiManager getInstance() {
		if (instance == null) {
			instance = new EmojiManager(AppContextHolder.getContext());
		} else if (instance.dirty) {
			instance.dirty = false;
			instance.renderer = new EmojiIconLoader();
			instance.reload(AppContextHolder.getContext());
		}
		return instance;
	}

	private EmojiManager(Context context) {
		dirty = false;
		renderer = new EmojiIconLoader();
		reload(context);
	}

	/**
	 * Clears and refills packs and packageOrder in place, so a map obtained earlier through
	 * getPacks sees the new contents.
	 */
	public synchronized void reload(Context context) {
		if (packs == null) {
			packs = new LinkedHashMap<String, EmojiPack>();
		} else {
			packs.clear();
		}
		if (packageOrder == null) {
			packageOrder = new ArrayList<String>();
		} else {
			packageOrder.clear();
		}

		// Each resolved activity yields its package. Several activities from one package are
		// deduplicated by the packs lookup below.
		List<ResolveInfo> resInfos = EmojiPackUtils
				.queryStickerActivities(context);

		for (ResolveInfo resInfo : resInfos) {
			String packageName = resInfo.activityInfo.packageName;
			if (packs.get(packageName) == null) {
				InstalledEmojiPanel panel = new InstalledEmojiPanel(context,
						packageName, true);
				packs.put(packageName, panel);
				packageOrder.add(packageName);

				panel.isCustomSizing();
				// Records the installed app as a stored extra, so it also comes back from
				// getExtraBeans below.
				ResourceManager.getInstance().saveExtra(
						ExtraBean.create(panel.getTitle(),
								panel.getPackageName(), 0, 0, true, panel.isDynamic()));

			}
		}

		// Works on a new list, so the removeExtra calls below do not disturb this loop.
		ArrayList<ExtraBean> infos = new ArrayList<ExtraBean>();
		infos.addAll(ResourceManager.getInstance().getExtraBeans());

		final int size = infos.size();
		for (int i = 0; i < size; i++) {
			ExtraBean bean = infos.get(i);
			String key = bean.getPkgName();
			// Type 2 records become built-in panels. They are added without the existing-key check
			// used for installed packs, so they replace any earlier pack with the same key.
			if (bean.isType(2)) {
				BuiltinEmojiPanel builtin = new BuiltinEmojiPanel(context, key,
						bean.getName());
				packs.put(key, builtin);
				packageOrder.add(key);
			} else {
				// Resource type 1 is a panel built from the record's zip path. If it reports
				// unavailable, its stored record is deleted so later reloads do not try it again.
				if (bean.isResType(1)) {
					ExternalEmojiPanel panel = new ExternalEmojiPanel(context,
							key, bean.getZipPath(), true,
							bean.isDownloadOnGP(), bean.getVersion());
					if (panel.isAvailable()) {
						packs.put(key, panel);
						packageOrder.add(key);
					} else {
						ResourceManager.getInstance().removeExtra(key,
								bean.getResType());
					}
				} else if (bean.isResType(0)) {
					// This one package is wrapped as a plain InstalledEmojiPack and put into packs
					// without joining packageOrder. It can be looked up but is never paged.
					if (TextUtils.equals(key, "com.photolab.emoji")) {
						EmojiPack pack = new InstalledEmojiPack(context, key,
								"market://details?id=com.photolab.camera.extra.emoji");
						if (pack.isAvailable()) {
							if (packs.get(key) == null) {
								packs.put(key, pack);
							}
						} else {
							ResourceManager.getInstance().removeExtra(key,
									bean.getResType());
						}
					} else {
						InstalledEmojiPanel panel = new InstalledEmojiPanel(context,
								key, true);
						if (panel.isAvailable()) {
							// The existence check stops a panel already created from the activity
							// query, and already in packageOrder, from being added a second time.
							if (packs.get(key) == null) {
								packs.put(key, panel);
								packageOrder.add(key);
							}
						} else {
							ResourceManager.getInstance().removeExtra(key,
									bean.getResType());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns one EmojiGroup per grid page, for every displayable pack in packageOrder, and
	 * refills mapping with each pack's first page index and page count in that flat list. The page
	 * count is a ceiling division: 40 items at 18 per page gives 40/18 = 2 with remainder 4, so 3
	 * pages. An itemsPerPage of zero would throw ArithmeticException. A pack that is neither
	 * built-in nor an available installed or external panel is skipped and gets no mapping entry.
	 */
	public synchronized ArrayList<EmojiGroup> buildPages(boolean fullUpdate, HashMap<String, EmojiPageState> mapping) {

		ArrayList<EmojiGroup> pages = new ArrayList<EmojiGroup>();

		// Mapping is rebuilt from scratch, so entries for packs that are gone do not linger.
		mapping.clear();

		int allGroupedPages = 0;
		for (String pkgName : packageOrder) {
			// This package is left out of paging even when it is registered.
			if ("com.photolab.photoeditor.sticker.gif".equals(pkgName)) {
				continue;
			}
			// Any package listed in EmojiRegistry.iconByPackage is cast to BuiltinEmojiPanel.
			// Another pack class under such a key would fail the cast.
			if (EmojiRegistry.iconByPackage.keySet().contains(pkgName)) {
				EmojiPageState state = new EmojiPageState();
				state.setStartPage(allGroupedPages);
				mapping.put(pkgName, state);

				BuiltinEmojiPanel panel = (BuiltinEmojiPanel) packs.get(pkgName);

				int emojiCount = panel.getItems().length;

				int pageCount = emojiCount / panel.getItemsPerPage();
				if (emojiCount % panel.getItemsPerPage() != 0)
					pageCount++;
				for (int i = 0; i < pageCount; i++) {
					// Page type 1 marks built-in pages, and loadPageItems uses it to choose the
					// built-in branch.
					pages.add(new EmojiGroup(
							1,
							i,
							pkgName,
							panel.getColumns(),
							panel.getItemsPerPage(),
							panel.getMargin(),
							panel.getSpacing(),
							panel.getItemWidth(),
							panel.getItemSize(),
							panel.getIconSize(),
							panel.getItemHeight(),
							panel.getGridHeight(),
							panel.getFlags()));
					// allGroupedPages is the running page index, so start plus count gives the
					// next pack's start. For example, a pack of 3 pages starting at 5 leaves the
					// index at 8.
					allGroupedPages++;
				}
				state.setPageCount(allGroupedPages - state.getStartPage());
			} else {
				EmojiPack pack = packs.get(pkgName);

				if (pack instanceof InstalledEmojiPanel) {
					InstalledEmojiPanel installedPanel = (InstalledEmojiPanel) pack;

					if (installedPanel.isAvailable()) {
						int emojiCount = installedPanel.getItems().length;

						int pageCount = emojiCount
								/ installedPanel.getItemsPerPage();
						if (emojiCount % installedPanel.getItemsPerPage() != 0)
							pageCount++;

						EmojiPageState state = new EmojiPageState();
						state.setStartPage(allGroupedPages);
						mapping.put(installedPanel.getPackageName(), state);

						for (int i = 0; i < pageCount; i++) {
							// Type 3 marks pages from installed apps.
							pages.add(new EmojiGroup(
									3,
									i,
									installedPanel.getPackageName(), installedPanel.getColumns(),
									installedPanel.getItemsPerPage(),
									installedPanel.getMargin(),
									installedPanel.getSpacing(),
									installedPanel.getItemWidth(),
									installedPanel.getItemSize(),
									installedPanel.getIconSize(),
									installedPanel.getItemHeight(),
									installedPanel.getGridHeight(),
									installedPanel.getFlags()));
							allGroupedPages++;
						}
						state.setPageCount(allGroupedPages
								- state.getStartPage());

					}
				} else if (pack instanceof ExternalEmojiPanel) {
					ExternalEmojiPanel externalPanel = (ExternalEmojiPanel) pack;

					if (externalPanel.isAvailable()) {
						int emojiCount = externalPanel.getItems().length;
						int pageCount = emojiCount
								/ externalPanel.getItemsPerPage();
						if (emojiCount % externalPanel.getItemsPerPage() != 0)
							pageCount++;

						EmojiPageState state = new EmojiPageState();
						state.setStartPage(allGroupedPages);
						mapping.put(externalPanel.getPackageName(), state);

						for (int i = 0; i < pageCount; i++) {
							// Type 4 marks pages from external packs.
							pages.add(new EmojiGroup(
									4,
									i,
									externalPanel.getPackageName(),
									externalPanel.getColumns(),
									externalPanel.getItemsPerPage(),
									externalPanel.getMargin(),
									externalPanel.getSpacing(),
									externalPanel.getItemWidth(),
									externalPanel.getItemSize(),
									externalPanel.getIconSize(),
									externalPanel.getItemHeight(),
									externalPanel.getGridHeight(),
									externalPanel.getFlags()));
							allGroupedPages++;
						}
						state.setPageCount(allGroupedPages
								- state.getStartPage());
					}
				}
			}
		}

		return pages;
	}

	/**
	 * Fills a page's items on demand and caches them on the page. The cache is reused unless the
	 * page is marked dirty or holds no items, so an empty page is rebuilt on every call. For pack
	 * pages the slice is items [pageIndex*itemsPerPage, that plus itemsPerPage), clipped to the
	 * array; page 2 at 18 per page reads indices 36 to 53. A missing package or pack leaves the
	 * result empty.
	 */
	public synchronized ArrayList<EmojiBean> loadPageItems(EmojiGroup page) {
		ArrayList<EmojiBean> results = page.getEmojis();
		if (page.isDirty() || results == null || results.size() == 0) {
			results = new ArrayList<EmojiBean>();
			if (page.isType(1)) {
				String pkg = page.getPackageName();
				if (!TextUtils.isEmpty(pkg)) {
					EmojiPack pack = packs.get(pkg);
					if (pack != null) {
						BuiltinEmojiPanel bep = (BuiltinEmojiPanel) pack;
						String[] emojiCodes = bep.getItems();
						// drawableIds is indexed in step with emojiCodes, so it must be at least
						// as long.
						int[] drawableIds = bep.getDrawableIds();
						if (emojiCodes != null) {
							int s = page.getPageIndex()
									* page.getItemsPerPage();
							int e = s + page.getItemsPerPage();
							int count = emojiCodes.length;
							for (int i = s; i < count && i < e; i++) {
								results.add(new EmojiBean(pkg, drawableIds[i],
										emojiCodes[i], bep.getDefaultSize(),
										bep.getPadding(), bep.getTitle()));
							}
						}
					}
				}
			} else if (page.isType(2)) {
				String pkg = page.getPackageName();
				if (!TextUtils.isEmpty(pkg)) {
					EmojiPack pack = packs.get(pkg);
					if (pack != null) {
						Resources res = pack.getResources();
						String[] emojiCodes = pack.getItems();
						if (emojiCodes != null) {
							int s = page.getPageIndex()
									* page.getItemsPerPage();
							int e = s + page.getItemsPerPage();
							int count = emojiCodes.length;
							for (int i = s; i < count && i < e; i++) {
								// Type 2 goes through the generic EmojiPack API, so any pack class
								// can back it. buildPages itself only emits types 1, 3 and 4.
								results.add(new EmojiBean(res, emojiCodes[i],
										pkg, 2, pack
												.getDefaultSize(),
										pack.getPadding(), pack.isDynamic(), pack.getTitle()));
							}
						}
					}
				}
			} else if (page.isType(3)) {
				String pkg = page.getPackageName();
				if (!TextUtils.isEmpty(pkg)) {
					EmojiPack pack = packs.get(pkg);
					if (pack != null) {
						InstalledEmojiPanel panel = (InstalledEmojiPanel) pack;
						Resources res = panel.getResources();
						String[] emojiCodes = panel.getItems();
						if (emojiCodes != null) {
							int s = page.getPageIndex()
									* page.getItemsPerPage();
							int e = s + page.getItemsPerPage();
							int count = emojiCodes.length;
							for (int i = s; i < count && i < e; i++) {
								results.add(new EmojiBean(res, emojiCodes[i],
										pkg, 3, panel
												.getDefaultSize(),
										panel.getPadding(), panel.isDynamic(), panel.getTitle()));
							}
						}
					}
				}
			} else if (page.isType(4)) {
				String pkg = page.getPackageName();
				if (!TextUtils.isEmpty(pkg)) {
					EmojiPack pack = packs.get(pkg);
					if (pack != null) {
						ExternalEmojiPanel panel = (ExternalEmojiPanel) pack;
						Resources res = panel.getResources();
						String[] emojiCodes = panel.getItems();
						if (emojiCodes != null) {
							int s = page.getPageIndex()
									* page.getItemsPerPage();
							int e = s + page.getItemsPerPage();
							int count = emojiCodes.length;
							for (int i = s; i < count && i < e; i++) {
								results.add(new EmojiBean(res, emojiCodes[i],
										pkg, 4, panel
												.getDefaultSize(),
										panel.getPadding(), panel.isDynamic(), panel.getTitle()));
							}
						}
					}
				}
			} else if (page.isType(7)) {
				// Type 7 lists the saved selection, a set of codes joined by '#'. Each code is
				// mapped through findEmojiBean, which adds null for a code the built-in panel
				// lacks.
				String[] emojiCodes = getSavedSelection().split("#");
				if (emojiCodes != null) {
					for (String emoji : emojiCodes) {
						results.add(findEmojiBean(emoji));
					}
				}
			}

			// The list is cached and the dirty flag cleared only on a rebuild. A cached page
			// returns the same list object it already holds.
			page.setEmojis(results);
			page.setDirty(false);
		}

		return results;
	}

	/**
	 * Returns the live map without taking the lock. Its contents change whenever reload runs.
	 */
	public HashMap<String, EmojiPack> getPacks() {
		return packs;
	}

	/**
	 * Returns a new copy, so callers can iterate it while reload runs.
	 */
	public synchronized ArrayList<String> getPackageNames() {
		return new ArrayList<String>(packageOrder);
	}

	/**
	 * Type 1 beans are decoded from the app's own resources, and others from the resources of the
	 * pack named in the bean. The result is null when the bean is null or its pack is not
	 * registered.
	 */
	public synchronized Bitmap loadBitmap(EmojiBean bean) {
		Bitmap image = null;
		if (bean == null) {
			image = null;
		} else if (bean.hasType(1)) {
			Resources res = AppContextHolder.getContext().getResources();
			image = renderer.decodeBitmap(bean, res);
		} else {
			String pkg = bean.getPackageName();
			EmojiPack pack = packs.get(pkg);
			if (pack != null) {
				image = renderer.decodeBitmap(bean, pack.getResources());
			}
		}
		return image;
	}

	/**
	 * Built-in packs use an app resource id directly, while other packs resolve the id in their
	 * own Resources. Any failure falls back to the default emoji icon, including the exception
	 * thrown when an unknown package gives a null pack.
	 */
	public synchronized void showIcon(String iconPkg, ImageView view) {
		try {
			EmojiPack pack = packs.get(iconPkg);
			if (pack instanceof BuiltinEmojiPanel) {
				view.setImageResource(pack.getIconRes());
			} else {
				Drawable drawable = pack.getResources().getDrawable(pack.getIconRes());
				view.setImageDrawable(drawable);
			}
		} catch (Throwable ex) {
			view.setImageResource(R.drawable.emoji_icon);
		}
	}

	/**
	 * Delegates to the current loader, which getInstance replaces when the manager is dirty.
	 */
	public synchronized void bindItem(EmojiItem emojiItem, EmojiBean bean) {
		renderer.loadIcon(emojiItem, bean);
	}

	/**
	 * Builds the default quick selection from items 0, 1, 3, 11 and 16 of the built-in panel,
	 * joined by '#'. The panel needs at least 17 items, or the indexing throws.
	 */
	public synchronized String getDefaultSelection() {
		StringBuffer sb = new StringBuffer();
		BuiltinEmojiPanel panel = (BuiltinEmojiPanel) packs
				.get("com.photolab.photoeditor.sticker.inside.emoji");
		String[] emojiItems = panel.getItems();
		sb.append(emojiItems[0]).append("#");
		sb.append(emojiItems[1]).append("#");
		sb.append(emojiItems[3]).append("#");
		sb.append(emojiItems[11]).append("#");
		sb.append(emojiItems[16]);
		return sb.toString();
	}

	/**
	 * Returns the stored selection, or the default when none is stored. A stored value that
	 * differs from the default is checked against the panel's items, and if any code is gone, the
	 * value is pruned and written back. Example: stored "a#x#b" with only a and b present builds
	 * "a#b#", which is trimmed to "a#b", saved and returned. If no code survives, the default is
	 * saved instead.
	 */
	public synchronized String getSavedSelection() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(AppContextHolder.getContext());
		String defSelection = getDefaultSelection();
		String savedSelection = prefs.getString(
				"pref_default_emoji_new", defSelection);
		if (!savedSelection.equals(defSelection)) {
			BuiltinEmojiPanel panel = (BuiltinEmojiPanel) packs
					.get(AppContextHolder.getContext().getPackageName());
			String[] emojiItems = panel.getItems();
			String[] saved_items = savedSelection.split("#");
			boolean diff = false;
			StringBuffer buf = new StringBuffer();
			// keep only saved codes that still exist in the panel
			for (String item1 : saved_items) {
				// mark ends up true only when the inner loop runs to the end without finding a
				// match.
				boolean mark = false;
				for (String item2 : emojiItems) {
					if (item1.equals(item2)) {
						buf.append(item1).append("#");
						mark = false;
						break;
					} else {
						mark = true;
					}
				}
				if (mark) {
					diff = true;
				}
			}
			if (diff) {
				String str = buf.toString();
				String newDefSelection = str.length() > 0
						? str.substring(0, str.length() - 1) : defSelection;
				saveSelection(newDefSelection);
				return newDefSelection;
			}
		}
		return savedSelection;
	}

	/**
	 * commit writes synchronously, so the value is stored before getSavedSelection returns it.
	 */
	private synchronized void saveSelection(String newDefSelection) {
		PreferenceManager.getDefaultSharedPreferences(
				AppContextHolder.getContext()).edit()
				.putString("pref_default_emoji_new", newDefSelection).commit();
	}

	/**
	 * Searches the built-in panel item by item. The running index pairs the matched code with its
	 * drawable id, and null means the code was not found.
	 */
	public synchronized EmojiBean findEmojiBean(String item) {
		BuiltinEmojiPanel panel = (BuiltinEmojiPanel) packs
				.get("com.photolab.photoeditor.sticker.inside.emoji");
		String[] emojiItems = panel.getItems();
		int[] drawableIds = panel.getDrawableIds();
		int index = 0;
		for (String emoji : emojiItems) {
			if (item.equals(emoji)) {
				return new EmojiBean("com.photolab.photoeditor.sticker.inside.emoji",
						drawableIds[index], emojiItems[index],
						panel.getDefaultSize(), panel.getPadding(), panel.getTitle());
			}
			index++;
		}
		return null;
	}
}
