/*
 * Feeds a grid of emoticon images from Constants.mImageIds: the count, the item and the view all
 * index that one array, and the item id is just the position.
 */
package com.oblevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblevel.util.Constants;

/**
 * 表情网格：按 Constants.mImageIds 的顺序排列，点中的位置即 Constants.mImageTags 的下标。
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		return Constants.mImageIds.length;
	}

	public Object getItem(int position) {
		return Constants.mImageIds[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the ImageView the grid hands back as convertView, so scrolling only swaps the image
	 * resource instead of creating a new view for every cell.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
		}
		imageView.setImageResource(Constants.mImageIds[position]);
		return imageView;
	}
}
