package com.jalrira.windhome1;

import android.view.View;

public interface DragController {
    /**
     * Interface fields are implicitly final, so these are constants.
     */
    static public int DRAG_ACTION_MOVE = 0;
    static public int DRAG_ACTION_COPY = 1;

    /**
     * ドラッグされるViewの情報
     * @param v ドラッグされるアイテムを持つView
     * @param source ドラッグされるアイテムを持つViewのドラッグモニタ
     * @param dragInfo ドラッグされるアイテムのコンテンツ
     * @param dragAction ドラッグしているときのモード（見た目の処理が0か1だけの違い）
     */
    void startDrag(View v, DragSource source, Object dragInfo, int dragAction);

    void setDragListener(DragListener l);
    void removeDragListener(DragListener l);

    /**
     * Told when a drag starts and when it ends.
     */
    interface DragListener {
        void onDragStart(View v, DragSource source, Object info, int dragAction);
        void onDragEnd();
    }
}
