/*
 * Turns an array of tag ids into label items, each with fixed text and a background drawable. Only
 * ids 43, 44, 45 and 28 produce items; other ids are skipped, so the list can be shorter than the
 * input or empty.
 */
package com.mobile.btyouxi.tools;

import android.content.Context;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.ItemMark;

import java.util.ArrayList;
import java.util.List;

public class MarkTool {

	private static int[] colors = { R.color.label2, R.color.label1 };
	private static int[] drawbles = { R.drawable.game_classfy__yellow_bg,
			R.drawable.game_classfy_green_bg };

	public static List<ItemMark> getItemMarks(Context contexts, String[] ids) {

		List<ItemMark> itemMarks = null;
		// Null or empty input returns null, not an empty list, so callers must check for null.
		if (ids == null || ids.length == 0) {
			return null;
		} else {
			int len = ids.length;
			itemMarks = new ArrayList<ItemMark>();
			for (int i = 0; i < len; i++) {
				ItemMark itemMark = new ItemMark();
				// A null element in ids throws NullPointerException, because equals is called on
				// it.
				if (ids[i].equals("43")) {
					itemMark.setContent("变态版");
					itemMark.setDrawble(R.drawable.select_classfy_zise_bg);
					itemMarks.add(itemMark);
				} else if (ids[i].equals("44")) {
					itemMark.setContent("首发");
					itemMark.setDrawble(R.drawable.game_classfy_green_bg);
					itemMarks.add(itemMark);
				} else if (ids[i].equals("45")) {
					itemMark.setContent("礼包");
					itemMark.setDrawble(R.drawable.game_classfy__yellow_bg);
					itemMarks.add(itemMark);
				} else if (ids[i].equals("28")) {
					itemMark.setContent("破解版");
					itemMark.setDrawble(R.drawable.select_classfy_blue_bg);
					itemMarks.add(itemMark);
				}

			}
		}

		return itemMarks;
	}
}
