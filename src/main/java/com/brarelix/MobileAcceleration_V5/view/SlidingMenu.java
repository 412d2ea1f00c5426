/*
 * A relative layout that holds a menu view and, below it, a SlidingView that wraps the centre
 * content. The centre is pushed down by a top margin equal to the menu's height. Showing the
 * centre is handed on to SlidingView.
 */
package com.brarelix.MobileAcceleration_V5.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
	
	private SlidingView mSlidingView;
	private View mMenuView;
	
	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The order matters: setCenterView reads mMenuView, so the menu must already be set.
	 */
	public void addViews(View Menu, View Center){
		setMenuView(Menu);
		setCenterView(Center);
	}
	
	public void setMenuView(View view) {
		RelativeLayout.LayoutParams behindParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(view, behindParams);
		
		mMenuView = view;
	}

	public void setCenterView(View view) {
		RelativeLayout.LayoutParams aboveParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mSlidingView = new SlidingView(getContext());
		
		// getHeight is 0 until the menu has been laid out, so if this is called earlier the margin
		// is 0.
		aboveParams.setMargins(0, mMenuView.getHeight(), 0, 0);
		
		addView(mSlidingView, aboveParams);
		
		mSlidingView.setView(view);
		mSlidingView.setMenuView(mMenuView);
	}
	
	/**
	 * When isFirst is true, the SlidingView plays its entry animation; otherwise the hidden centre
	 * is just made visible.
	 */
	public void showMenuView(boolean isFirst){
		if(isFirst){
			mSlidingView.showMenuView();	
		}else{
			mSlidingView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

}
