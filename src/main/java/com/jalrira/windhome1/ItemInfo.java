package com.jalrira.windhome1;

/**
 * An item that the home screen or the start menu holds.
 */
class ItemInfo {
	/**
	 * -1 while the item has no id of its own.
	 */
	long id = -1;
	int itemType;
	int spanX = 1;
	int spanY = 1;

	ItemInfo() {
	}

	/**
	 * コピーコンストラクタ
	 * @param info コピー元のItemInfo
	 */
	ItemInfo(ItemInfo info) {
		// Every field is copied, the id included, so the copy stands for the same item.
		id = info.id;
		itemType = info.itemType;
		spanX = info.spanX;
		spanY = info.spanY;
	}
}
