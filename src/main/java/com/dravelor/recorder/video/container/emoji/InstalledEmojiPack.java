/*
 * Emoji pack backed by another installed app. prepare loads that app's Resources through a package
 * context and reads its emoji_name string array as the item codes, while the grid metrics come
 * from this app's own dimensions. If the app is missing or any step throws, available ends up
 * false, and EmojiManager then drops the pack and its stored record.
 */
package com.dravelor.recorder.video.container.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;

public class InstalledEmojiPack extends EmojiPack {

	private String fallbackUrl;

	public InstalledEmojiPack(Context context, String packageName,
			String fallbackUrl) {
		super(packageName);
		this.fallbackUrl = fallbackUrl;
		// Runs in the constructor, so availability is known as soon as the object exists.
		prepare(context);
	}

	@Override
	public void prepare(Context context) {
		if (isPackageInstalled(context, packageName)) {
			try {
				Context packageContext = context.createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				if (packageContext != null) {
					// Set before the lookups below. If one of them throws, the catch resets it to
					// false.
					this.available = true;
					this.resources = packageContext.getResources();
					setInitialized(true);

					setTitle("Emoji");

					// getIdentifier returns 0 when the array is absent, and getStringArray(0) then
					// throws, which lands in the catch.
					int ei = resources.getIdentifier("emoji_name", "array", packageName);
					setItems(resources.getStringArray(ei));

					// Six columns with 18 items gives three rows per page.
					columns = 6;
					itemsPerPage = 18;
					Resources res = context.getResources();
					margin = res.getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin);
					itemWidth = res.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size);
					itemSize = itemWidth;
					iconSize = res.getDimensionPixelSize(R.dimen.default_button_size);
					itemHeight = iconSize;
					gridHeight = res.getDimensionPixelSize(R.dimen.image_edit_grid_height);
					defaultSize = res.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
					padding = res.getDimensionPixelSize(R.dimen.image_edit_emoji_default_size);
					customSizing = false;
					useDefaultColor = false;
					iconRes = 0;

					// The panel background colour is carried in flags for the page grid.
					this.setFlags(AppContextHolder.getContext().getResources().getColor(R.color.emoji_pannel_default_background_color));
				}
			} catch (Throwable e) {
				e.printStackTrace();
				this.available = false;
			}
		} else {
			this.available = false;
		}
	}

	/**
	 * False for an empty name, or when the package manager lookup throws, as it does for a package
	 * that is not installed.
	 */
	public static boolean isPackageInstalled(Context context,
			String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			try {
				return context.getPackageManager().getPackageInfo(packageName, 0) != null;
			} catch (Throwable e) {
			}
		}
		return false;
	}
}
