/*
 * Lays out a horizontal bar of four equal-width children and gives the touched child a large icon.
 * The constructor that takes attributes sets the bar height mHeight from screen size and density.
 * onMeasure and onLayout both size and place children at that height. Children 0 to 3 must exist
 * and hold the icon views found by id.
 */
package com.oblevel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.oblevel.telua.R;

public class Mylayout extends LinearLayout {
	Context mContext;
	/**
	 * Bar and child height in pixels; stays 80 unless the attribute constructor replaces it.
	 */
	private int mHeight=80; 
	/**
	 * Leaves mHeight at 80, mContext null and orientation unset; the screen-based sizing runs only
	 * in the other constructor.
	 */
	public Mylayout(Context context) {
		super(context);
	}

	public Mylayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context; 
		WindowManager w = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(dm);
        int nowWidth = dm.widthPixels;
        int nowHeigth = dm.heightPixels;
        float mDensity = dm.density;
        // Pixel counts are multiplied by density before the area test. For example, 480x800 at
        // density 1.5 gives 720x1200 = 864000, which falls to the last branch, so mHeight =
        // (int)(80 * 1.5) = 120.
        int width = (int) (nowWidth * mDensity);
        int height = (int) (nowHeigth * mDensity);
   	    if (width * height <= 76800) {
   	        mHeight = (int) (32 * mDensity);
   	    }
   	    else if (width * height <= 153600) {
   	    	mHeight = (int) (48 * mDensity);
   	    } else if (width * height <= 384000) {
   	    	mHeight = (int) (80 * mDensity);
   	    } else {
   	    	mHeight = (int) (80 * mDensity);
   	    }
		setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Each column gets totalwidth/4 pixels: 1081 gives 270, leaving 1 pixel unused at the
		// right. ySpace centres a bar of mHeight in the height given.
		int totalwidth = r - l;
		int width = totalwidth/4;
		int ySpace = (b - t - mHeight)/2;
		
		// Places exactly four children by index, so with fewer, getChildAt returns null here.
		for (int i = 0; i < 4; i++){
			View v = getChildAt(i);
			v.layout(i * width + l, ySpace, (i + 1) * width + l, mHeight );
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		if ((widthSpecMode == MeasureSpec.UNSPECIFIED) ||
			(heightSpecMode == MeasureSpec.UNSPECIFIED)) {
			throw new RuntimeException("Panel cannot have UNSPECIFIED dimensions");
		}
		
		int width = widthSpecSize;
		
		int count = getChildCount();
		int childheigth = mHeight;
		// Example: a width spec of 1080 with mHeight 120 measures each child at exactly 270 by
		// 120. The bar itself takes the full spec width and height 120, whatever the height spec
		// asked.
		int childwidth = width/4;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childWidthSpec = MeasureSpec.makeMeasureSpec(childwidth, MeasureSpec.EXACTLY);
			int childheightSpec = MeasureSpec.makeMeasureSpec(childheigth, MeasureSpec.EXACTLY);
			child.measure(childWidthSpec, childheightSpec);
		}
		this.setMeasuredDimension(widthSpecSize, childheigth);

	}
	
	/**
	 * Runs on every touch event, moves included, so the large icon follows the finger.
	 */
	public boolean dispatchTouchEvent(MotionEvent event){
		float x = event.getX();
		float y = event.getY();
		for (int i = 0; i < 4; i++){
			View view = getChildAt(i);
			int top = view.getTop();
			int left = view.getLeft();
			int right = view.getRight();
			int bottom = view.getBottom();		
			// Bounds are strict, so a touch exactly on a child's edge highlights nothing. On a
			// hit, all four icons go back to their normal images before the hit one gets its large
			// image, so only one is large at a time.
			if ((x > left && x < right) && (y > top && y < bottom)){
				((ImageView)getChildAt(0).findViewById(R.id.home_icon)).setImageResource(R.drawable.icon_1_n);
				((ImageView)getChildAt(1).findViewById(R.id.message_icon)).setImageResource(R.drawable.icon_2_n);
				((ImageView)getChildAt(2).findViewById(R.id.myinfo_icon)).setImageResource(R.drawable.icon_3_n);
				((ImageView)getChildAt(3).findViewById(R.id.setting_icon)).setImageResource(R.drawable.icon_4_n);
				switch (i){
				case 0:
					((ImageView)view.findViewById(R.id.home_icon)).setImageResource(R.drawable.icon_1_big);
					break;
				case 1:
					((ImageView)view.findViewById(R.id.message_icon)).setImageResource(R.drawable.icon_2_big);
					break;
				case 2:
					((ImageView)view.findViewById(R.id.myinfo_icon)).setImageResource(R.drawable.icon_3_big);
					break;
				case 3:
					((ImageView)view.findViewById(R.id.setting_icon)).setImageResource(R.drawable.icon_4_big);
					break;
				}		
			}
		}
		// The icon updates never consume the event; super still hands it to the children.
		return super.dispatchTouchEvent(event);
	}
}
