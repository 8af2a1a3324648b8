/*
 * Runs one drag at a time over the home screen, from startDrag to the touch up or cancel that ends
 * it. startDrag records the source, the item and where the finger holds the view, copies the view
 * into a bitmap and notifies the listeners. From then on onInterceptTouchEvent takes the touch
 * stream, and each move finds the topmost visible DropTarget under the finger and sends it enter,
 * over and exit calls. An up asks that target to accept and take the item and then reports the
 * outcome to the source; a cancel reports a failure. endDrag then clears the state, frees the
 * bitmap and notifies the listeners.
 */
package com.jalrira.windhome1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Root of the home screen. Once startDrag is called it takes over the touch stream, draws the
 * dragged view under the finger and hands the item to the DropTarget under it.
 */
public class DragLayer extends FrameLayout implements DragController {
	private static final String LOG_TAG = "DragLayer";
	/** The dragged image is drawn half transparent */
	private static final int DRAG_ALPHA = 0x80;

	/**
	 * Notified at the start and end of each drag; both loops iterate a copy, so a listener may add
	 * or remove listeners inside its callback without breaking the iteration.
	 */
	private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
	private final Paint mPaint = new Paint();
	/**
	 * Scratch buffer shared by every toLocal call, so each result must be read before the next
	 * conversion overwrites it.
	 */
	private final int[] mLocal = new int[2];
	private boolean mDragging = false;
	private DragSource mDragSource;
	private Object mDragInfo;
	private Bitmap mDragBitmap;
	private DropTarget mLastDropTarget;
	/**
	 * Last touch point in this layer's coordinates; it is also kept while no drag runs, so
	 * startDrag can use the point of the press that began the drag.
	 */
	private int mLastMotionX;
	private int mLastMotionY;
	/**
	 * Where inside the dragged view the finger holds it. It is subtracted from the touch point
	 * when the bitmap is drawn, so the view keeps the same spot under the finger, and it is passed
	 * to every DropTarget call.
	 */
	private int mTouchOffsetX;
	private int mTouchOffsetY;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAlpha(DRAG_ALPHA);
	}

	@Override
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		for(DragListener l : new ArrayList<DragListener>(mListeners)){
			l.onDragStart(v, source, dragInfo, dragAction);
		}
		mDragSource = source;
		mDragInfo = dragInfo;
		mLastDropTarget = null;
		// The recorded press point converted into the dragged view's coordinates: a press at (130,
		// 500) on a view whose top-left lies at (100, 460) gives an offset of (30, 40).
		toLocal(v, mLastMotionX, mLastMotionY, mLocal);
		mTouchOffsetX = mLocal[0];
		mTouchOffsetY = mLocal[1];
		// A view that is not laid out has a zero size, and Bitmap.createBitmap throws on zero
		// dimensions, so such a drag runs without an image.
		if(v.getWidth() > 0 && v.getHeight() > 0){
			mDragBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(mDragBitmap));
		}
		mDragging = true;
		invalidate();
	}

	@Override
	public void setDragListener(DragListener l) {
		mListeners.add(l);
	}

	@Override
	public void removeDragListener(DragListener l) {
		mListeners.remove(l);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mDragging){
			// The children get a cancel; this event and the rest of the stream are the drag's.
			onTouchEvent(ev);
			return true;
		}
		// Without a drag the events go on to the children; only the point is kept for a later
		// startDrag.
		mLastMotionX = (int) ev.getX();
		mLastMotionY = (int) ev.getY();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!mDragging){
			return false;
		}
		mLastMotionX = (int) ev.getX();
		mLastMotionY = (int) ev.getY();
		switch(ev.getAction()){
		case MotionEvent.ACTION_MOVE:
			dragOver();
			break;
		case MotionEvent.ACTION_UP:
			// drop must run before endDrag, because it still needs the source and the item that
			// endDrag clears.
			drop();
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			// The hovered target gets its exit first; the source then learns that nothing took the
			// item.
			exitLastTarget();
			mDragSource.onDropCompleted(null, false);
			endDrag();
			break;
		}
		invalidate();
		return true;
	}

	private void dragOver() {
		View target = findDropTarget(this, mLastMotionX, mLastMotionY);
		// Moving to another target or off all targets sends the previous one its exit before the
		// new one gets its enter, so each target sees enter and exit in pairs.
		if(target != (View) mLastDropTarget){
			exitLastTarget();
		}
		if(target == null){
			return;
		}
		DropTarget dropTarget = (DropTarget) target;
		toLocal(target, mLastMotionX, mLastMotionY, mLocal);
		if(dropTarget != mLastDropTarget){
			dropTarget.onDragEnter(mDragSource, mLocal[0], mLocal[1], mTouchOffsetX, mTouchOffsetY, mDragInfo);
			mLastDropTarget = dropTarget;
		}
		dropTarget.onDragOver(mDragSource, mLocal[0], mLocal[1], mTouchOffsetX, mTouchOffsetY, mDragInfo);
	}

	private void exitLastTarget() {
		if(mLastDropTarget != null){
			toLocal((View) mLastDropTarget, mLastMotionX, mLastMotionY, mLocal);
			mLastDropTarget.onDragExit(mDragSource, mLocal[0], mLocal[1], mTouchOffsetX, mTouchOffsetY, mDragInfo);
			mLastDropTarget = null;
		}
	}

	private void drop() {
		View target = findDropTarget(this, mLastMotionX, mLastMotionY);
		// The hovered target gets its exit even when the finger is still over it. The drop then
		// goes to the target found under the up point.
		exitLastTarget();
		boolean success = false;
		if(target != null){
			DropTarget dropTarget = (DropTarget) target;
			toLocal(target, mLastMotionX, mLastMotionY, mLocal);
			if(dropTarget.acceptDrop(mDragSource, mLocal[0], mLocal[1], mTouchOffsetX, mTouchOffsetY, mDragInfo)){
				success = dropTarget.onDrop(mDragSource, mLocal[0], mLocal[1], mTouchOffsetX, mTouchOffsetY, mDragInfo);
			}
		}
		// Reached on every up, with a null target and false when no target took the item, so the
		// source can decide what to do with it.
		mDragSource.onDropCompleted(target, success);
	}

	private void endDrag() {
		mDragging = false;
		mDragSource = null;
		mDragInfo = null;
		if(mDragBitmap != null){
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		for(DragListener l : new ArrayList<DragListener>(mListeners)){
			l.onDragEnd();
		}
	}

	/**
	 * The topmost visible DropTarget under (x, y), the point given in the group's coordinates.
	 */
	private View findDropTarget(ViewGroup group, int x, int y) {
		// Children are walked from last to first because later children are drawn on top. The
		// point is shifted into each child by adding the group's scroll and subtracting the
		// child's position: x 150 over a child at left 100 in an unscrolled group gives 50.
		for(int i = group.getChildCount() - 1; i >= 0; i--){
			View child = group.getChildAt(i);
			int cx = x + group.getScrollX() - child.getLeft();
			int cy = y + group.getScrollY() - child.getTop();
			if(child.getVisibility() != VISIBLE || cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()){
				continue;
			}
			// A DropTarget nested deeper wins over an enclosing one; a group that is itself a
			// DropTarget is returned only when none of its children is hit.
			if(child instanceof ViewGroup){
				View target = findDropTarget((ViewGroup) child, cx, cy);
				if(target != null){
					return target;
				}
			}
			if(child instanceof DropTarget){
				return child;
			}
		}
		return null;
	}

	/**
	 * (x, y) of this layer in the coordinates of v, one of its descendants.
	 */
	private void toLocal(View v, int x, int y, int[] local) {
		// Walks from v up to this layer, undoing at each level the shift that findDropTarget
		// applies on the way down, so both give a target the same coordinates.
		for(View p = v; p != this && p.getParent() instanceof View; p = (View) p.getParent()){
			View parent = (View) p.getParent();
			x += parent.getScrollX() - p.getLeft();
			y += parent.getScrollY() - p.getTop();
		}
		local[0] = x;
		local[1] = y;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the dragged image lies above them.
		if(mDragging && mDragBitmap != null){
			canvas.drawBitmap(mDragBitmap, mLastMotionX - mTouchOffsetX, mLastMotionY - mTouchOffsetY, mPaint);
		}
	}
}
