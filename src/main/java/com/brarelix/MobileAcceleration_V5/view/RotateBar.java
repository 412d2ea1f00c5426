/*
 * An image view that, whichever constructor is used, shows the loading animation drawable and
 * starts it at once.
 */
package com.brarelix.MobileAcceleration_V5.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brarelix.SystemOptimizer.R;

public class RotateBar extends ImageView {

	private float mRotate;
	
	public RotateBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public RotateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public RotateBar(Context context) {
		super(context);
		
		init();
	}

	/**
	 * The cast expects loading_anim_icon to be a frame animation; any other drawable type throws
	 * ClassCastException here.
	 */
	private void init() {
		setImageResource(R.drawable.loading_anim_icon);
		
		AnimationDrawable anim = (AnimationDrawable) getDrawable();
		anim.start();
	}

}
