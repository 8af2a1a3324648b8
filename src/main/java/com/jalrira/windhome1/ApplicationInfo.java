package com.jalrira.windhome1;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An application that the start menu starts.
 */
class ApplicationInfo extends ItemInfo {
	CharSequence title;
	Intent intent;
	Drawable icon;

	ApplicationInfo() {
		// Type 0 marks an application. The copy constructor keeps the source's type instead.
		itemType = 0; //アプリケーション
	}

	/**
	 * コピーコンストラクタ
	 * @param info コピー元のApplicationInfo
	 */
	ApplicationInfo(ApplicationInfo info) {
		super(info);
		// The title becomes a String copy and the intent a new Intent. The icon is shared with the
		// source.
		title = info.title.toString();
		intent = new Intent(info.intent);
		icon = info.icon;
	}

	@Override
	public String toString() {
		return title.toString();
	}
}
