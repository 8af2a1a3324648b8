/*
 * Renders each ItemInfo of the start menu as an icon-and-label row. Rows alternate two background
 * colours from setListBackColor, transparent until it is called, while an inner layout shows drag
 * feedback: an insertion marker or a drop highlight, never both. The drag code drives this through
 * the three position setters, each redrawing only when the state changes.
 */
package com.jalrira.windhome1;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class StartMenuListAdapter extends ArrayAdapter<ItemInfo> {
	@SuppressWarnings("unused")
	private final static String LOG_TAG = "StartMenuListAdapter";
	
	/**
	 * -1 means none; each setter clears the other field, so at most one is set.
	 */
	private int mInsertPosition = -1;
	private int mDropPosition = -1;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	
	private int mOddColor = Color.argb(0, 0, 0, 0);
	private int mEvenColor = Color.argb(0, 0, 0, 0);
	
	public StartMenuListAdapter(Context context, int textViewResourceId,
			List<ItemInfo> objects) {
		super(context, textViewResourceId, objects);
		
		mLayoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}
	
	public void setListBackColor(int odd, int even) {
		mOddColor = odd;
		mEvenColor = even;
	}
	
	/**
	 * Negative positions are ignored, so only resetInsertDropPosition returns to -1; an unchanged
	 * position skips the redraw.
	 */
	public void setInsertPosition(int position) {
		if(position < 0)
			return;
		if(mInsertPosition == position)
			return;
		
		mDropPosition = -1;
		mInsertPosition = position;
		this.notifyDataSetChanged();
	}
	
	public void resetInsertDropPosition() {
		if((mInsertPosition == -1) && (mDropPosition == -1))
			return;
		mInsertPosition = -1;
		mDropPosition = -1;
		this.notifyDataSetChanged();
	}
	
	public void setDropPosition(int position) {
		if(position < 0)
			return;
		if(mDropPosition == position)
			return;
		
		mDropPosition = position;
		mInsertPosition = -1;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemInfo appItem = this.getItem(position);
		View listItem;
		
		// A recycled view keeps its old row's look, so every branch below sets its background
		// again.
		if(convertView == null) {
			listItem = mLayoutInflater.inflate(R.layout.start_list, null);
		} else {
			listItem = convertView;
		}
		
		// Position 0 counts as even.
		if((position % 2) == 0) {
			listItem.setBackgroundColor(mEvenColor);
		} else {
			listItem.setBackgroundColor(mOddColor);
		}
		
		//背景色の設定
		LinearLayout rl = (LinearLayout) listItem.findViewById(R.id.StartListLayout);
		// An insert at n marks the gap above row n: row n gets the lower separator and row n-1 the
		// upper one, e.g. insert 3 draws on rows 2 and 3.
		if(mInsertPosition == position) {
			rl.setBackgroundResource(R.drawable.separator_lower);
		} else if(mInsertPosition == position+1) {
			rl.setBackgroundResource(R.drawable.separator_upper);
		} else if(mDropPosition == position) {
			rl.setBackgroundResource(R.drawable.back_focus);
		} else {
			rl.setBackgroundResource(R.drawable.back);
		}
		
		ImageView imgView = (ImageView)listItem.findViewById(R.id.ImageViewIcon);
		TextView txtView = (TextView)listItem.findViewById(R.id.TextViewAppName);
		// Folders choose the open or closed icon from their opened flag; applications show their
		// own icon.
		if(appItem instanceof FolderInfo) {
			FolderInfo fi = (FolderInfo)appItem;
			txtView.setText(fi.toString());
			Resources res = mContext.getResources();
			if(fi.opened) {
				imgView.setBackgroundDrawable(res.getDrawable(R.drawable.ic_launcher_folder_open));
			} else {
				imgView.setBackgroundDrawable(res.getDrawable(R.drawable.ic_launcher_folder));
			}
		} else if(appItem instanceof ApplicationInfo) {
			ApplicationInfo ai = (ApplicationInfo)appItem;
			txtView.setText(ai.toString());
			imgView.setBackgroundDrawable(ai.icon);
		}
		
		return listItem;
	}
}
