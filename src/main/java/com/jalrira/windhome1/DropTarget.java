package com.jalrira.windhome1;

import android.graphics.Rect;

/**
 * Implemented by views that can receive a dragged item. Every callback takes the same arguments:
 * source, x and y relative to the target, the two offsets, then the item data. Per the docs below,
 * a drag enters, moves over and then exits or drops. acceptDrop answers whether the item would be
 * taken at the current position.
 */
public interface DropTarget {
    /**
     * DragSourceがDropTargetの中に入ったときにDropTarget側から呼ばれる。
     * @param source ドラッグされるViewを持つDragSource
     * @param x ターゲットViewの相対位置
     * @param y ターゲットViewの相対位置
     * @param xOffset ターゲットViewのサイズ
     * @param yOffset ターゲットViewのサイズ
     * @param dragInfo ドラッグしているアイテムの情報
     */
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo);

    /**
     * DragSourceがDropTarget上でドラッグ中のときに呼ばれる
     * @param source ドラッグされるViewを持つDragSource
     * @param x ターゲットViewの相対位置
     * @param y ターゲットViewの相対位置
     * @param xOffset ターゲットViewのサイズ
     * @param yOffset ターゲットViewのサイズ
     * @param dragInfo ドラッグしているアイテムの情報
     */
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo);

    /**
     * DragSourceがDropTarget外に出るときにDropTarget側から呼ばれる
     * @param source ドラッグされるViewを持つDragSource
     * @param x ターゲットViewの相対位置
     * @param y ターゲットViewの相対位置
     * @param xOffset ターゲットViewのサイズ
     * @param yOffset ターゲットViewのサイズ
     * @param dragInfo ドラッグしているアイテムの情報
     */
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo);

    /**
     * DragSourceがDropTargetにドロップされたときに呼ばれる
     * @param source ドラッグされるViewを持つDragSource
     * @param x ターゲットViewの相対位置
     * @param y ターゲットViewの相対位置
     * @param xOffset ターゲットViewのサイズ
     * @param yOffset ターゲットViewのサイズ
     * @param dragInfo ドラッグしているアイテムの情報
     */
    boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo);

    /**
     * DropTarget側が現在DragSourceからのドラッグアイテムを受け入れるかどうかを判定して返す
     * @param source ドラッグされるViewを持つDragSource
     * @param x 現在の位置。DropTarget基準（画面の左上原点ではない）
     * @param y 現在の位置。DropTarget基準（画面の左上原点ではない）
     * @param xOffset カーソル基準
     * @param yOffset カーソル基準
     * @param dragInfo ドラッグされるアイテムの情報
     * @return 受け入れられるなら真。
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo);

    /**
     * Drop先の推定位置情報を返す
     * @param source ドラッグされるViewを持つDragSource
     * @param x 現在の位置。DropTarget基準（画面の左上原点ではない）
     * @param y 現在の位置。DropTarget基準（画面の左上原点ではない）
     * @param xOffset カーソル基準
     * @param yOffset カーソル基準
     * @param dragInfo ドラッグされるアイテムの情報
     * @param dragRect 予測範囲の矩形
     * @return 推定したDrop先の矩形
     */
    Rect estimateDropLocation(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo, Rect dragRect);
}
