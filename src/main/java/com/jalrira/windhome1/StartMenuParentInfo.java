package com.jalrira.windhome1;

import android.graphics.Rect;

public interface StartMenuParentInfo {
	/*
	 * サブメニュー表示位置計算のための親の情報を返す
	 *						requestRectTmp 画像サイズの取得用
	 *						return true:viewPos取得可 false:viewPos取得不可
	 */
	abstract public boolean getChildPos(Rect requestRectTmp);
}
