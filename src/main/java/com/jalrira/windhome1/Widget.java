/*
 * Desktop widget item; makeSearch builds a 4-by-1 search widget of item type 1001.
 */
package com.jalrira.windhome1;

class Widget extends ItemInfo {
	int layoutResource;
	
	static Widget makeSearch() {
		Widget widget = new Widget();
		// search widget item type
		widget.itemType = 1001;
		widget.spanX = 4;
		widget.spanY = 1;
		widget.layoutResource = R.layout.widget_search;
		return widget;
	}
}
