/*
 * A ListView that shows one level of a nested start menu. It keeps that level's items in a private
 * app file and acts as both drag source and drop target. Opening a folder creates or reuses
 * another StartMenuListView, adds it to the launcher's root layout, and places it at the rectangle
 * its parent returns from getChildPos; closing and visibility changes pass down the mChildMenuView
 * chain. During a drag, onDragOver splits each row into an upper quarter, a middle, and a lower
 * quarter: the edges set an insertion index, and holding over a folder's middle opens it. onDrop
 * inserts the item, then the source list's onDropCompleted removes the original and saves.
 * mLauncher and mScaledDensity are static and shared by every instance, so setLauncher must run
 * before any loading, saving or deleting.
 */
package com.jalrira.windhome1;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

/** リストビューを操作してメニュー表示、メニューへのD&Dを受け付ける、Menu listview class via D&D */ 
public class StartMenuListView extends ListView implements DropTarget, DragSource, DragScroller, DragController.DragListener , AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, StartMenuParentInfo{

    /** 挿入位置判定のエラー、Error in insert mark position check */    
    public static final int INSERT_MARK_ERROR = -1;
    /** 挿入位置判定で上1/4の場合に使用、Upper side 1/4 in insert mark position check */
    public static final int INSERT_MARK_UPPER = 0;
    /** 挿入位置判定でど真ん中の場合に使用、Middle in insert mark position check */
    public static final int INSERT_MARK_MIDDLE = 1;
    /** 挿入位置判定で下1/4の場合に使用、Bottom side 1/4 in insert mark position check */
    public static final int INSERT_MARK_LOWER = 2;

    /** アニメーション時間、Animation time */    
    public static final int ANIMATION_TIME = 200;
    /** ルートファイル名（フォルダとして表示される）、Root file name */    
    public static final String ROOT_FILE_NAME = "start.dat";
    
    /** 一番上、一番下以外の1に割り当てられている領域に対して、上下端から何分割するか、Number of vertical split */
    public static final int SEPARATOR_DIV = 4;

	//メニューの幅(dip)
    //Menu width in dip
	private static final int WIDTH = 160;

