package com.jalrira.windhome1;

import android.view.View;

/**
 * Owner of the dragged item, told the outcome after a drop.
 */
public interface DragSource {
    /**
     * ドロップ完了後に呼ばれる
     * @param target Dropしたターゲットに関する情報
     * @param success ドロップに成功した場合はtrue
     */
    void onDropCompleted(View target, boolean success);

    /**
     * DragSourceのDragger設定
     * @param dragger ドラッグモニタ
     */
    void setDragger(DragController dragger);
}
