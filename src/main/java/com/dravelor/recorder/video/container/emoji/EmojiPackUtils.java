/*
 * Static helpers for finding emoji and sticker packs: directory paths, shared empty arrays, and
 * package-manager queries. The queries swallow errors and report a negative answer.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiPackUtils {

	/**
	 * Resolved once, when the class is first loaded, from the context held by AppContextHolder,
	 * which must already be set by then.
	 */
	public static final String stickerPath = FileUtils.getDirPath(
			AppContextHolder.getContext(), "sticker", true);

	public static final String emojiPath = FileUtils.getDirPath(AppContextHolder.getContext(),
			"emoji", true);

	public static final String[] EMPTY_STRINGS = {};
	public static final String[] EMPTY_NAMES = {};
	public static final String[] EMPTY_KEYS = {};
	public static final String[] EMPTY_TITLES = {};
	public static final int[] EMPTY_INTS = {};

	/**
	 * True only when the package is installed with a versionCode of at least 4. A missing package
	 * makes getPackageInfo throw NameNotFoundException, which is caught here and gives false.
	 */
	public static boolean isExtraEmojiInstalled(Context context) {
		boolean installed = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					"com.photolab.camera.extra.emoji", 0);
			if (packageInfo.versionCode >= 4) {
				installed = true;
			}
		} catch (Throwable e) {
		}
		return installed;
	}

	/**
	 * Finds the activities that handle the sticker action. If the query throws, the empty list
	 * created above is returned instead.
	 */
	public static List<ResolveInfo> queryStickerActivities(Context context) {
		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent("com.photolab.camera.extra.sticker.others");
		List<ResolveInfo> resInfos = new ArrayList<ResolveInfo>();
		try {
			resInfos = pm.queryIntentActivities(intent, 0);
		} catch (Exception ex) {
		}
		return resInfos;
	}

}
