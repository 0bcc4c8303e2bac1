/*
 * Image view that acts as its own touch listener: it tints its drawable on press and clears the
 * tint on release or cancel.
 */
package com.nornelio.karaokesing;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class HImageView extends ImageView implements View.OnTouchListener {

	public HImageView(Context context) {
		super(context);
		init(null, 0);
	}

	public HImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public HImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Every constructor routes here, so the touch listener is set however the view is created.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		setOnTouchListener(this);
	}

	// tints the drawable while pressed and clears the tint on release
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				((HImageView) view).getDrawable().setColorFilter(0x80ffffff, PorterDuff.Mode.SRC_ATOP);
				view.invalidate();
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				((HImageView) view).getDrawable().clearColorFilter();		
				view.invalidate();
				break;
			}
		}
		// Returning false leaves the event unconsumed, so click listeners on this view still fire.
		return false;
	}

}
