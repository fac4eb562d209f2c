/*
 * Builds one piano key as an image button from a position 1 to 12 within an octave and an octave
 * number. The position picks NORMAL or ALTERAZIONE, which selects one of two sets of four bitmaps
 * (idle, pressed, right, wrong), and the key starts by showing the idle one. Position and octave
 * together give noteIndex, which looks up the key's name in Global.Note_names.
 */
package com.solnelix.hitthenote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.Serializable;

public class PianoKey extends ImageButton implements View.OnTouchListener, Serializable {
	public enum noteTypes {
	    NORMAL, ALTERAZIONE
	}
	
	public enum KeyState{
		PRESSED, NOTPRESSED
	}
	
	public Bitmap imgKey;
	public Bitmap imgKeyPrsd;
	public Bitmap imgKeyRight;
	public Bitmap imgKeyWrong;
	public noteTypes type;
	public KeyState keyState;
	public String noteName;
	public int octave;
	public int noteIndex;

	/**
	 * Leaves every field at its default: null bitmaps, type, state and name, with octave and
	 * noteIndex at 0.
	 */
	public PianoKey(Context context) {
		super(context);
	}

	public PianoKey(Context context, int note_id, int oct) {
		super(context);


		// set the note type
		switch (note_id) {

		case 1:
			type = noteTypes.NORMAL;
			break;
		case 2:
			type = noteTypes.ALTERAZIONE;
			break;
		case 3:
			type = noteTypes.NORMAL;
			break;
		case 4:
			type = noteTypes.ALTERAZIONE;
			break;
		case 5:
			type = noteTypes.NORMAL;
			break;
		case 6:
			type = noteTypes.NORMAL;
			break;
		case 7:
			type = noteTypes.ALTERAZIONE;
			break;
		case 8:
			type = noteTypes.NORMAL;
			break;
		case 9:
			type = noteTypes.ALTERAZIONE;
			break;
		case 10:
			type = noteTypes.NORMAL;
			break;
		case 11:
			type = noteTypes.ALTERAZIONE;
			break;
		case 12:
			type = noteTypes.NORMAL;
			break;
		}

		// Get the right Keys to show
		if (type == noteTypes.NORMAL) {
			imgKey = BitmapFactory.decodeResource(getResources(),
					R.drawable.key);
			imgKeyPrsd = BitmapFactory.decodeResource(getResources(),
					R.drawable.key_prsd);
			imgKeyRight = BitmapFactory.decodeResource(getResources(),
					R.drawable.keyright);
			imgKeyWrong = BitmapFactory.decodeResource(getResources(),
					R.drawable.keywrong);
		} else {
			imgKey = BitmapFactory.decodeResource(getResources(),
					R.drawable.keyalt);
			imgKeyPrsd = BitmapFactory.decodeResource(getResources(),
					R.drawable.keyalt_prsd);
			imgKeyRight = BitmapFactory.decodeResource(getResources(),
					R.drawable.keyaltright);
			imgKeyWrong = BitmapFactory.decodeResource(getResources(),
					R.drawable.keyaltwrong);
		}
		//set Padding for button
		this.setPadding(0, 0, 0, 0);
		
		//set the fit screen scale type
		this.setScaleType(ImageView.ScaleType.FIT_XY);
		
		//set the image
		this.setImageBitmap(imgKey);
		
		octave = oct;
		// Example: note_id 3 with oct 2 gives 2 + 12 = 14, and note_id 1 with oct 1 gives 0. The
		// result must be a valid index into Global.Note_names.
		noteIndex = (note_id - 1) + (12 * (oct - 1)); //12 is number of notes in one octave, zero index for array
		noteName = Global.Note_names[noteIndex];
		this.keyState = KeyState.NOTPRESSED;
		// The key listens to its own touches; onTouch does nothing and returns false, leaving
		// events to the button's default handling.
		this.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			
		}
		return false;
	}

}
