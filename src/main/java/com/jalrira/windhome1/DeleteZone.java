package com.jalrira.windhome1;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The trash: shown while an item is dragged, and whatever is dropped on it is deleted.
 */
public class DeleteZone extends ImageView implements DropTarget, DragController.DragListener {
	private static final String LOG_TAG = "DeleteZone";
	private Launcher mLauncher;

	public DeleteZone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	/**
	 * Deletes what the item owns: a folder's file and those of the folders inside it. The source
	 * removes the item itself in onDropCompleted.
	 * @return true: the item is gone
	 */
	public static boolean itemDelete(DragSource source, Object dragInfo, Launcher launcher) {
		// Only a folder owns files: its own and those of the folders nested in it. Any other item
		// has nothing to delete here.
		if(dragInfo instanceof FolderInfo){
			StartMenuListView.deleteChildFolderFile(((FolderInfo) dragInfo).mFolderInfoFileName.toString(), launcher);
		}
		// Always true, even for items this zone knows nothing about, so every drop here counts as
		// a delete for the source.
		return true;
	}

	@Override
	public void onDragStart(View v, DragSource source, Object info, int dragAction) {
		// Visible only while a drag runs. findDropTarget skips views that are not VISIBLE, so
		// drops can reach the trash only during a drag.
		setVisibility(VISIBLE);
	}

	@Override
	public void onDragEnd() {
		setVisibility(GONE);
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		// Every item is accepted; refusals belong to other targets.
		return true;
	}

	@Override
	public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		return itemDelete(source, dragInfo, mLauncher);
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		setSelected(true);
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
		setSelected(false);
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			Object dragInfo, Rect dragRect) {
		// No estimate: a drop here leaves no position behind.
		return null;
	}
}
