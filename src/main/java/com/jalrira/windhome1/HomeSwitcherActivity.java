/*
 * Lists every activity that answers the HOME intent, flags the one in the package the system would
 * resolve to, and lets the user launch any of them or deal with the current default. Each resume
 * starts a GetAppInfoAsyncTask. Its onPreExecute empties the adapter and the default panel and
 * shows a progress dialog, its doInBackground builds AppInfo rows off the UI thread, and its
 * onPostExecute fills the list and the panel. mLoadTask marks the newest load so a stale one is
 * ignored. The clear button either clears the preferred package and reloads, when
 * SET_PREFERRED_APPLICATIONS is granted, or opens the Settings details screen for that package.
 */
package com.jalrira.windhome1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeSwitcherActivity extends Activity {
    private final String LOG_TAG = "HomeSwitcherActivity";
    private PackageManager mPm = null;
    /**
     * Set by onPostExecute from a flagged row and read by the clear button; null from the start of
     * each load until a flagged row is found.
     */
    private String mDefaultPackage = null;
    private String mDefaultName = null;
    private Drawable mDefaultIcon = null;
    
    private TextView mTextViewDefault = null;
    private ImageView mImageViewDefault = null;
    private Button mButtonClearDefault = null;
    private ProgressDialog mProgDlg = null;
    /**
     * Newest load, set in its onPreExecute; an older task finishing later sees a different value
     * and leaves the list and dialog alone.
     */
    private AsyncTask mLoadTask = null;
    private ListView mAppListView = null;
    
    /**
     * Intent of the last tapped row, kept in a field so the confirm dialog's button can start it
     * after the click handler has returned.
     */
    private Intent mStartHomeIntent = null;
	/**
	 * Settings component names for the app details screen: the Froyo class takes the package in a
	 * "pkg" extra, the Gingerbread class takes it in a package: URI.
	 */
	private static final String INSTALLEDAPPDETAILS_CLASSNAME_GINGERBREAD = "com.android.settings.applications.InstalledAppDetails";
	private static final String INSTALLEDAPPDETAILS_CLASSNAME_FROYO = "com.android.settings.InstalledAppDetails";
	private static final String INSTALLEDAPPDETAILS_PACKAGENAME = "com.android.settings";
    
    /**
     * アプリの情報格納用クラス
     * AppInfoのリストがAdapterとなる
     *
     */
    private class AppInfo{
    	private boolean mIsDefault = false;
    	private String mAppName = null;
    	private String mPackageName = null;
    	private Drawable mIcon = null;
    	private Context mContext = null;
    	private Intent mIntent = null;
    	
    	/**
    	 * Each lookup has its own try block, so a failure nulls only that field and the getters
    	 * below fall back to placeholder text or the app's own icon.
    	 */
    	AppInfo(Context context, ResolveInfo ri, ActivityInfo defActivityInfo){
    		mContext = context;
    		PackageManager pm = context.getPackageManager();
    		
    		try{
    			mAppName = ri.loadLabel(pm).toString();
    		} catch(Exception e){
    			e.printStackTrace();
    			mAppName = null;
    		} 

    		try{
    			mPackageName = ri.activityInfo.packageName;
    			try {
    				mIcon = pm.getApplicationIcon(mPackageName);
    				mIcon = Utilities.createIconThumbnail(mIcon, mContext);
    				
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					mIcon = null;
				}
    		} catch(Exception e){
    			e.printStackTrace();
    			mPackageName = null;
    			mIcon = null;
    		}

    		// Matching is by package only, so every home activity in the resolved package is
    		// flagged; if the resolved component is in none of the listed packages, no row is
    		// flagged.
    		if(defActivityInfo != null && ri.activityInfo.packageName.equals(defActivityInfo.packageName) ) {
    			mIsDefault = true;
    		} else {
    			mIsDefault = false;
    		}
    		
    		try{
            	// An explicit component makes the intent start this home activity directly rather
            	// than through a chooser; if building it throws, mIntent stays null and a tap on
            	// the row only shows a toast.
            	ComponentName componentName = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
            	mIntent = new Intent(Intent.ACTION_MAIN);
            	mIntent.addCategory(Intent.CATEGORY_HOME);
            	mIntent.setComponent(componentName);	        				
            	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
            } catch(Exception e){
            	e.printStackTrace();
            	mIntent = null;
            }

    	}
    	
    	public boolean isDefault(){
    		return mIsDefault;
    	}
    	public String getAppName(){
    		return (mAppName == null) ? "NoName" : mAppName;
    	}
    	public String getPackageName(){
    		return (mPackageName == null) ? "No Package Name" : mPackageName;
    	}
    	public Drawable getIcon(){
    		return (mIcon == null) ? mContext.getResources().getDrawable(R.drawable.icon) : mIcon;
    	}
    	public Intent getIntent(){
    		return mIntent;
    	}
    }
    
    /**
     * AppInfoクラスをListViewのアイテムにするためのアダプタークラス
     * 
     *
     */
    private class AppInfoAdapter extends ArrayAdapter<AppInfo>{
    	private final static String LOG_TAG = "AppInfoAdapter";
    	private LayoutInflater mLayoutInflater = null;
    	private Context mContext;

		public AppInfoAdapter(Context context, int textViewResourceId){
			super(context, textViewResourceId);
			mLayoutInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
		}
				
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppInfo appInfo = getItem(position);
			View view;
    		TextView tvAppName;
    		TextView tvPackageName;    		
    		ImageView ivIsDefault;
    		ImageView ivAppIcon;
            
            // Rows are recycled, so every view in the row, including the check's visibility, is
            // rewritten for the new item.
            if(convertView != null)
            	view = convertView;
            else
            	view = mLayoutInflater.inflate(R.layout.app_list_view, null);
            tvAppName = (TextView)view.findViewById(R.id.textAppName);
            tvPackageName = (TextView)view.findViewById(R.id.textPackageName);
            ivIsDefault = (ImageView)view.findViewById(R.id.image_default_app_check);
            ivAppIcon = (ImageView)view.findViewById(R.id.image_home_icon);
        	tvAppName.setText(appInfo.getAppName());
        	tvPackageName.setText(appInfo.getPackageName());
        	ivAppIcon.setImageDrawable(appInfo.getIcon());
            if(appInfo.isDefault()){
            	ivIsDefault.setVisibility(View.VISIBLE);
            } else {
            	// INVISIBLE rather than GONE keeps the check's space, so the text and icons of
            	// flagged and unflagged rows line up.
            	ivIsDefault.setVisibility(View.INVISIBLE);
            }
            
            return view;
		}
    }
    
    /**
     * Raw AsyncTask, so doInBackground takes and returns Object and the result is unused; all
     * output goes through mAppList.
     */
    private class GetAppInfoAsyncTask extends AsyncTask{
    	private Context mContext = null;
    	private ArrayList<AppInfo> mAppList = null;
    	
    	GetAppInfoAsyncTask(Context context){
    		mContext = context;
    	}
    	
    	/**
    	 * 別スレッドで起動するプロセス
    	 * mAppListにアプリ情報を取り込む
    	 */
		@Override
		protected Object doInBackground(Object... params) {
	    	Intent intent = new Intent();
	    	intent.setAction(Intent.ACTION_MAIN);
	    	intent.addCategory(Intent.CATEGORY_HOME);
	   		// queryIntentActivities gives every home activity, while resolveActivity gives the
	   		// single one the system would start, used only to flag the default.
	   		List<ResolveInfo> appInfoList = mPm.queryIntentActivities(intent, 0);
	   		ResolveInfo ri;
	   		AppInfo appInfo;
	   		ResolveInfo resolveInfo = mPm.resolveActivity(intent,0);
	   		Iterator it = appInfoList.iterator();
	   		while(it.hasNext()){
	   			ri = (ResolveInfo)it.next();
	   			// Entries without a package name are skipped and never reach the list.
	   			if(ri.activityInfo.packageName != null){
	   				appInfo = new AppInfo(HomeSwitcherActivity.this, ri, resolveInfo.activityInfo);
	   				mAppList.add(appInfo);
	   			}
	   		}
	   		
			return null;
		}
		
		@Override
    	protected void onPostExecute(Object result) {
    		super.onPostExecute(result);
    		// A task that a later load has replaced leaves the list and the dialog to that load.
    		if(mLoadTask != this) return;
    		AppInfoAdapter adapter = (AppInfoAdapter)mAppListView.getAdapter();
    		Iterator<AppInfo> it = mAppList.iterator();

    		// If several rows are flagged, the last one's name and icon end up in the default
    		// panel.
    		while(it.hasNext()){
        		AppInfo info = it.next();
        		adapter.add(info);
        		if(info.isDefault()){
        			mDefaultPackage = info.getPackageName();
        			mDefaultName = info.getAppName();
        			mDefaultIcon = info.getIcon();
        			
        			mTextViewDefault.setText(mDefaultName);
        			mImageViewDefault.setImageDrawable(mDefaultIcon);
        			mButtonClearDefault.setEnabled(true);
        		}
    		}
     	   	if(mProgDlg != null){
    			mProgDlg.dismiss();
    			mProgDlg = null;			
    		}
		}

		@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Runs on the UI thread before doInBackground, so mAppList exists before the worker
    		// fills it, and this task becomes the one onPostExecute accepts.
    		mLoadTask = this;
   		 	AppInfoAdapter adapter = (AppInfoAdapter)mAppListView.getAdapter();
   		 	adapter.clear();
   		 	mAppList = new ArrayList<AppInfo>();
   		 	clearDefaultAppInfo();
            
			mProgDlg = new ProgressDialog(HomeSwitcherActivity.this);
			mProgDlg.setTitle(R.string.prog_load_app_title);
			mProgDlg.setMessage(getString(R.string.prog_load_app_message));
			//プログレスバーは表示しない
			mProgDlg.setIndeterminate(false);
			mProgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgDlg.show();
    	}
    	
    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    		mProgDlg.dismiss();
    		mProgDlg = null;
    	}
    };

    /**
     * デフォルトのアプリ情報をクリアする
     * 
     */
    private void clearDefaultAppInfo(){
    	mDefaultPackage = null;
    	mDefaultName = null;
    	mDefaultIcon = null;
    	mTextViewDefault.setText(R.string.no_default_app_name);
    	mImageViewDefault.setImageDrawable(null);
    	mButtonClearDefault.setEnabled(false);    	 
    }

    
    /**
     * パーミッションがあるかチェックする
     * android.permission.SET_PREFERRED_APPLICATIONSがあれば
     * clearPackagePreferredActivitiesが使えることが判明
     * 
     * @return
     */
    private boolean checkPermission(){
    	// Returns true only when SET_PREFERRED_APPLICATIONS is granted; onCreate picks the button
    	// label from it and each click picks its action from it again.
    	int check = getApplicationContext().checkCallingOrSelfPermission(android.Manifest.permission.SET_PREFERRED_APPLICATIONS);
    	if(check == PackageManager.PERMISSION_GRANTED){
    		return true;
    	}
    	return false;
    }
    
	/**
	 * InstalledAppDetails Activity
	 * 
	 */
	private void startApplicationDetails(String packageName) throws ActivityNotFoundException{
		// API level 8 and below tries the older Settings class first, later levels the newer one;
		// each falls back to the other, and if both fail the second ActivityNotFoundException goes
		// to the caller.
		if(Build.VERSION.SDK_INT  <= 8) {
			try{
				startApplicationDetailsForFroyo(packageName);
			} catch(ActivityNotFoundException  e){
				startApplicationDetailsForGingerbread(packageName);
			}
		} else {
			try{
				startApplicationDetailsForGingerbread(packageName);	
			} catch(ActivityNotFoundException  e){
				startApplicationDetailsForFroyo(packageName);
			}				
		}			
	}
	private void startApplicationDetailsForFroyo(String packageName) throws ActivityNotFoundException{
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(INSTALLEDAPPDETAILS_PACKAGENAME, INSTALLEDAPPDETAILS_CLASSNAME_FROYO);
		intent.putExtra("pkg", packageName);
		startActivity(intent);
	}

	private void startApplicationDetailsForGingerbread(String packageName) throws ActivityNotFoundException{
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("package", packageName, null));
		intent.setClassName(INSTALLEDAPPDETAILS_PACKAGENAME, INSTALLEDAPPDETAILS_CLASSNAME_GINGERBREAD);				    			
		startActivity(intent);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        
        mTextViewDefault = (TextView)findViewById(R.id.textDefaultName);
        mImageViewDefault = (ImageView)findViewById(R.id.imageDefaultIcon);
        mButtonClearDefault = (Button)findViewById(R.id.buttonClearDeaault);
        TextView tv = (TextView)findViewById(R.id.textHintView);
        
        // The same button clears the default when the permission is held, and otherwise opens the
        // settings screen, so its label and hint follow that choice.
        if(checkPermission()){
            mButtonClearDefault.setText(R.string.clear_default_button);
	        tv.setText(R.string.def_app_clear_hint);
        } else {
        	mButtonClearDefault.setText(R.string.setting_default_button);
	        tv.setText(R.string.def_app_clear_hint_froyo);
        }
        
        // Stays disabled until a load flags a default, since mDefaultPackage is null until then.
        mButtonClearDefault.setEnabled(false);
        mButtonClearDefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!checkPermission()){
					try{
						startApplicationDetails(mDefaultPackage);
					} catch(ActivityNotFoundException e){
						e.printStackTrace();
						Toast.makeText(v.getContext(), R.string.not_work_on_this_machine, Toast.LENGTH_SHORT).show();
					}
				} else {
					// After the preference is cleared the list is reloaded, which resets the panel
					// and flags whatever resolveActivity now returns.
					mPm.clearPackagePreferredActivities(mDefaultPackage);
					new GetAppInfoAsyncTask(HomeSwitcherActivity.this).execute();
				}
			}
		});
        
        // Must be set before onResume starts the first load, because doInBackground queries
        // through it.
        mPm = this.getPackageManager();
        
        mAppListView = (ListView)findViewById(R.id.homeAppList);
        mAppListView.setAdapter(new AppInfoAdapter(this, R.layout.app_list_view));
        mAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView v = (ListView)parent;
				Context c = v.getContext();
				AppInfo app = (AppInfo)v.getAdapter().getItem(position);
				mStartHomeIntent = app.getIntent();
				
				if(mStartHomeIntent == null){
					Toast.makeText(c, R.string.can_t_launch_home_app,Toast.LENGTH_SHORT ).show();
				} else {		        	
		        	// The current default starts at once; any other home app asks for confirmation
		        	// first.
		        	if(app.isDefault()){
		        		startActivity(mStartHomeIntent);		    
		        	} else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setTitle(app.getAppName());
						builder.setMessage(R.string.ask_launch_home_app);
						builder.setIcon(app.getIcon());
						builder.setCancelable(true);
						builder.setPositiveButton(c.getString(android.R.string.yes), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										startActivity(mStartHomeIntent);
									}
								});
						builder.setNegativeButton(c.getString(android.R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						final AlertDialog dlg = builder.create();
						// Keeps the soft keyboard hidden while the dialog shows.
						dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						dlg.show();
					}
				}
			}        	
        });
        
        // Puts the panel in its no-default state before the first load fills it.
        clearDefaultAppInfo();
    }

    @Override
    protected void onResume() {
    	// Each resume starts a fresh load, so a default changed in Settings while away shows on
    	// return.
    	super.onResume();
    	//ここでプログレスバーを起動
    	new GetAppInfoAsyncTask(this).execute();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();

		// Only hides the dialog; the field is left set, and the running load's onPostExecute
		// dismisses it again and clears it.
		if(mProgDlg != null && mProgDlg.isShowing()){
			mProgDlg.dismiss();
		}  		
    }
    
}
