/*
 * Decides whether an item may be placed in the start menu: returns null for item types 0 and 2,
 * otherwise a localized message naming the kind of item refused.
 */
package com.jalrira.windhome1;

import android.content.Context;

public class StartMenuMisc {

	/*
	 * スタートメニューに表示できるショートカットかどうかを判定
	 * 条件
	 * 1:アプリケーションのショートカット
	 * 2:システムショートカット
	 * のみOK
	 */
	public static String checkAcceptableItem(ItemInfo item, Context context) {
		String errMes = null;
		switch(item.itemType) {
		case 0:
		case 2:
			break;
		case 1:
			errMes = context.getString(R.string.shortcut_not_available_for_startmenu);
			break;
		case 3:
			errMes = context.getString(R.string.livefolder_not_available_for_startmenu);
			break;
		// widget types
		case 4:
		case 1000:
		case 1001:
		case 1002:
			errMes = context.getString(R.string.widget_not_available_for_startmenu);
			break;
		default:
			errMes = context.getString(R.string.unknown_object_not_available_for_startmenu);
			break;
		}
		return errMes;
	}
}
