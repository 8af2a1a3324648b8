/*
 * Shows recent tasks as a horizontal row of icon buttons: a tap relaunches the task and a long
 * press shows its label in a toast. setLauncher must run first, on the thread that will own the
 * views, because it sets the launcher, icon size, check-mark bitmap and Handler that resetView
 * relies on. resetView shows a spinner dialog and collects tasks on a worker thread, building one
 * RunningAppView per usable task. It then posts to the Handler to place them in a LinearLayout
 * inside this scroll view. Running tasks get a check-mark overlay and can be ordered first.
 */
package com.jalrira.windhome1;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RunningTaskView extends HorizontalScrollView{
	private static final boolean DEBUG = false;
	private static final String LOG_TAG= "RunningTaskView";
	/**
	 * Icon edge in density-independent units, converted to pixels in setLauncher.
	 */
	private static final float ICONSIZE = 48;
	/**
	 * Upper bound on how many recent tasks are requested; home apps and unusable entries make the
	 * shown row shorter.
	 */
	private static final int MAX_APP_NUM = 20;
	
	private Launcher mLauncher;
	/**
	 * Static, so all instances share one bitmap, which is replaced each time any instance runs
	 * setLauncher.
	 */
	private static Bitmap mCheckIcon = null;
	private Rect mCheckIconSrc = new Rect();
	private Rect mCheckIconDst = new Rect();
	private int mIconSize;
	
	private ProgressDialog mProgress = null;
	/**
	 * Lets the anonymous Runnables reach this view, since inside them `this` means the Runnable.
	 */
	private RunningTaskView mThis = this;
	private ArrayList<RunningAppView> mAppViewList = null;
	private Handler mHandler;
	private Thread mTaskCollectThread = null;
	/**
	 * Set by a long press so that the click following it does not launch the app.
	 */
	private boolean mAfterOnLongClick = false;
	
	public RunningTaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public RunningTaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RunningTaskView(Context context) {
		super(context);
	}
	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
		DisplayMetrics disp = new DisplayMetrics();
		mLauncher.getWindowManager().getDefaultDisplay().getMetrics(disp);

		// Rounds to the nearest pixel: with scaledDensity 1.5, 48 × 1.5 + 0.5 = 72.5, which the
		// cast turns into 72.
		mIconSize = (int)(ICONSIZE * disp.scaledDensity + 0.5);
		
		mCheckIcon = BitmapFactory.decodeResource(mLauncher.getResources(),
				R.drawable.task_check);
		// The source is the whole check-mark bitmap and the destination is the icon square from
		// the view's origin, so draw scales the mark to the full button size.
		mCheckIconSrc.left = 0;
		mCheckIconSrc.top = 0;
		mCheckIconSrc.right = mCheckIcon.getWidth();
		mCheckIconSrc.bottom = mCheckIcon.getHeight();
		mCheckIconDst.left = 0;
		mCheckIconDst.top = 0;
		mCheckIconDst.right = mIconSize;
		mCheckIconDst.bottom = mIconSize;
		// The Handler binds to the calling thread's Looper, which is where the built row is later
		// attached.
		mHandler = new Handler();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Frees the bitmaps held by the last built row. A failure on one view is printed and the
		// loop goes on with the next.
		if(mAppViewList != null){
			for(RunningAppView v : mAppViewList){
				// An app shown with the default icon has no thumbnail of its own.
				if(v.mThumbnail != null) v.mThumbnail.recycle();
				try {
					BitmapDrawable toRecycle = (BitmapDrawable)v.getDrawable();
					if(toRecycle != null){
						Bitmap bmp = toRecycle.getBitmap();
						bmp.recycle();
					}
					v.setImageDrawable(null);
					v.setBackgroundDrawable(null);
					v.setImageBitmap(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void resetView() {
		// Waits for an earlier collection to finish so two workers do not build rows at the same
		// time. This blocks the calling thread until the earlier worker ends.
		if(mTaskCollectThread != null){
			if(mTaskCollectThread.isAlive() == true){
				try {
					mTaskCollectThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		removeAllViews();
		// Modal spinner that cannot be cancelled. The worker dismisses it when it finishes, even
		// when no task list came back.
		mProgress = new ProgressDialog(mLauncher);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.setMessage(mLauncher.getText(R.string.wait_a_minute));
		mProgress.show();

		mTaskCollectThread = new Thread(new Runnable() {

			@Override
			public void run() {
				//アプリ情報の収集
				ActivityManager am = (ActivityManager) mLauncher.getSystemService(
						Context.ACTIVITY_SERVICE);
				// RECENT_WITH_EXCLUDED also returns tasks that asked to be left out of the recents
				// list.
				List<ActivityManager.RecentTaskInfo> taskInfo = am.getRecentTasks(MAX_APP_NUM, ActivityManager.RECENT_WITH_EXCLUDED);
				if (taskInfo != null) {
					PackageManager pm = mLauncher.getPackageManager();
					
    				//ホームとして登録されているパッケージをリスト化する
	    			Intent intent = new Intent(Intent.ACTION_MAIN,null);
	    			intent.addCategory(Intent.CATEGORY_HOME);
	    			
	    			List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    			ArrayList<RunningAppView> appViewList = new ArrayList<RunningAppView>();
	    			boolean isHome;
	    			int counter = 0;
	    			for(ActivityManager.RecentTaskInfo task : taskInfo){
	    				//ホームとして登録されているアプリはスキップする
	    				isHome = false;
	    				try{
		    				for(ResolveInfo res : resInfo){
		    					// A task whose base intent or component is missing throws here and
		    					// is skipped by the catch below.
		    					if(task.baseIntent.getComponent().getPackageName().equals(res.activityInfo.applicationInfo.packageName)){
		    						isHome = true;
		    						break;
		    					}
		    				}
		    				if(isHome) continue;
	    				}catch(Exception e){
	    					e.printStackTrace();
	    					continue;
	    				}
	    				// The counter is passed before it is incremented, and only accepted icons
	    				// advance it, so kept icons are numbered 0, 1, 2... in recent-task order.
	    				RunningAppView icon = new RunningAppView (mLauncher,counter);
	    				if(icon.setAppInfo(task) == false) continue;
	    				++counter;
	    				icon.setOnClickListener(new View.OnClickListener() {
	    				    public void onClick(View v) {
	    				    	// onLongClick returns false, so the click listener still fires
	    				    	// after a long press; this flag swallows that click.
	    				    	if(mAfterOnLongClick == true){
	    				    		mAfterOnLongClick = false;
	    				    		return;
	    				    	}
	    				    	RunningAppView view = (RunningAppView)v;
	    				    	//アプリを起動
	    				    	view.launchApp();
	    				    }
	    				});
	    				icon.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								try{
									RunningAppView view = (RunningAppView)v;
									Toast.makeText(v.getContext(),view.getActivityName(),Toast.LENGTH_SHORT).show();
								}catch (Exception e){
									e.printStackTrace();
								}
								mAfterOnLongClick = true;
								return false;
							}
						});
	    				appViewList.add(icon);
	    			}
	    			if(appViewList != null && appViewList.size() > 0){
	    				boolean showRunningAppFirst = WindHomeSettingActivity.isShowRunningApps1st(mLauncher);
	    				if(showRunningAppFirst == true){
		    				// Running tasks go before stopped ones, and ties keep recent-task
		    				// order by counter. For example, A (stopped, 0), B (running, 1), C
		    				// (running, 2) sorts to B, C, A.
		    				Collections.sort(appViewList,new Comparator<RunningAppView>() {
		
								@Override
								public int compare(RunningAppView o1,RunningAppView o2) {
									int retval = 1;
									if((o1.mIsRunning == false) && (o2.mIsRunning == true)){
										retval = 1;
									} else if((o1.mIsRunning == true) && (o2.mIsRunning == false)){
										retval = -1;
									} else {
										if(o1.mCounter > o2.mCounter){
											retval = 1;
										} else if(o1.mCounter < o2.mCounter){
											retval = -1;
										} else {
											retval = 0;
										}
									}
									return retval;
								}
							});
	    				}
	    			}
	    			mAppViewList = appViewList;
	    			
	    			// Views are attached on the Handler's thread, not the worker. The new row
	    			// replaces whatever the scroll view held, and the view scrolls back to its
	    			// left end.
	    			mHandler.post(new Runnable() {
						@Override
						public void run() {
			    			LinearLayout l1 = new LinearLayout(mLauncher);
			    			for(RunningAppView icon : mAppViewList){
			    				try{
			    					l1.addView(icon, new FrameLayout.LayoutParams(mIconSize,mIconSize));
			    				}catch(IllegalStateException e) {
			    					e.printStackTrace();
			    			    }
			    			}
			    			mThis.removeAllViews();
			    			mThis.addView(l1);
			    			mThis.fullScroll(View.FOCUS_LEFT);
						}
	    			});
				}
    			dismissProgressDlg();	    			
			}
		});
		mTaskCollectThread.start();
	}
	
	public void dismissProgressDlg(){
		// The field is cleared before dismissing, so a repeated call finds null and does nothing.
		// A failing dismiss is printed.
		ProgressDialog progress = mProgress;
		if(progress != null){
			mProgress = null;
			try{
				progress.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * Button for one recent task, holding the intent that relaunches it, its label, its icon
	 * bitmap, its running state and its position counter.
	 */
	private class RunningAppView extends ImageButton{
		private Context mContext;
		private boolean mIsRunning = false;
		private Intent mIntent = null;
		private String mActivityName = null;
		private String mPackageName = null;
		private Bitmap mThumbnail = null;
		private ActivityInfo mActvInfo = null;
		private int mCounter;
		public RunningAppView(Context context, int counter) {
			super(context);
			mContext = context;
			mCounter = counter;
		}
		
		/**
		 * Returns false, so the caller drops this view, when the task has no base intent or when
		 * resolving the activity, label or icon throws, for example when resolveActivity finds
		 * nothing.
		 */
		boolean setAppInfo(ActivityManager.RecentTaskInfo task){
			if(task.baseIntent != null){
    			mIntent = new Intent(task.baseIntent);
    			if (task.origActivity != null) {
    				mIntent.setComponent(task.origActivity);
    			}
        		// Clears RESET_TASK_IF_NEEDED and adds NEW_TASK and LAUNCHED_FROM_HISTORY, so the
        		// launch brings the task back as it was rather than resetting it.
        		mIntent.setFlags((mIntent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    			try{
	    			setBackgroundResource(R.drawable.task_btn_color);
	    			PackageManager pm = mLauncher.getPackageManager();
	    			ResolveInfo rslvInfo = pm.resolveActivity(mIntent, 0);
	    			mActvInfo = rslvInfo.activityInfo;	
	    			mPackageName = mActvInfo.packageName;
	    			mActivityName = mActvInfo.loadLabel(pm).toString();
	    			setAdjustViewBounds(true);
	    			
	    			// Icon order of preference: the launcher's cache when enabled, then the
	    			// activity's own icon converted to a bitmap at mIconSize, then the system
	    			// default app icon.
	    			if(WindHomeSettingActivity.getUseIconCache(mLauncher) == true){
	    				mThumbnail = Launcher.loadAppIconCache(mLauncher,mPackageName,mActivityName);
	    			} else {
	    				mThumbnail = null;
	    			}
	    			if(mThumbnail == null){
	    				Drawable icon = mActvInfo.loadIcon(pm);
		    			if (icon != null) {
		    				mThumbnail = Utilities.Drawable2Bitmap(icon,mIconSize);
		    			}
	    			}
	    			if(mThumbnail != null){
		    			setImageBitmap(mThumbnail);
	    			} else {
	    				 setImageDrawable(mLauncher.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
	    			}
	    		}catch (Exception e){
	    			e.printStackTrace();
	    			return false;
	    		}
			} else {
    			return false;
    		}
			// A recent task that is not running reports id -1, so only live tasks get the check
			// mark.
			mIsRunning = task.id >= 0;
    		return true;
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if(mIsRunning == true){
				canvas.drawBitmap(mCheckIcon, mCheckIconSrc, mCheckIconDst, null);
			}
		}
	    protected boolean launchApp(){
	    	boolean result = false;
	    	// With no intent, nothing is tried and the failure toast is shown.
	    	if(mIntent != null){
	    		try{
	    			mLauncher.closeStartMenu();
	    			mLauncher.startActivity(mIntent);
	    			result = true;
	    		} catch (Exception e2){
	    			e2.printStackTrace();
	    			
	    			//ここまで来て起動できないならパッケージマネージャから取りなおしてみる

	    			try{
	        			PackageManager pm = mLauncher.getPackageManager();
	        			Intent intent = new Intent(Intent.ACTION_MAIN,null);
	        			intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        			List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
	        			Intent launchIntent = null;
	        			for (ResolveInfo info : appList){
	        				try{
			        			if(mPackageName.equals(info.activityInfo.applicationInfo.packageName) == true){
				    				launchIntent =new Intent(Intent.ACTION_MAIN);
				    	    		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				    	    		launchIntent.setComponent(new ComponentName(
				    	    				info.activityInfo.applicationInfo.packageName,
				    	    				info.activityInfo.name));
				    	    		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
									break;
			        			}
	        				}catch(Exception e3){
	        					e3.printStackTrace();
	        				}
	        			}
	        			if(launchIntent != null){
	        				mLauncher.startActivity(launchIntent);
	        				result = true;
	        			}
	    			}catch(Exception e4){
	    				e4.printStackTrace();
	    			}
	    		}
	    	}
	    	if(result == false){
	    		Toast.makeText(mLauncher, R.string.can_t_start_application, Toast.LENGTH_SHORT).show();
	    	}
	    	return result;
	    }	    
	
	    protected String getActivityName(){
	    	// Normally already set by setAppInfo; the label is loaded here only while it is still
	    	// null.
	    	if(mActivityName == null){
		    	PackageManager pm = mLauncher.getPackageManager();
		    	mActivityName =  mActvInfo.loadLabel(pm).toString();
	    	}
	    	return mActivityName;
	    }
	}
}