	/**
	 * The two shorter constructors chain into this one; mContext is kept for toasts, settings
	 * colours and loading child menus.
	 */
	public StartMenuListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
        mContext = context;
	}
	
	/** 表示・非表示を切り替えます（サブメニューが開いているときはそのメニューにも設定される），
	 * 	Change visibility (including open child menu) */
    @Override
    public void setVisibility(int visibility){
        // Only the open child is told; its own override passes the value on to its child, so the
        // whole open chain shows or hides together.
        if(isChildMenuOpen() != false)  mChildMenuView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

	private boolean isChildMenuOpen(){
		// Both tests are needed because closeChildMenu keeps mChildMenuView after removing it from
		// the layout, so reOpenChildMenu can show that view again.
		return (mChildMenuView != null && mIsChildMenuOpen != false);
	}
	
	public StartMenuListView(Context context) {
		this(context, null);
	}
	
	public StartMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void onDragEnd() {
		// Resetting the warned-about id lets the next rejected drag show its toast again.
		mDropCheckID = NO_DRAG_INDEX;
	}

	@Override
	public void onDragStart(View v, DragSource source, Object info, int dragAction) {
		// Same reset at the start of a drag, so a refusal in this drag is always reported once.
		mDropCheckID = NO_DRAG_INDEX;
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		if(DEBUG)Log.i(LOG_TAG, "acceptDrop:" + x + ":" + y + ":" + source.toString() + 
				"ItemType" + ((ItemInfo) dragInfo).itemType);
		
		final ItemInfo item = (ItemInfo)dragInfo;
		// A null error string means the item is acceptable.
		String errStr = StartMenuMisc.checkAcceptableItem(item, mContext);	
		if(errStr == null)return true;
		
		// acceptDrop can be called repeatedly for the same item, so the toast is shown only once
		// per item id; mDropCheckID remembers the last id already warned about.
		if(item.id != mDropCheckID){
			Toast.makeText(mContext, errStr, Toast.LENGTH_SHORT).show();
			mDropCheckID = item.id;
			
		}
		return false;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, Object dragInfo, Rect recycle) {
		if(DEBUG)Log.i(LOG_TAG, "estimateDropLocation:" + x + ":" + y + ":" + source.toString());
		// No estimated drop rectangle is offered by this target.
		return null;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		if(DEBUG)Log.i(LOG_TAG, "onDragEnter:" + x + ":" + y + ":" + source.toString());		
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, Object dragInfo) {
		if(DEBUG)Log.i(LOG_TAG, "onDragExit:" + x + ":" + y + ":" + source.toString());
		if(DEBUG && mAdapter == null)Log.w(LOG_TAG, "onDragExit:adapter == null");		
		// Leaving the list clears any insert or drop mark so nothing stays highlighted.
		mAdapter.resetInsertDropPosition();
		// The next middle-zone hover, in this drag or a later one, starts its open delay afresh.
		mMarkMiddleIndex = NO_INSERT_POS;
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,int yOffset, Object dragInfo) {
		int index;
		if(DEBUG)Log.i(LOG_TAG, "onDragOver:" + x + ":" + y + ":" + source.toString());
		
		// pointToPosition returns an adapter position, but getChildAt indexes only the visible
		// rows, hence the subtraction of getFirstVisiblePosition.
		index  = pointToPosition(x, y);
		if(INVALID_POSITION == index){
			if(DEBUG)Log.i(LOG_TAG, "onDragOver:item is invalid");
			return;
		}
		View v = getChildAt(index - getFirstVisiblePosition());
		if(v == null){
			if(DEBUG)Log.i(LOG_TAG, "onDragOver:no childView exist");			
			return;
		}
		
		// The hovered row is classified by its quarters; see checkInsertMarkPos for a worked
		// example.
		int barPos = checkInsertMarkPos(v.getTop(), v.getBottom(), v.getHeight(), y);

		if(DEBUG && mAdapter == null)Log.w(LOG_TAG, "dragOver:adapter == null");
		if(DEBUG)Log.i(LOG_TAG,"barPos = " + barPos);
		// The insertion index starts as the hovered row: the upper quarter inserts before it, and
		// the lower quarter inserts after it (row 3 gives 4).
		mInsertPos = index;
		switch(barPos){
    	// Hovering over an edge closes any open child and restarts the middle-hover wait.
    	case INSERT_MARK_UPPER:
        	closeChildMenu();
        	mMarkMiddleIndex = NO_INSERT_POS;
    		break;    		
    	case INSERT_MARK_LOWER:
    		mMarkMiddleIndex = NO_INSERT_POS;
    		closeChildMenu();
    		++mInsertPos;
    		break;    		
    	case INSERT_MARK_MIDDLE:{
    		// Hovering over the middle of the row being dragged from this same list neither opens
    		// anything nor starts the timer.
    		if((source.equals(this) != false && (index == mDraggingItemIndex))){
         		//自分にドラッグして自分に戻ってきたとき
    			mMarkMiddleIndex = NO_INSERT_POS;    			
    		}
    		else{
                	long currentTimemillis = System.currentTimeMillis();
            	// The first middle hover records the row and the time. NO_FOCUS_INDEX and
            	// NO_INSERT_POS are both -1, so the resets elsewhere make this test true.
            	if(mMarkMiddleIndex == NO_FOCUS_INDEX){
            		mMarkMiddleIndex = index;
            		mMarkMiddlemillis = currentTimemillis;
            	}
            	else{
            		long diff = currentTimemillis - mMarkMiddlemillis;
            		// Once the hover has lasted more than MENU_OPEN_DELAY_TIME (500 ms), each
            		// further dragOver tries to open the folder.
            		if(diff > MENU_OPEN_DELAY_TIME){
                    	// Only a StartMenuListView source is passed on, so openChildMenu can reuse
                    	// it if it is this folder's own menu.
                    	if(source.getClass() != StartMenuListView.class){
                        	openChildMenu(index, null);
                    	}
                    	else{
                    		if(DEBUG)Log.i(LOG_TAG, "onDragOver");
                        	StartMenuListView src = (StartMenuListView)source;
                        	openChildMenu(index, src);
                    	}
            		}
            	}
    	    }
        	// mInsertPos still equals the hovered index here, because only the lower case
        	// increments it, so ii is the hovered item.
        	ItemInfo ii = mAdapter.getItem(mInsertPos);
	    	// Only a folder with an active middle hover gets a drop mark; any other case clears
	    	// the marks.
	    	if(NO_FOCUS_INDEX != mMarkMiddleIndex &&
	    			ii != null &&
	    			ii instanceof FolderInfo != false){
	    		//自分にドラッグして自分に戻ってきたとき以外
    			mAdapter.setDropPosition(mMarkMiddleIndex);
	    	}
	    	else{
    			mAdapter.resetInsertDropPosition();
	    	}
	    	// Resetting mInsertPos tells onDrop that this is a drop into a folder rather than an
	    	// insertion between rows.
	    	mInsertPos = NO_INSERT_POS;
    	}		    		
    	// Middle hovers return early so setInsertPosition is not called.
    	return;
    	default:
    		// Any other classification resets the timer and leaves the marks as they are.
    		mMarkMiddleIndex = NO_INSERT_POS;
    		return;
		}
    	// Only the upper and lower cases reach this line, with the index already adjusted.
    	mAdapter.setInsertPosition(mInsertPos);		
	}
	
	//並び替えのときは真ん中のチェックは不要 Don't need middle pos check in re-ange, barPos = 0, 1, 2  
	public void insertItem(DragSource source, ItemInfo itemToInsert, int insertPos){
        // resizeMenu follows because the menu's height is derived from its item count.
        mAdapter.insert(itemToInsert, insertPos);
        resizeMenu();
    	// Inserting at or above the dragged row in the same list pushes the original down one. For
    	// example, if row 2 is dragged and an item is inserted at 0, the original is now row 3, so
    	// onDropCompleted removes the correct row.
    	if(source.getClass() != StartMenuListView.class){
    		//別のメニューからのドラッグ Drag from other menu
        	if(DEBUG)Log.i(LOG_TAG, "insertItem:source isn't startmenu");
    	}
    	else if(source.equals(this) != false){
    		//同じメニューからのドラッグ Same menu
    		if(insertPos <= mDraggingItemIndex)mDraggingItemIndex++;    		
    	}
	}
	
	@Override
	public boolean onDrop(DragSource source, int x, int y, int xOffset,	int yOffset, Object dragInfo) {
		if(DEBUG)Log.i(LOG_TAG, "onDrop:" + x + ":" + y + ":" + source.toString());   	
		
		// Drops that are off any row are refused.
		int toIndex = pointToPosition(x, y);
		if((toIndex < 0) || (toIndex >= getCount())){
			if(DEBUG)Log.w(LOG_TAG, "toIndex is invalid. toIndex = " + toIndex + "getCount = " + getCount());
			return false;//invalid index
		}

		// Returning false here means the source's onDropCompleted removes nothing.
		if((source.equals(this) != false) && (toIndex == mDraggingItemIndex)){//自分にドラッグして自分に戻ってきたとき
			if(DEBUG)Log.i(LOG_TAG, "onDrop:dropped to me");
			return false;
		}
		else if(dragInfo instanceof UserFolderInfo){
			// Folder items of type UserFolderInfo are refused with a toast.
			Toast.makeText(mLauncher, R.string.no_folder_available, Toast.LENGTH_SHORT).show();
			return false;
		}
	
		StartMenuListView src = null;
    	if(source.getClass() == StartMenuListView.class){
        	src = (StartMenuListView)source;
    	}
		// NO_INSERT_POS means the last dragOver was over a row's middle. The item goes to the top
		// of that folder's child menu, and application rows refuse it.
		if(mInsertPos == NO_INSERT_POS){
        	ItemInfo ii = mAdapter.getItem(toIndex);
        	if(ii == null)return false;
        	
        	if(ii instanceof ApplicationInfo != false){
        		return false;
        	}
        	if(DEBUG)Log.i(LOG_TAG, "onDrop toIndex = " + toIndex);
            openChildMenu(toIndex, src);
            mChildMenuView.insertItem(source, (ItemInfo)dragInfo, 0);//same menu no need to check mDraggingItemIndex, after insert dragInfo pointer no effective
		}
		else{
	        insertItem(source, (ItemInfo)dragInfo,mInsertPos);
		}
		//自分のメニュー領域以外からのドロップであれば、アイテムを消す
		//if it's not from my menu = delete
    	if(source.getClass() == StartMenuListView.class){
    		return true;
    	}
    	else{
        	return DeleteZone.itemDelete(source, dragInfo, mLauncher);    		
    	}        
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
		if(DEBUG)Log.i(LOG_TAG, "onDropComplete:" + target.toString() + ":" + String.valueOf(success));
        // Clearing the flag lets the next tap be handled normally.
        mAfterOnItemLongClick = false;
    	if(success != false){
    		// On success, the original row at mDraggingItemIndex is removed; insertItem has
    		// already shifted this index if the drop landed in the same list above it. The list is
    		// then resized and saved.
    		if(mDraggingItemIndex == NO_DRAG_INDEX){
    			if(DEBUG)Log.i(LOG_TAG, "onDropCompleted:mDraggingItemIndex == NO_DRAG_INDEX");
    		}
    		else{
        		ItemInfo item = mAdapter.getItem(mDraggingItemIndex);
        		if(item != null){
        			mAdapter.remove(item);
        	        resizeMenu();
        	        saveAppInfo();
        		}
        		mDraggingItemIndex = NO_DRAG_INDEX;
    		}
    	}
	}

	@Override
	public void setDragger(DragController dragger) {
		if(DEBUG)Log.i(LOG_TAG, "setDragger");
		mDragger = dragger;
	}

	@Override
	public void scrollLeft() {
		if(DEBUG)Log.i(LOG_TAG, "scrollLeft");		
	}

	@Override
	public void scrollRight() {
		if(DEBUG)Log.i(LOG_TAG, "scrollRight");		
	}
	
	//launcherを覚えます　register launcher 
	public void setLauncher(Launcher launcher){
		// mLauncher and mScaledDensity are static, so the most recent call sets them for every
		// menu, including calls from the static methods.
		mLauncher = launcher;
		//画面のscaledDensityを覚えておきます　Get scaled density
		DisplayMetrics dm = new DisplayMetrics();
		mLauncher.getWindowManager().getDefaultDisplay().getMetrics(dm);	
		mScaledDensity = dm.scaledDensity;
	}

    /** 表示位置を決める親（Launcherか親メニュー）を覚えます Register the parent that places this menu */
    public void setParentMenuInfo(StartMenuParentInfo parentMenuInfo){
    	mParentMenuInfo = parentMenuInfo;
    }

    /** 各リストビューの幅を返します Returns each list view width */
    public final int getMenuWidth(){
    	// The width is 160 dip converted with rounding. For example, a scaledDensity of 1.5 gives
    	// 240 + 0.5, which truncates to 240 px.
    	return (int)(WIDTH * mScaledDensity + 0.5);    
    }

	@Override
    public final int getCount(){
    	// Returns 0 until registItemToMenu has set an adapter.
    	return (mAdapter == null) ? 0 :mAdapter.getCount();
	}
    
    /** 最上位メニューを閉じます Close highest menu 
     * @return 最上位メニューを閉じたときtrue、子メニューが開いていない場合はfalse　true if the highest child menu was closed, false if no child menu is open */ 
    public boolean closeHighestMenu(){
    	boolean result = false;
    	if(isChildMenuOpen() != false){
        	// The request goes down the chain first. A child that has no open child of its own
        	// returns false, and this level closes it. For example, with root, A and B open, the
        	// root asks A, A asks B, B returns false, and A closes B, so only the deepest menu
        	// closes per call.
        	result = mChildMenuView.closeHighestMenu();
        	if(result == false){
        		closeChildMenu();
        		result = true;
        	}
    	}
    	else{
    		if(DEBUG)Log.i(LOG_TAG, "closeHighestMenu:NoMenu");    		
    	}
    	return result;
    }

    
    /** 加えた縦座標がどの位置にあるかを判断します（上1/4、ど真ん中、下1/4） Check insert position (upper 1/4, middle, bottom 1/4) */
    public static int checkInsertMarkPos(int viewTop, int viewBottom, int itemHeight, int ypos){
        // Example: top 100, bottom 180 and height 80 give a quarter of 20. A y below 120 is upper,
        // a y above 160 is lower, and 120 to 160 is middle. The quarter uses integer division, and
        // the exact boundary values count as middle.
        int barPos = INSERT_MARK_MIDDLE;//上1/4のところは上に0
        if(DEBUG)Log.i(LOG_TAG, "y = " + ypos + "top = " + viewTop + "bottom = " + viewBottom);
        if(ypos < (viewTop + (itemHeight / SEPARATOR_DIV))){
            barPos = INSERT_MARK_UPPER;
        }
        //下1/4のところは下に2
        else if(ypos > (viewBottom - (itemHeight / SEPARATOR_DIV))){
            barPos = INSERT_MARK_LOWER;
        }
        return barPos;
    }
    
    /** フォルダ内のファイル名を削除します。再帰的に内部にあるフォルダも削除します  Delete folder and internal folder */
    public static void deleteChildFolderFile(String fn, Context context){
    	if(fn == null){
    		if(DEBUG)Log.i(LOG_TAG, "deleteChildFolderFile:NoFile");
    		return;
    	}
    	// Depth 1 makes loadAppInfo use fn instead of the root file name. The contents are read
    	// before the file is deleted so nested folder names are still available; a missing file
    	// yields an empty list, which ends the recursion.
    	ArrayList<ItemInfo> itemArray = StartMenuListView.loadAppInfo(fn, 1, context); 
   		mLauncher.deleteFile(fn);
    	if(itemArray == null){
    		if(DEBUG)Log.i(LOG_TAG, "deleteChildFolderFile:NoData");    		
    	}
    	else{
    		Iterator<ItemInfo> it = itemArray.iterator();
    		while(it.hasNext()){
    			ItemInfo ii = it.next();
    			if(ii instanceof FolderInfo != false){
    				FolderInfo fi = (FolderInfo)ii;
    				deleteChildFolderFile((String)fi.mFolderInfoFileName, context);
    			}
    		}	   		    
    	}
    }
    
    /** 子フォルダを閉じます（自分）、Close child folder (me) */
    public void closeChildMenu(){
    	// Does nothing when no child is open.
    	if(isChildMenuOpen() == false){
    		return;
    	}
		// The child saves its items and closes its own descendants before it is removed from the
		// layout; the view itself is kept for a possible reopen.
		mChildMenuView.saveAppInfo();
		mChildMenuView.closeChildMenu();
		mLauncher.getRootLayout().removeView(mChildMenuView);    		    		
		mIsChildMenuOpen = false;
		// ここをもうちょっとエレガントに書きたいなぁ
		// make it elegant
		if(DEBUG && mAdapter == null)Log.w(LOG_TAG, "closeChildMenu:adapter == null");
		// Only one folder per list is marked opened, so the loop stops at the first one it clears.
		for(int i = 0;i < mAdapter.getCount();i++){
			ItemInfo itemInfo = mAdapter.getItem(i);
			if(itemInfo instanceof FolderInfo != false){
				FolderInfo folInfo = (FolderInfo)itemInfo;
				if(folInfo.opened != false){
					folInfo.opened = false;
					break;
				}
			}
		} 
		mAdapter.notifyDataSetChanged();
    }
    
    /** すべてのメニューのデータをadapterにセットして再描画する、notifyDataSetChanged */ 
    public void notifyAllMenuDataSetChanged(){
        // Refreshes this level and every open level below it.
        mAdapter.notifyDataSetChanged();
    	if(isChildMenuOpen() != false){
    		mChildMenuView.notifyAllMenuDataSetChanged();
    	}    	
    }
    
    /** メニューの内容をファイルに保存します Save menu items to file */
    public boolean saveAppInfo(){
        // Refuses to save when no file name has been set (before setMenuInfo) or no adapter
        // exists.
        if(mDataFileName == null){//no filename 
    		if(DEBUG)Log.i(LOG_TAG, "saveAppInfo:NoFileName");
            return false;
        }
    	if(mAdapter == null){    		
    		if(DEBUG)Log.i(LOG_TAG, "saveAppInfo:NoAdapter");    		
    		return false;
    	}
        try {
        	String output;
        	// MODE_PRIVATE replaces the whole file, so each save rewrites the full list in order.
        	OutputStream out = mLauncher.openFileOutput(mDataFileName, Context.MODE_PRIVATE);
        	PrintWriter writer = new PrintWriter(new OutputStreamWriter(out,"UTF-8"));
        	for(int i = 0;i < mAdapter.getCount();i++){
        		ItemInfo itemInfo = mAdapter.getItem(i);
        		if(itemInfo instanceof FolderInfo != false){
        			FolderInfo folderInfo= (FolderInfo)itemInfo;
        			// The line is the prefix, the title length, ":", the title, and then the
        			// folder's file name. For example, the title "Tools" with the file f1 gives
        			// "F:5:Toolsf1". The length lets loadAppInfo split the title from the rest
        			// even when it contains colons.
        			output = FOLDER_INDEX + folderInfo.title.length() + FOLDER_SPLITER + folderInfo.title + 
        					folderInfo.mFolderInfoFileName + "\n"; 
        			writer.append(output);
        		}
        		else if(itemInfo instanceof ApplicationInfo != false){
        			ApplicationInfo appliInfo = (ApplicationInfo)itemInfo;
        			// An application line stores the package length, then the package followed
        			// directly by the class name. For example, package com.foo with class
        			// com.foo.Main gives "A:7:com.foocom.foo.Main".
        			output = APPLI_INDEX + appliInfo.intent.getComponent().getPackageName().length() + FOLDER_SPLITER + 
        					appliInfo.intent.getComponent().getPackageName() + appliInfo.intent.getComponent().getClassName() + "\n"; 
        			writer.append(output);
        		}
        	}
        	writer.close();
            return true;
        } 
	    catch (IOException e) {
	        e.printStackTrace();
	        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
	    }        
        // Reached only after an IOException, which is also reported in a toast.
        return false;
    }
    
    private boolean setMenuInfo(String fn, int menuDepth){
        // The file name can be set only once per view; later calls return false and leave the menu
        // as it is.
        if(mDataFileName != null){
            //もうすでにフォルダ情報のファイル名がセット済
    		if(DEBUG)Log.i(LOG_TAG, "setMenuInfo:fn already set");    		
            return false;
        }
        // Depth 0 always uses ROOT_FILE_NAME, whatever fn holds.
        mDataFileName = (menuDepth == 0) ? ROOT_FILE_NAME : fn;
        mMenuDepth = menuDepth;
    	return true;
    }

    /** アプリ情報をロードします Loading app info 
     * @param fn ファイル名（menuDepthが0のときは無視されROOT_FILE_NAMEを使用） File name (ignored for depth 0, ROOT_FILE_NAME is used)
     * @param menuDepth メニューの深さ　Menu depth
     * @return 読み込んだデータ Loaded data
     * */
    public static ArrayList<ItemInfo> loadAppInfo(String fn, int menuDepth, Context context){
    	ArrayList<ItemInfo> itemTmp = new ArrayList<ItemInfo>();
    	// Reads from the files of the static mLauncher, so setLauncher must have been called
    	// first.
    	String filename = (menuDepth == 0) ? ROOT_FILE_NAME : fn;
		itemTmp.clear();

		BufferedReader reader = null;
        try {
        	InputStream input = mLauncher.openFileInput(filename);
            reader = new BufferedReader(new InputStreamReader(input,"UTF-8"));
       		String s;
       		while(null != (s = reader.readLine())){
        		// Both prefixes are two characters long, so stripping FOLDER_INDEX's length
        		// removes either one.
        		String info = s.substring(FOLDER_INDEX.length());
        		if(info == null)continue;
        		if(DEBUG)Log.i(LOG_TAG, "loadAppInfo:" + info);
        		String title = null;
        		String arg2 = null;
				try{
        			int index1 = 0;//必ず0だけど見やすくするため　Must be 0. put this for making easy to see
        			String[] token;
					// The limit of 2 splits only at the first colon. For example,
					// "7:com.foocom.foo.Main" gives the length 7, the title com.foo and arg2
					// com.foo.Main.
					token = info.split(FOLDER_SPLITER, 2);
					int titleLength = Integer.parseInt(token[index1]);//FOLDER_SPLITERより前はtitleの長さ　before folder spliter means title length
					title = token[index1 + 1].substring(0, titleLength);
					arg2 = token[index1 + 1].substring(titleLength);
        			//ここからは問題なく見つかっている　getting data from here
        		}
        		catch (Exception ex){
        			ex.printStackTrace();
        			Log.w(LOG_TAG, ex.toString());
        			continue;
        		}	
        		if((title == null) || (arg2 == null))continue;
           		ItemInfo itemInfo;
        		if(s.startsWith(FOLDER_INDEX) != false){
        			FolderInfo fol = new FolderInfo();
        			fol.title = title;
        			fol.mFolderInfoFileName = arg2;
        			itemInfo=fol;
        		}
        		else if(s.startsWith(APPLI_INDEX) != false){
        			ComponentName component = new ComponentName(title, arg2);	 
        			ApplicationInfo appInfo = Launcher.infoFromApplicationIntent(context,component);
        			// Applications that cannot be resolved are dropped from the list without a
        			// message.
        			if(appInfo == null)continue;
        			itemInfo=appInfo;
        		}
        		else{
        			continue;//どの識別子にもマッチしないのでおかしいが読み飛ばす
        		}
        		itemTmp.add(itemInfo);
       		}
        }
        catch (FileNotFoundException e1) {
           	//初めて読み込むには存在しない
       		if(DEBUG)Log.i(LOG_TAG, "loadAppInfo:Nofile");
           	//TODO:読み込むファイルがカテゴリ分けしてないから暫定で
           	if(menuDepth == 0){
            	final String [][][] tmpItemArray = {{{"com.android.browser","com.android.browser.BrowserActivity"},
	                           					     {"com.android.email","com.android.email.activity.Welcome"},
	                           					     {"com.android.contacts","com.android.contacts.DialtactsActivity"},
	                           					     {"com.android.settings","com.android.settings.Settings"}},//Default program
	                                             };
            	int menuIndex = 0;
                for(int appIndex = 0;appIndex < tmpItemArray[menuIndex].length;appIndex++){
                	ComponentName component = new ComponentName(tmpItemArray[menuIndex][appIndex][0], tmpItemArray[menuIndex][appIndex][1]);	 
                	ApplicationInfo appInfo = Launcher.infoFromApplicationIntent(context,component);
                	if(appInfo != null)itemTmp.add(appInfo);
                } 
                FolderInfo fol =new FolderInfo();
                fol.title = mLauncher.getText(R.string.start_menu_default_program_folder_name);
                itemTmp.add(fol);
           	}                
        } 
        catch (IOException e) {
           	// On other read errors, the items read before the error are still returned.
           	e.printStackTrace();
           	Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
		finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();					
				}
			}
		}
		// Never null; it may be empty.
		return itemTmp;
    }
    
    /**
     * Builds the adapter, background and position for this view. Null input, as from a refused
     * setMenuInfo, returns false at once.
     */
    private boolean registItemToMenu(ArrayList<ItemInfo> itemTmp){ 
    	if(itemTmp == null){
			if(DEBUG)Log.i(LOG_TAG, "registItemToMenu:NoItem");
    		return false;
    	}
        //TODO:本来はadapterを設定してリストビューを開いてから描画される順番はこのあとだけど今はopenが終わっている状態で
        //呼ばれるので、直接setAdapterをしてるけど、直すと違う背景になってしまうので直すときに処理し直し
		mAdapter = new StartMenuListAdapter(mLauncher, R.layout.start_list,itemTmp);
		setAdapter(mAdapter);
		
		// Depths 0 to 3 each have their own background, and all deeper levels share background4.
		switch(mMenuDepth){//これはフォルダの深さ
		case 0:
    		setBackgroundResource( R.drawable.background0 );	
			break;		
		case 1:
    		setBackgroundResource( R.drawable.background1 );	
			break;		
		case 2:
    		setBackgroundResource( R.drawable.background2 );	
			break;
		case 3:
    		setBackgroundResource( R.drawable.background3 );
    		break;
		default:
    		setBackgroundResource( R.drawable.background4 );
    		break;
		}

		mAdapter.setListBackColor(WindHomeSettingActivity.getStartMenuBackgroundOddColor(mContext),WindHomeSettingActivity.getStartMenuBackgroundEvenColor(mContext));
        Rect rct = new Rect();
        // If the parent cannot supply a rectangle, the adapter is dropped and false tells
        // openChildMenu to undo the open.
        if(mParentMenuInfo.getChildPos(rct) == false){
        	Log.w(LOG_TAG, "registItemToMenu can't get child pos");
        	mAdapter = null;
        	return false;
        }

    	// The layout params are created once and then updated in place; resizeMenu relies on them
    	// already existing.
    	if(mLayoutParams == null){
    		mLayoutParams = new AbsoluteLayout.LayoutParams(rct.width(), rct.height(), rct.left,rct.top);
		}
		else{
			mLayoutParams.height = rct.height();
			mLayoutParams.width = rct.width();
			mLayoutParams.x = rct.left;
			mLayoutParams.y = rct.top;
		}	    		
		setLayoutParams(mLayoutParams);
		setVerticalFadingEdgeEnabled(true);
		// The fading edge is one menu row high.
		setFadingEdgeLength(mLauncher.getStartMenuItemHeight());

		setOnItemClickListener(this);		        
		setOnItemLongClickListener(this);
		//TODO:本当はadapterのlinearlayoutが表示された直後にしないと場所が取得できないのだけどうまい方法が
		//仕方ないから適当にLISTVIEWが表示されている間にデータ更新されたら強制的にLISTVIEWもそのポジションに移動
		int lastInd = getCount();//最後の要素　Last
		setSelection(lastInd);
    	return true;
    }

	@Override
	public boolean getChildPos(Rect pos) {
        //開いているサブメニューの位置を知りたいからサブメニューからの呼び出しはだめ
		int focusIndex = getCount();
		for(int i = 0;i < focusIndex;i++){
			ItemInfo ii = mAdapter.getItem(i);
			if(ii instanceof FolderInfo != false){
				FolderInfo fol = (FolderInfo)ii;
				if(fol.opened != false){
					focusIndex = i;
					break;
				}
			}
		}
		if(focusIndex == getCount()){
			if(DEBUG)Log.i(LOG_TAG, "noFocusIndex");				
			return false;
		}
		// The folder row must be on screen, because getChildAt indexes visible rows only.
		int myPos = focusIndex - getFirstVisiblePosition();
		View topV = getChildAt(0);
		int top;
		if(topV == null){
			if(DEBUG)Log.i(LOG_TAG, "getChildPos:Can'tFindTopV");
			return false;
		}
		View v = getChildAt(myPos);
		if(v == null){
			if(DEBUG)Log.i(LOG_TAG, "getChildPos:Can't find childView mypos = " + myPos + "mCurrentFocusIndex = " + focusIndex + "getFirstVisiblePosition = " + getFirstVisiblePosition() + "depth = " + mMenuDepth + "itemNum = " + getCount());
			return false;
		}
		// Works only while the child is marked open, which openChildMenu does before the child
		// calls registItemToMenu.
		if(isChildMenuOpen() == false){
			if(DEBUG)Log.i(LOG_TAG, "getChildPos:No child open");
			return false;
    	}
    	
		int width = v.getWidth();
		int height = v.getHeight() * mChildMenuView.getCount();
		// The child is centred on the folder row, and topV.getTop() corrects for a partly scrolled
		// first row. Example: list top 0, first row top 0, row 2, row height 50 and 4 child items
		// give a height of 200 and a top of 125 - 100 = 25.
		top = getTop() + (int)((myPos + 0.5f) * v.getHeight()) - height / 2 + topV.getTop();
		AbsoluteLayout rootLayout = mLauncher.getRootLayout();
		// A rectangle above the root layout is pinned to its top, and its height is capped at the
		// root height.
		if(top < rootLayout.getTop()){
			top = rootLayout.getTop();
			if(rootLayout.getBottom() - rootLayout.getTop() < height)height = rootLayout.getBottom() - rootLayout.getTop();
		}

		int left = getLeft();
		int bottom = top + height;
		// A rectangle below the root layout is moved up, or pinned and capped when it is taller
		// than the root.
		if(bottom > rootLayout.getBottom()){
			if(rootLayout.getBottom() - rootLayout.getTop() < height){
				top = rootLayout.getTop();
				height = rootLayout.getBottom() - rootLayout.getTop();  
			}
			else{
				top = rootLayout.getBottom() - height;
			}
		}
		// The child overlaps the parent, starting two fifths of the row width to the right. For
		// example, a width of 240 gives an offset of 96.
		left += (width * 2) / 5;
		pos.top = top;
		pos.left = left;
		pos.right = pos.left + width;
		pos.bottom = pos.top + height;		
		return true;
	}

	//Adapterのアイテムが変わったときに表示領域を再設定。Reset IF adapter item is changed 
	private boolean resizeMenu(){
        // After items are added or removed, the parent's rectangle is fetched again, since the
        // height follows the item count. This needs mLayoutParams from an earlier
        // registItemToMenu.
        Rect rct = new Rect();
        if(mParentMenuInfo.getChildPos(rct) == false){
        	if(DEBUG)Log.w(LOG_TAG, "resizeMenu invalid getChildPos");
        	return false;
        }
		mLayoutParams.height = rct.height();
		mLayoutParams.width = rct.width();
		mLayoutParams.x = rct.left;
		mLayoutParams.y = rct.top;
		setLayoutParams(mLayoutParams);
		if(DEBUG && mAdapter == null)Log.w(LOG_TAG, "resizeMenu:adapter == null");
		mAdapter.notifyDataSetChanged();//TODO:これ必要？
		return true;
	}

    public boolean loadItemAndSetMenu(String filename, int menuDepth){
    	// A view that already has a file returns false without reloading.
    	if(setMenuInfo(filename, menuDepth) == false){
    		return registItemToMenu(null);
    	}
    	else{
    		return registItemToMenu(loadAppInfo(filename,menuDepth,mContext));
    	}
    }
	
    //サブメニューを開くとなるとそのサブメニューの中から表示をする
    //表示される場所を考えるときに、サブメニューが表示される直前までは親から表示場所を呼び出すが
    //直後からは自分のサブからのみどちらも露出させる
	private StartMenuListView openChildMenu(int position, StartMenuListView dropSource){
		// A null item list makes the child load its contents from the folder's file.
		return openChildMenu(position, null, dropSource);
	}

	//同じフォルダを開き直すときはinfoをリロードしない
	//info reloading will not done when same folder re-open 
	private StartMenuListView reOpenChildMenu(int position){
		// Shows the existing child view again without reloading it, so items changed by a drag in
		// progress stay as they are.
		ItemInfo itemInfo = (ItemInfo)getItemAtPosition(position);
		if(itemInfo instanceof FolderInfo == false){
			if(DEBUG)Log.i(LOG_TAG, "reOpenChildMenu:Item isn't folder");
			return null;
		}
		FolderInfo folInfo = (FolderInfo)itemInfo;
		folInfo.opened = true;
		mIsChildMenuOpen = true;
		mChildMenuView.setVisibility(VISIBLE);
        // The view was removed by closeChildMenu, so it is added to the root layout again.
        mLauncher.getRootLayout().addView(mChildMenuView);
		if(DEBUG && mAdapter == null)Log.w(LOG_TAG, "reopenChildMenu:adapter == null");
		mAdapter.notifyDataSetChanged();//TODO:これが必要かわからない　synchronize　openする前に書き換えられている？かも？
		return mChildMenuView;
	}
	
	private StartMenuListView mChildMenuView = null;
	private boolean mIsChildMenuOpen = false;
	public StartMenuListView openChildMenu(int position, ArrayList<ItemInfo> itemArray, StartMenuListView dropSource){
		ItemInfo itemInfo = (ItemInfo)getItemAtPosition(position);
		if(itemInfo instanceof FolderInfo == false){
			if(DEBUG)Log.i(LOG_TAG, "openChildMenu:Item isn't folder");
			return null;
		}
		FolderInfo folInfo = (FolderInfo)itemInfo;
		
		// When the drag comes from this folder's own menu, that view is reused instead of a second
		// copy being loaded from the same file. Any other open child is closed and saved first.
		if((dropSource != null) && (dropSource.mDataFileName.equals(folInfo.mFolderInfoFileName) != false)){//同じフォルダに再度open
			if(isChildMenuOpen()){
            	closeChildMenu();
			}
			mChildMenuView = dropSource;
    		return reOpenChildMenu(position);
		}
		// Only one child per level: while one is open, the request is ignored and null is
		// returned.
		if(isChildMenuOpen()){
        	if(DEBUG)Log.i(LOG_TAG, "openChildMenu:Child is already open");
        	return null;
		} 
		folInfo.opened = true;
		// The flag is set before the child's registItemToMenu runs, because this view's
		// getChildPos refuses to place a child that is not marked open.
		mChildMenuView = new StartMenuListView(mContext);
		mIsChildMenuOpen = true;

		mChildMenuView.setLauncher(mLauncher);
        mChildMenuView.setDragger(mDragger);
        mChildMenuView.setParentMenuInfo(this);

		if(itemArray == null){
			// The child is one level deeper, which selects its background and keeps it off
			// ROOT_FILE_NAME.
			if(mChildMenuView.setMenuInfo((String)folInfo.mFolderInfoFileName, mMenuDepth + 1) == false){
    			itemArray = null;
			}
			else{
	    		if(DEBUG){
	    			long startTime = System.currentTimeMillis();
	    			itemArray = StartMenuListView.loadAppInfo((String)folInfo.mFolderInfoFileName, mMenuDepth + 1, mContext);
	    			long endTime = System.currentTimeMillis();
	    			Log.w(LOG_TAG,"Loading time = " + String.valueOf(endTime - startTime) + " mS");
	    		}
	    		else itemArray = StartMenuListView.loadAppInfo((String)folInfo.mFolderInfoFileName, mMenuDepth + 1, mContext);
			}
		}
		else{
			// With an item list supplied, only the file name is recorded so the child can save
			// later.
			mChildMenuView.setMenuInfo((String)folInfo.mFolderInfoFileName, mMenuDepth + 1);			
		}
		// A placement failure undoes the open flags so the folder does not stay marked opened.
		if(mChildMenuView.registItemToMenu(itemArray) == false){
        	Log.w(LOG_TAG, "registItemToMenuError");
        	mChildMenuView = null;
    		mIsChildMenuOpen = false;
    		folInfo.opened = false;
    		return null;
		}		

    	// The child fades in over ANIMATION_TIME (200 ms).
    	AlphaAnimation alpha = new AlphaAnimation(0.0f,1.0f);
    	alpha.setDuration(ANIMATION_TIME);		
        mLauncher.getRootLayout().addView(mChildMenuView);
		mChildMenuView.startAnimation(alpha);

		if(DEBUG && mAdapter == null)Log.w(LOG_TAG, "openChildMenu:adapter == null");
		mAdapter.notifyDataSetChanged();//TODO:これが必要かわからない　synchronize　openする前に書き換えられている？かも？
		return mChildMenuView;
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
    	// A long press is followed by an item click; the flag swallows that one click.
    	if(mAfterOnItemLongClick){
    		mAfterOnItemLongClick = false;
    		return;
    	}
    	
		ItemInfo itemInfo = (ItemInfo) parent.getItemAtPosition(position);
		if(itemInfo == null)return;
		// Tapping a folder opens it, but while any child is open, a tap on any folder closes the
		// child instead.
		if(itemInfo instanceof  FolderInfo != false){
			if(isChildMenuOpen() == false){
            	openChildMenu(position, null);
            } 
    		else{
            	closeChildMenu();
    		}
		} else if(itemInfo instanceof  ApplicationInfo != false){	        	  
			ApplicationInfo ai = (ApplicationInfo)itemInfo;
			// Launching an application also closes the start menu.
			mLauncher.startActivitySafely(ai.intent);
			mLauncher.closeStartMenu();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
    	// Outside touch mode no drag starts, and the flag is left unset.
    	if(!v.isInTouchMode()){
    		return false;
    	}

		ItemInfo itemInfo = (ItemInfo) parent.getItemAtPosition(position);
		
		// A null item sets the flag so the click that follows is ignored.
		if(itemInfo == null){
			mAfterOnItemLongClick = true;
			return false;
		}
		// Recorded so onDropCompleted can remove the original row after a successful move.
		mDraggingItemIndex = position;
    	boolean move = true;
		if(itemInfo instanceof FolderInfo != false){
			TextView txtView = (TextView)v.findViewById(R.id.TextViewAppName);
			if(txtView != null){
				View itemView = parent.getChildAt(position - parent.getFirstVisiblePosition());

				// The label's bounds are turned into list coordinates by adding the row's offset,
				// and they reach to the row's right end, for comparison with the position saved in
				// onTouchEvent.
				int left = txtView.getLeft() + itemView.getLeft();				
				int top = txtView.getTop() + itemView.getTop();
				int right = (v.getWidth() + left) - txtView.getLeft();
				int bottom = top + v.getHeight();
				if(DEBUG && txtView != null)Log.i(LOG_TAG,left + ":" + top + ":" + right + ":" + bottom + ":" +  "(" + mCurrentX + "," + mCurrentY + ")");
				//タップしたところがテキストの上以外だったら移動
				if((top >= mCurrentY) || (bottom <=  mCurrentY) || (left >= mCurrentX) || right <=  mCurrentX){
					move = true;
				}
				else move = false;
			}
			if(move == true){
				closeChildMenu();				
				// The drag carries a new FolderInfo built from the row's item; the adapter's entry
				// stays until onDropCompleted removes it.
				itemInfo = new FolderInfo((FolderInfo)itemInfo);
			}
		}
		else if(itemInfo instanceof  ApplicationInfo != false){	        	  
			closeChildMenu();
			itemInfo = new ApplicationInfo((ApplicationInfo)itemInfo);
		}
		if(move != false){
			// Copy mode is used, and the removal on success is done by this list in
			// onDropCompleted.
			mDragger.startDrag(v, this,itemInfo, DragController.DRAG_ACTION_COPY);
		}
		else{
			mLauncher.showRenameMenuFolder((FolderInfo)itemInfo);
		}			
		mAfterOnItemLongClick = true;
		// The flag suppresses the click that follows this long press.
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// Saves each touch position in this view's coordinates for the label check in
		// onItemLongClick.
		mCurrentX = (int) ev.getX();
		mCurrentY = (int) ev.getY();
		return super.onTouchEvent(ev);
	}

	private Context mContext = null;
	private int mCurrentX;
	private int mCurrentY;
	/**
	 * The time the current middle hover began.
	 */
	private long mMarkMiddlemillis;
	private String mDataFileName = null;
	protected DragController mDragger = null;
	private StartMenuListAdapter mAdapter = null;
	private AbsoluteLayout.LayoutParams mLayoutParams = null;
	private int mMenuDepth = 0;
	private int mInsertPos = NO_INSERT_POS;//挿入する場所(-1は挿入しないことを表す)
	private int mDraggingItemIndex = NO_DRAG_INDEX;
	/**
	 * Static, so every menu uses the density set by the most recent setLauncher.
	 */
	private static double mScaledDensity;
	private StartMenuParentInfo mParentMenuInfo = null;
	private long mDropCheckID = NO_DRAG_INDEX;//このIDのときはあわない。
	/**
	 * The row under a middle hover; -1 means no timer is running.
	 */
	private int mMarkMiddleIndex = NO_FOCUS_INDEX;
	private boolean mAfterOnItemLongClick = false;
	/**
	 * Static, shared by every menu and needed by the static load and delete methods.
	 */
	private static Launcher mLauncher = null;
	private static final boolean DEBUG = false;
	/**
	 * The middle-hover time in ms before a folder opens during a drag.
	 */
	private static final int MENU_OPEN_DELAY_TIME = 500;
	private static final int NO_DRAG_INDEX = -1;
	private static final int NO_FOCUS_INDEX = -1;
	/**
	 * Equal to NO_FOCUS_INDEX (-1), so onDragOver's reset to NO_INSERT_POS satisfies its
	 * NO_FOCUS_INDEX test.
	 */
	private static final int NO_INSERT_POS = NO_FOCUS_INDEX;
	/**
	 * The line prefixes of the menu file; both are two characters long, which loadAppInfo relies
	 * on.
	 */
	private static final String FOLDER_INDEX = "F:";
	private static final String APPLI_INDEX = "A:";	
    /**
     * Separates the length from the text; only the first occurrence counts when reading.
     */
    private static final String FOLDER_SPLITER = ":";
	private static final String LOG_TAG = "StartMenuListView";
}
