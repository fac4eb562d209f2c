/*
 * ImageView that reads two drawable references from its XML attributes, decodes them as a default
 * and a pressed bitmap, and shows the default one.
 */
package com.solnelix.hitthenote;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class llImageButton extends ImageView implements View.OnTouchListener 
{
	private Bitmap imgDefault;
	private Bitmap imgPressed;
	

	/**
	 * Only the attribute constructor loads images; this one and the three-argument one leave both
	 * bitmaps null.
	 */
	public llImageButton(Context context) {
		super(context);
	}
	public llImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Indexes 0 and 1 are the first two attributes declared in R.styleable.llImageButton; if
		// either is missing it falls back to btn_singlenote. The finally block recycles the
		// TypedArray even if decoding throws.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.llImageButton, 0, 0);
		try
		{
			imgDefault = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(0, R.drawable.btn_singlenote));
			imgPressed = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(1, R.drawable.btn_singlenote));
			setImageBitmap(imgDefault);
		}
		finally
		{
			if(typedArray != null)
				typedArray.recycle();
		}
	}
	public llImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_DOWN)
		{
			
		}
		else if( event.getAction() == MotionEvent.ACTION_UP )
		{
			
		}
		return false;
	}


}
