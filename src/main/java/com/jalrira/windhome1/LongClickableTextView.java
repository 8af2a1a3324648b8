/*
 * Text view that runs its own long-click timing. The down point and time are recorded, and the
 * long click can only fire on an ACTION_MOVE at least LONG_TOUCH_TIME (200 ms) after the down
 * while the finger is still inside the touch slop. Firing shows a toast, calls performLongClick
 * and consumes that event. A press held perfectly still sends no move and never fires. Moving past
 * the slop first aborts until the next down. All other events go on to TextView.
 */
package com.jalrira.windhome1;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 特にandroidに用意されていない長押しで起動されるTextView
 * 通常長押しはEditTextを選択してしまう
 */
public class LongClickableTextView extends TextView {
	private final static String LOG_TAG = "LongClickableTextView";
	private final static ViewConfiguration viewConfig = new ViewConfiguration();

	private Context mContext;
	private final static boolean DEBUG = false;
	private final static int LONG_TAP_ABORT = 1;
	private final static int LONG_TAP_DONE = 2;
	private final static int LONG_TAP_START = 0;
	/**
	 * LONG_TAP_START after a down, ABORT once the finger strays, DONE after firing; only START can
	 * fire, so each press gives at most one long click.
	 */
	private int mLongTapState;
	
	private int startX;
	private int startY;
	
	private final static int LONG_TOUCH_TIME = 200;
	
	public LongClickableTextView(Context context) {
		super(context);
		mContext = context;
	}
	
	public LongClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LongClickableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	

    /**
     * True when both offsets are below the slop: start (10,10), now (13,25), slop 16 gives dx 3,
     * dy 15, so true; dy 16 would be false.
     */
    private boolean checkTouchTravel(int x, int y){
    	int tx = x - startX;
    	int ty = y - startY;
    	
    	if(tx < 0) tx = -tx;
    	if(ty < 0) ty = -ty;
    	
    	int div = viewConfig.getScaledTouchSlop();
    	
    	if(DEBUG){
	    	if(tx >= div){
	    		Log.i(LOG_TAG, "tx:" + tx + " div:" + div);
	    	}
	    	if(ty >= div){
	    		Log.i(LOG_TAG, "ty:" + ty + " div:" + div);
	    	}    		
    	}
    	
    	if(tx < div && ty < div) return true;
    	return false;
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue = true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = x;
			startY = y;
			mLongTapState = LONG_TAP_START;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			if(mLongTapState == LONG_TAP_START){
				// Once the finger has been down LONG_TOUCH_TIME ms, the first ACTION_MOVE within
				// the slop fires the long click.
				if(event.getEventTime() - event.getDownTime() >= LONG_TOUCH_TIME){
					if(!checkTouchTravel(x, y)){
						if(DEBUG) Log.i(LOG_TAG, "abort long Tap in LONG_TAP_START");
						mLongTapState = LONG_TAP_ABORT;
						break;
					}
					if(DEBUG) Log.i(LOG_TAG, "LongDown event in LONG_TAP_START");
					Toast.makeText(mContext, "ok", Toast.LENGTH_SHORT).show();
					performLongClick();
					mLongTapState = LONG_TAP_DONE;
					// Returns before super.onTouchEvent, so TextView never sees the event that
					// fired the long click.
					return retValue;
				} else if(!checkTouchTravel(x, y)){
					mLongTapState = LONG_TAP_ABORT;
				}
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		
		retValue = super.onTouchEvent(event);
		return retValue;
	}

}
