/*
 * A LinearLayout that sets itself to GONE a given number of milliseconds after being made visible,
 * optionally playing fade-in and fade-out animations when visibility changes. Calling
 * setVisibility(VISIBLE) with a non-negative delay schedules a TimerTask on the caller's Timer,
 * and that task posts the hide through the caller's Handler, so setHandlerAndTimer needs to be
 * called first. Each show cancels the previous task, so showing the view again restarts the
 * countdown.
 */
package com.jalrira.windhome1;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 指定時間後自動的にGONEにするLayout
 *
 */
public class AutoInvisibleLinearLayout extends LinearLayout {
    /**
     * Any negative delay, such as this value, turns off auto-hiding because setVisibility checks
     * mDelayTime < 0.
     */
    public static final  long DISAPPEAR_TIME = -1; //自動的に消えない
    private static final String LOG_TAG = AutoInvisibleLinearLayout.class.getSimpleName();
    private Handler mHandler;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * 3000 ms applies until setDelayTime or setHandlerAndTimer replaces it.
     */
    private long mDelayTime = 3000;
    private Animation mAnimFadein;
    private Animation mAnimFadeout;
    private LinearLayout mLinearLayout;

	public AutoInvisibleLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
        init();
	}

    public AutoInvisibleLinearLayout(Context context){
        super(context);
        init();
    }

    private void init(){
        mHandler = null;
        mTimer = null;
        mTask = null;
        mAnimFadein = null;
        mAnimFadeout = null;
        // The anonymous Runnable in autoInvisible uses this reference to reach the layout.
        mLinearLayout = this;
    }

    /**
     * 見えなくなるまでの時間をを設定する
     * @param delayTime 見えなくなるまでの時間(ミリ秒)
     */
    public void setDelayTime(long delayTime){
        mDelayTime = delayTime;
        //表示中なら新しい時間でタイマーを設定し直す
        setVisibility(getVisibility());
    }

    /**
     * Handler,Timerおよび見えなくなるまでの時間を設定する
     * @param handler　呼び出し元のHandler
     * @param timer　呼び出し元のTimer
     * @param delayTime　見えなくなるまでの時間(ミリ秒)
     */
    public void setHandlerAndTimer(Handler handler, Timer timer, long delayTime){
        mHandler = handler;
        mTimer = timer;
        // Unlike setDelayTime, this only stores the values and does not reschedule a pending hide.
        mDelayTime = delayTime;
    }

    /**
     * Visibleにするときのフェードインアニメーションを設定する
     * @param amin アニメーション
     */
    public void setFadeinAnimation(Animation amin){
        mAnimFadein = amin;
    }

    /**
     * VisibilityをVISIBLE以外に変えるときのアニメーションをセットする
     * @param amin アニメーション
     */
    public void setFadeoutAnimation(Animation amin){
        mAnimFadeout = amin;
    }

    @Override
    public void setVisibility(int visibility){
        if(visibility == View.VISIBLE){
            if(mAnimFadein != null){
                // Fade-in plays only on a change from hidden to visible, so repeated VISIBLE calls
                // do not restart it.
                boolean isFadein =
                    (getVisibility() == View.INVISIBLE ||
                     getVisibility() == View.GONE);
                if(isFadein){
                    mLinearLayout.startAnimation(mAnimFadein);
                }
            }
        }else{
            if(mAnimFadeout != null) {
                if(getVisibility() == View.VISIBLE){
                    mLinearLayout.startAnimation(mAnimFadeout);
                }
            }
        }
        super.setVisibility(visibility);
        // Only showing the view schedules or cancels a task, and hiding it leaves any pending task
        // in place.
        if(visibility == View.VISIBLE){
            if(mDelayTime < 0){
                //delay時間がマイナスの時は自動的に消さない
                stopAutoInvisible();
            }else{
                autoInvisible();
            }
        }
    }

    /**
     * デレイ時間経過後にGONEにするように設置
     */
    public void autoInvisible(){
    	// Cancelling first keeps at most one pending hide task per view.
    	stopAutoInvisible();
    	mTask = new TimerTask() {
            @Override
            public void run() {
    		    // The TimerTask runs on the Timer's background thread, so the GONE change is
    		    // posted to the thread that owns mHandler.
    		    mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLinearLayout.setVisibility(View.GONE);
                    }
				});
			}
    	};
    	try{
    		// Timer.schedule throws IllegalStateException if the Timer was cancelled; this is
    		// printed and the view then stays visible.
    		mTimer.schedule(mTask, mDelayTime);
    	}catch(IllegalStateException e){
    		e.printStackTrace();
    	}
    }

    /**
     * GONEにする設定を解除
     */
    public void stopAutoInvisible(){
        if(mTask != null){
            mTask.cancel();
            mTask = null;
        }
        try{
            // purge drops cancelled tasks from the Timer's queue; any exception, including the one
            // thrown when no Timer was set, is printed and ignored.
            mTimer.purge();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
