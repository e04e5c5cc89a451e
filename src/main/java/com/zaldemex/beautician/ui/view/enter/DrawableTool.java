/*
 * Gives a drawable square bounds sized from one of two dimension resources and records both sizes
 * in static fields.
 */
package com.zaldemex.beautician.ui.view.enter;

import android.graphics.drawable.Drawable;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.config.AppContext;

public class DrawableTool {
	public static int sEmojiNormal;
	public static int sEmojiMonkey;

	/**
	 * Both dimensions are re-read on every call. isMonkey selects the size, so a 24 px size gives
	 * bounds (0, 0, 24, 24).
	 */
	public static void zoomDrwable(Drawable drawable, boolean isMonkey) {
		sEmojiNormal = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.emoji_normal);
		sEmojiMonkey = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.emoji_monkey);
		int size = isMonkey ? sEmojiMonkey : sEmojiNormal;
		drawable.setBounds(0, 0, size, size);
	}
}
