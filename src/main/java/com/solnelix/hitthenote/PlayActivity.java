package com.solnelix.hitthenote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * The handler is an inner class holding the activity; this silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class PlayActivity extends Activity  {

	// Variables unique to each player/device
	private int HitsInRow;
	private int indexNoteToBid;
	private int positionInNoteArray;
	
	public CountDownTimer cdTimer;	
	
    private Random randomNote;  
    
    // Media
    public DisplayMetrics screenMetrics;
    
    // Screen layout
	private ArrayList<PianoKey> keyboard = new ArrayList<PianoKey>();
	private TableLayout mainTable;
	private RelativeLayout keyboardLayout;
	private RelativeLayout.LayoutParams params;
	
	public ImageButton btnStartStopMatch;
	public ImageButton btnPlaySingleNote;
	public TextView txtOpponent;
	public TextView txtScore;
	public TextView txtOppScore;
	public TextView txtTitleScore;
	public TextView txtTimer;
	public TextView txtMessage;
	public TextView txtNoteCount;
	public ImageView imgResult;
	
	public Spinner spinnerLevel; 
	ArrayAdapter<CharSequence> adapterSpinnerLevel;

	// Bluetooth variables
	private ConnectedThread cntdThread;
	/**
	 * Ten notes per match; the 10 used in the loops and timer checks must match this length.
	 */
	private int[] arrayNoteIndex = new int[10];
	private byte [] bufferIN = new byte[2];
	private byte [] bufferOUT = new byte[2];
	
	private Queue<byte[]> btQueue = new LinkedList<byte[]>();
	private boolean enableProcessBTMessage = true;

	private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        			// The handler is created with the activity, so it runs on the main looper. The
        			// queue and the views below are only touched on that thread, and messages are
        			// handled in arrival order.
        			btQueue.add((byte[]) msg.obj);
					processBTMessage();
					if (enableProcessBTMessage) {
						enableProcessBTMessage = false;
	        			processBTMessage();
					}
					
        }
    };
    
    /**
     * Each message is two bytes, code then value. The codes are 0 start, 1 opponent score's low
     * byte, 2 rewind the note write position, 3 append one note index, 4 level as seconds per note,
     * 5 opponent score's high byte, sent just before its code 1, and 100 stop. Bytes are signed,
     * so values arrive in -128..127.
     */
    private void processBTMessage() {
    	
    	while (btQueue.size() > 0) {
    		bufferIN = btQueue.poll();
    		int intCode = bufferIN[0];
    		int intValue = bufferIN[1];
    		
	        switch (intCode) {
		        case 0: // start match
		        	resetForNewMatch();
		        	startTimer();
		        	break;
		        case 1: // score, low byte
		        	// Code 5 has just set the high byte, so the low byte adds unsigned.
		        	oppScore += intValue & 0xFF;
	        		txtOppScore.setText(String.valueOf(oppScore));
		        	break;
		        case 2: // reset indexnotearray
		        	positionInNoteArray = 0;
		        	break;
		        case 3: // single notes inserted into the indexnotearray
		        	// arrayNoteIndex has 10 slots, so a code 2 must come before each batch of at
		        	// most 10 code 3 messages; sendArrayNotesToBT keeps that order.
		        	arrayNoteIndex[positionInNoteArray] = intValue;
		        	positionInNoteArray ++;
		        	break;
		        case 4: // level change
		        	// The value is the seconds per note, not the spinner position, and must stay
		        	// in step with onItemSelected. A value other than 5, 4, 2 or 1 leaves the
		        	// level unchanged.
		        	switch (intValue) {
		        		case Global.SECONDS_EASY:
		        			level = Global.gameLevels.EASY;
		        			secondsLevel = Global.SECONDS_EASY;
		        			break;
		        		case Global.SECONDS_MEDIUM:
		        			level = Global.gameLevels.MEDIUM;
		        			secondsLevel = Global.SECONDS_MEDIUM;
		        			break;
		        		case Global.SECONDS_HARD:
		        			level = Global.gameLevels.HARD;
		        			secondsLevel = Global.SECONDS_HARD;
		        			break;
		        		case Global.SECONDS_EXTREME:
		        			level = Global.gameLevels.EXTREME;
		        			secondsLevel = Global.SECONDS_EXTREME;
		        			break;
		        	}
		        	txtTimer.setText(String.valueOf(secondsLevel));
		        	break;
		        case 5: // score, high byte
		        	oppScore = intValue << 8;
		        	break;
		        case 100: // stop match
		        	stopMatch();
		        	break;
	        }
    	}
    	
        // Resetting the flag lets the next incoming message drain the queue again.
        enableProcessBTMessage = true;
        
    }
    
	// Game vaiables common to all players
	private int myScore;
	private int oppScore;
	
	private int secondsLevel;
	private Global.gameLevels level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Setup sound pool
        Global.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// With one stream only one note sounds at a time. soundPool_ids[i] matches Note_files[i]
		// and is indexed by PianoKey.noteIndex.
		for (int i=0; i<Global.Note_files.length; i++) Global.soundPool_ids[i] = Global.soundPool.load(this, getResources().getIdentifier(Global.Note_files[i], "raw", this.getPackageName()), 1);
		
		// Setup other vaiables
		positionInNoteArray = 0;
		randomNote = new Random();
		
		myScore = 0;
		oppScore = 0;
		HitsInRow = 0;
		
		// InitScreen runs before the Bluetooth thread starts, so incoming messages find the views
		// set up.
		InitScreen();
		
		if (Global.isMultiPlayer) {
			// Create bluetooth connection with opponent
			cntdThread = new ConnectedThread(Global.socket, handler);
	        cntdThread.start();
		}
		
		// Layout
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
	    	.addTestDevice("80A354043045904093")
	    	.addTestDevice("47907226c41ccfb2")
	    	.addTestDevice("32009f603425c000")
	    	.build();
		adView.loadAd(adRequest);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void InitScreen() {

		screenMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
		
		Global.screenHeight = screenMetrics.heightPixels;
		Global.screenWidth = screenMetrics.widthPixels;
		// For example, a height of 1080 px gives text sizes 90, 77 and 67.
		Global.txtSizeTitle = Global.screenHeight / 12;
		Global.txtSizeNormal = Global.screenHeight / 14;
		Global.txtSizeSmall = Global.screenHeight / 16;

		// These defaults match spinner position 0 in onItemSelected.
		level = Global.gameLevels.EASY;
		secondsLevel = Global.SECONDS_EASY;
		
		keyboardLayout = (RelativeLayout) findViewById(R.id.rellay_keyboard);

		txtNoteCount = (TextView) findViewById(R.id.txtNoteCount);
		txtNoteCount.setText(String.valueOf(0));
		
		txtTitleScore = (TextView) findViewById(R.id.txtTitleScore);
		
		txtScore = (TextView) findViewById(R.id.txtScore);
		txtScore.setText(String.valueOf(myScore));
		
		txtTimer = (TextView) findViewById(R.id.txtTime);

		btnStartStopMatch = (ImageButton) findViewById(R.id.btnStartStopMatch);
		btnStartStopMatch.setOnTouchListener(onTouchListener);
		btnStartStopMatch.setVisibility(View.VISIBLE);
		
		btnPlaySingleNote = (ImageButton) findViewById(R.id.btnPlaySingleNote);
		btnPlaySingleNote.setOnTouchListener(onTouchListener);

		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtMessage.setVisibility(View.INVISIBLE);
		
		imgResult = new ImageView(this);
		imgResult.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		imgResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the podium image removes it from the keyboard area.
				keyboardLayout.removeView(v);
			}
		});
		
		spinnerLevel = (Spinner) findViewById(R.id.spinnerLevel);
        if (!Global.isMultiPlayer) {
			adapterSpinnerLevel = ArrayAdapter.createFromResource(this, R.array.arrayLevel, android.R.layout.simple_list_item_1);
        	
        } else {
			adapterSpinnerLevel = ArrayAdapter.createFromResource(this, R.array.arrayLevelMultiPlayer, android.R.layout.simple_list_item_1);
		}
		adapterSpinnerLevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLevel.setAdapter(adapterSpinnerLevel);
		// Selection callbacks come after onCreate returns, so in multiplayer cntdThread exists by
		// the time a level message is sent.
		spinnerLevel.setOnItemSelectedListener(onItemSelectedListener);

		if (Global.isMultiPlayer) {
			txtOpponent = (TextView) findViewById(R.id.txtOppName);
			txtOpponent.setVisibility(View.VISIBLE);
			txtOpponent.setText(Global.oppName);
			txtOppScore = (TextView) findViewById(R.id.txtOppScore);
			txtOppScore.setVisibility(View.VISIBLE);
			txtOppScore.setText(String.valueOf(oppScore));

			btnPlaySingleNote.setVisibility(View.INVISIBLE);

			// initialise the buttons for multiplayer depending on role code
			if (Global.btRole == Global.SERVER) {
				btnStartStopMatch.setVisibility(View.VISIBLE);
				spinnerLevel.setVisibility(View.VISIBLE);
			} else {
				btnStartStopMatch.setVisibility(View.INVISIBLE);
				spinnerLevel.setVisibility(View.INVISIBLE);
			}

		} else {
			btnPlaySingleNote.setVisibility(View.VISIBLE);
		}
		
		CreateKeyboard();

	}

	private void CreateKeyboard() {

		// Two sets of 12 keys give 24 keys in list order.
		for (int s = 1; s <= 2; s++) {

			for (int n = 0; n < 12; n++) {

				final PianoKey k = new PianoKey(this, n+1, s);
				keyboard.add(k);
	
				// Set event listener. 
				k.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							
							switch (Global.statePlay) {
							
							case 0: // NOT PLAYING
								
								// Press key so you get sound and visual feedback 
								k.setImageBitmap(k.imgKeyPrsd);
								k.keyState = PianoKey.KeyState.PRESSED;
								Global.soundPool.play(Global.soundPool_ids[k.noteIndex], 1, 1, 1, 0, 1);
								
								break;

							case 1: // PLAYING

								k.keyState = PianoKey.KeyState.PRESSED;
								Global.statePlay = 2;	// "state 2 = evaluating result " This prevents any more hits from happening until the evaluation is completed.
												// It stays at 2 until the next note is played.

								int err = k.noteIndex - indexNoteToBid;
								
								txtMessage.setVisibility(View.VISIBLE);
									
								if ( Math.abs(err) == 0) {	// If you hit the right note: +5 points, more for hits in a row
									
									HitsInRow ++;
									int points = 5;
									if (HitsInRow >= 3) {
										// The first and second hits in a row score 5. From the
										// third on, a hit scores (HitsInRow-1)*5, so hits 3, 4 and
										// 5 score 10, 15 and 20.
										points = (HitsInRow-1)*5;
									}
									myScore += points;
									
									k.setImageBitmap(k.imgKeyRight); // Highlight right note pressed
									txtMessage.setText(String.valueOf(points));
									txtMessage.setBackgroundColor(Color.GREEN);

								} else { // If you hit the wrong note
									
									HitsInRow = 0;
									
									// Highlight both right note and wrong note pressed. 
									keyboard.get(indexNoteToBid).setImageBitmap(keyboard.get(indexNoteToBid).imgKeyRight);
									k.setImageBitmap(k.imgKeyWrong);
									
									if (Math.abs(err) > 1) {	// If you're 2 or more notes out -1.25 points per note out
									
										// err counts keys of both colours between the pressed and
										// the wanted key. The cast applies to the penalty, so the
										// score drops by what is shown, e.g. err 3 takes 3.
										myScore = myScore - (int) (Math.abs(err)*1.25);
										txtMessage.setBackgroundColor(Color.RED);
										txtMessage.setText("-" + (int) (Math.abs(err)*1.25));
										
									} else {	// else if you're 1 note out i.e. you play the note next to the right hit then 0 points
										txtMessage.setBackgroundColor(Color.GRAY);	
										txtMessage.setText("0");	
									}
								}

								if (Global.isMultiPlayer) { 
									// Send your score to the opponent
									sendScoreToBT();
								}
								txtScore.setText(String.valueOf(myScore));

								break;
								
							case 2: // PLAYING - note already evaluated, the key only registers as pressed
								
								k.keyState = PianoKey.KeyState.PRESSED;
								
								break;

							case 4: // Single Note pressed after clicking button
								k.keyState = PianoKey.KeyState.PRESSED;

								// Practice mode: one note, no score, and the keyboard goes back to
								// free play after a single guess.
								Global.statePlay = 0;

								err = k.noteIndex - indexNoteToBid;

								txtMessage.setVisibility(View.VISIBLE);
								
								if ( Math.abs(err) == 0) {
									
									k.setImageBitmap(k.imgKeyRight); // Highlight right note pressed
									txtMessage.setText("HIT!");	
									txtMessage.setBackgroundColor(Color.GREEN);	
									
								} else {
									keyboard.get(indexNoteToBid).setImageBitmap(keyboard.get(indexNoteToBid).imgKeyRight);
									k.setImageBitmap(k.imgKeyWrong); // Highlight both right note and wrong notes pressed.
									txtMessage.setText("MISS");	
									txtMessage.setBackgroundColor(Color.RED);	
								}
								
								break;
								
							default:
								break;
							}
							
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							
							// During a match the right/wrong colouring stays on the key after
							// release until the next note clears it; only free play restores the
							// plain image.
							if (Global.statePlay == 0) {
								k.setImageBitmap(k.imgKey);
							}
							k.keyState = PianoKey.KeyState.NOTPRESSED;
							
						}
						return false;
					}

				});
				
			}
			
		}

		// Key sizes come from the screen. On 1920x1080 a normal key is 128x360 and an altered key
		// is 76x240, pulled left by half its width (38) to straddle the gap.
		int keyWidthNormal = Global.screenWidth / 15;
		int keyWidthAlt = Global.screenWidth / 25;
		int keyHeightNormal = Global.screenHeight / 3;
		int keyHeightAlt = keyHeightNormal * 2 / 3;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
        params.width = keyWidthNormal;
        params.height = keyHeightNormal;

        // Add first key - as it's "special" outside of loop
        keyboard.get(0).setLayoutParams(params);
        // Key 0 has no left neighbour, so it gets no RIGHT_OF rule and sits at the left edge.
        keyboardLayout.addView(keyboard.get(0));
        keyboard.get(0).setId(1);
        
    	for (int i=1; i < keyboard.size(); i++) {

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            
            if (keyboard.get(i).type == PianoKey.noteTypes.NORMAL) {
            	if (keyboard.get(i-1).type == PianoKey.noteTypes.NORMAL) {
                    params1.addRule(RelativeLayout.RIGHT_OF, keyboard.get(i-1).getId());
            	} else {
                    // A normal key after an altered one anchors to the key two back, so normal
                    // keys sit edge to edge. This needs keyboard.get(i-2) to be a normal key.
                    params1.addRule(RelativeLayout.RIGHT_OF, keyboard.get(i-2).getId());
            	}

                params1.width = keyWidthNormal;
                params1.height = keyHeightNormal;

            } else {
                params1.addRule(RelativeLayout.RIGHT_OF, keyboard.get(i-1).getId());

                params1.width = keyWidthAlt;
                params1.height = keyHeightAlt;
                params1.leftMargin -= params1.width/2;
            }
            keyboard.get(i).setLayoutParams(params1);
            keyboardLayout.addView(keyboard.get(i));
        	// Ids start at 1 and follow list order. The next key's RIGHT_OF rule reads this id, so
        	// it must be set before the next pass.
        	keyboard.get(i).setId(i+1);
        }

    	// Bring altered notes to the front of the layout for them not to be hidden behind white keys
    	for (int i=0; i<keyboard.size(); i++) {
    		// Altered keys are added between normal keys, so without this the following normal key
    		// would be drawn over them.
    		if (keyboard.get(i).type == PianoKey.noteTypes.ALTERAZIONE) keyboard.get(i).bringToFront();
    	}
    	
    	// Extend heigth of Piano Roll so imgkeys fit properly
    	keyboardLayout.getLayoutParams().height = keyHeightNormal; 
    	keyboardLayout.invalidate();
		
	}
	
	private void startTimer() {
		
		txtTimer.setText(String.valueOf(secondsLevel)); 
	
		// Clear all previous key selection
		for (int k=0; k < keyboard.size(); k++) {
			keyboard.get(k).setImageBitmap(keyboard.get(k).imgKey);
		}
    	
    	// Every note gets a new timer that replaces cdTimer, so a cancel only reaches the current
    	// one.
    	cdTimer = new CountDownTimer(secondsLevel * 1000, 1000) {
    		 
    		public void onTick(long millisUntilFinished) {
    			txtTimer.setText(String.valueOf((int) (millisUntilFinished / 1000))); 
    		}
    
    		public void onFinish() {
    		 
    			txtTimer.setText(String.valueOf(secondsLevel)); 
    			
        		// The first countdown after a start runs with positionInNoteArray at 0 and only
        		// leads in to note 1, so it never costs points. State 2 means a key was already
        		// pressed for this note, so only state 1 is penalised.
        		if (Global.statePlay == 1 && positionInNoteArray <= 10 && positionInNoteArray > 0) { // Time ran out on a note without any key being pressed
    				
					HitsInRow = 0;
					
					myScore = myScore - 5;	// -5 points if you don't press a note before time runs out
					
    				txtMessage.setBackgroundColor(Color.RED);
    				txtMessage.setText("-5");
    				txtMessage.setVisibility(View.VISIBLE);
    				
    				txtScore.setText(String.valueOf(myScore));

					if (Global.isMultiPlayer) { 
						// Send your score to the opponent
						sendScoreToBT();
					}

    			} else {
    				txtMessage.setVisibility(View.INVISIBLE);
    				            			
        		}
        		// Each finish moves on to the next note and restarts the countdown. A match is 11
        		// countdowns plus the 1 s delay: at 5 s per note that is 56 s from start to
        		// podium.
        		positionInNoteArray++;
        		txtNoteCount.setText(String.valueOf(positionInNoteArray));

        		
        		if (positionInNoteArray <= 10) {

        			// Position is 1-based here: note n plays arrayNoteIndex[n-1], and at position
        			// 11 the match ends instead.
        			indexNoteToBid = arrayNoteIndex[positionInNoteArray-1];
        			Global.soundPool.play(Global.soundPool_ids[indexNoteToBid], 1, 1, 1, 0, 1);

        			Global.statePlay = 1; // state "playing" 
        			
        			startTimer();
        			
        		} else if (positionInNoteArray  > 10) {
        			// The end of the game - You want to give the player the chance to play the last note so delay the calls
					new Handler().postDelayed(
						new Runnable() {
			        		public void run() {
			        			resetForEndMatch();
			        		}
			        	}, 1000);
        		}
    		}
    		
    	}.start();

	}
	
	private void resetForNewMatch() {
	
        myScore = 0;
        oppScore = 0;
        HitsInRow = 0;
       	positionInNoteArray = 0;

       	Global.statePlay = 1; // "playing" - this state is reset to 0 when the match ends

       	spinnerLevel.setEnabled(false);
       	btnPlaySingleNote.setEnabled(false);
        
        if (Global.isMultiPlayer) {
        
			txtOppScore.setText(String.valueOf(oppScore));
			
			if (imgResult.isShown()) keyboardLayout.removeView(imgResult);
			
		}
        
		btnStartStopMatch.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_stopmatch));

		// Clear all previous key selection
		for (int k=0; k<keyboard.size(); k++) {
			keyboard.get(k).setImageBitmap(keyboard.get(k).imgKey);
		}

		txtMessage.setVisibility(View.INVISIBLE);
		
		txtScore.setText(String.valueOf(myScore));
		
		txtNoteCount.setText(String.valueOf(positionInNoteArray));

		// Only single player or the server draws notes. The other device fills
		// arrayNoteIndex from code 2 and code 3 messages before code 0 arrives, and code 0 calls
		// this method, so drawing here would overwrite the notes it just received.
		if (!Global.isMultiPlayer || (Global.isMultiPlayer && Global.btRole == Global.SERVER)) {
			createIndexNoteArray();
		}
        
	}
	
	private void createIndexNoteArray() {
    	
		for (int i=0; i<10; i++) {
			// nextInt(keyboard.size()-1) yields 0..22 for the 24 keys, so the last key is never
			// asked. Every index fits in the byte sent by sendArrayNotesToBT.
			arrayNoteIndex[i] = randomNote.nextInt(keyboard.size()-1);
	
			try { // wait 15 ms
				Thread.sleep(15);
			} catch (Exception ex) { }		

		}
		
	}

	private void sendArrayNotesToBT() {
		// Reset the note position on the opponent's device so it can accept the new notes
		bufferOUT[0] = 2;
		// Code 2 goes first so the receiver writes the notes from slot 0. The 11 pauses of 150 ms
		// block the calling thread for about 1.65 s before the start message goes out.
		bufferOUT[1] = 0;
		cntdThread.write(bufferOUT);		

		try { // wait 150 ms
			Thread.sleep(150);
		} catch (Exception ex) { }		

		// Send all the notes to the opponent
		for (int i=0; i<10; i++) {
			bufferOUT[0] = 3;
			bufferOUT[1] = (byte) arrayNoteIndex[i];
			cntdThread.write(bufferOUT);		
			
			try { // wait 150 ms
				Thread.sleep(150);
			} catch (Exception ex) { }		
		}
		
	}
	
	private void sendScoreToBT() {
		// The score travels as two messages, its high byte under code 5, then its low byte under
		// code 1.
		bufferOUT[0] = 5;
		bufferOUT[1] = (byte) (myScore >> 8);
		cntdThread.write(bufferOUT);
		bufferOUT[0] = 1;
		bufferOUT[1] = (byte) myScore;
		cntdThread.write(bufferOUT);
	}

	private void resetForEndMatch() {
		
		btnStartStopMatch.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_startmatch));
		txtTimer.setText(String.valueOf(secondsLevel));
		// positionInNoteArray is 11 here, so the count is pinned to 10.
		txtNoteCount.setText(String.valueOf(10));
		Global.statePlay = 0; 	// "not playing"
	    cdTimer.cancel();
        spinnerLevel.setEnabled(true);
        btnPlaySingleNote.setEnabled(true);

        updateAchievementsOnEndMatch();
        
		// Only for MultiPlayer: podium
		if (Global.isMultiPlayer) {

			txtMessage.setVisibility(View.VISIBLE);
	        
	    	// A tie shows no podium image.
	    	if (myScore > oppScore) { 
		        
				imgResult.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.winner));
				keyboardLayout.addView(imgResult);
	        	
	        } else {
	        	
	        	if (myScore < oppScore) { 
	    		
		        	imgResult.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.loser));
					keyboardLayout.addView(imgResult);
		        	
	        	}
	        	
	        }

		}
        
	}

	private void updateAchievementsOnEndMatch() {

		// Every finished match while signed in counts toward the incremental achievements. The win
		// ones need a strictly higher score, and the final score goes to the leaderboard of the
		// current level.
		if (Global.mHelper.isSignedIn()) {
			
			Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_newcomer), 1);
			Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_strummer), 1);
			Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_musician), 1);
			Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_veteran), 1);
			
	    	if (Global.isMultiPlayer) {

	    		// Achievement update
	    		Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_shy), 1);
	    		Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_competitive), 1);
	    		Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_warmonger), 1);

		    	if (myScore > oppScore) { 

		    		Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_weak), 1);
		    		Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_strong), 1);
		    		Games.Achievements.increment(Global.mHelper.getApiClient(), getString(R.string.achievement_conqueror), 1);
		            
		        }
		                
	        }
	           
	    	// Monkey achievement for a score below -150
	    	if (myScore < -150) { 
	    		 
	    		Games.Achievements.unlock(Global.mHelper.getApiClient(), getString(R.string.achievement_monkey));
	      	
	        }
	                
	    	if (level == Global.gameLevels.EASY) {
	    		
	    		if (myScore > 0) {

	    			Games.Achievements.unlock(Global.mHelper.getApiClient(), getString(R.string.achievement_positive_score___easy));
	    		
	    		}
	    		Games.Leaderboards.submitScore(Global.mHelper.getApiClient(), getString(R.string.leaderboard_easy_leaderboard), myScore);
	    	}
	    	if (level == Global.gameLevels.MEDIUM) {
	    		
	    		if (myScore > 0) {
	    			
	    			Games.Achievements.unlock(Global.mHelper.getApiClient(), getString(R.string.achievement_positive_score__medium));
	    		
	    		}
	    		Games.Leaderboards.submitScore(Global.mHelper.getApiClient(), getString(R.string.leaderboard_medium_leaderboard), myScore);
	    	
	    	}
	    	if (level == Global.gameLevels.HARD) {
	    		
	    		if (myScore > 0) {
	    			
	    			Games.Achievements.unlock(Global.mHelper.getApiClient(), getString(R.string.achievement_positive_score__hard));
	    		
	    		}
	    		Games.Leaderboards.submitScore(Global.mHelper.getApiClient(), getString(R.string.leaderboard_hard_leaderboard), myScore);
	    	
	    	}
	    	if (level == Global.gameLevels.EXTREME) {
	    		
	    		if (myScore > 0) {
	    			
	    			Games.Achievements.unlock(Global.mHelper.getApiClient(), getString(R.string.achievement_positive_score__extreme));
	    		
	    		}
	    		Games.Leaderboards.submitScore(Global.mHelper.getApiClient(), getString(R.string.leaderboard_extreme_leaderboard), myScore);
	    	
	    	}

		}
	}
		
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				switch(v.getId()) {
				
				case R.id.btnStartStopMatch:

					if (Global.statePlay == 0) {
						// Pressing only swaps the button image; the action happens on release.
						btnStartStopMatch.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_startmatch_prsd));
					} else {
						btnStartStopMatch.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_stopmatch_prsd));
					}
					break;

				case R.id.btnPlaySingleNote:
					
					btnPlaySingleNote.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_singlenote_prsd));

					break;
				
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
	
				switch(v.getId()) {
				
				case R.id.btnStartStopMatch:
					
					// statePlay 0 means no match is running, so release starts one; any other
					// state stops it.
					if (Global.statePlay == 0) {

						resetForNewMatch();

						// If multiplayer then send notes to opponent before starting the timer
						if (Global.isMultiPlayer && Global.btRole == Global.SERVER) {
							// Send the random series of notes to challenge your opponent on
				    		sendArrayNotesToBT();
				    		// This sends the start match message to the opponent
				    		bufferOUT[0] = 0;
				    		// Start is sent only after all notes, since the receiver starts its
				    		// own countdown as soon as code 0 arrives.
				    		bufferOUT[1] = 0;
				    		cntdThread.write(bufferOUT);
						}
						startTimer();
					
					} else {

						stopMatch();

						// If multiplayer: 100 alerts opponent that you have stopped the match
						if (Global.isMultiPlayer && Global.btRole == Global.SERVER) {
							// This sends the stop match message to the opponent
							bufferOUT[0] = 100;
							// The receiver reads only the first byte for this code.
							bufferOUT[1] = 100;
							cntdThread.write(bufferOUT);
						}
						
					}

					break;
					
				case R.id.btnPlaySingleNote:

					// Clear all previous key selection
					for (int k=0; k < keyboard.size(); k++) {
						keyboard.get(k).setImageBitmap(keyboard.get(k).imgKey);
					}
			
					btnPlaySingleNote.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_singlenote));
					
					// As in createIndexNoteArray, the index is 0..22.
					indexNoteToBid = randomNote.nextInt(keyboard.size()-1);
		        	
	    			Global.soundPool.play(Global.soundPool_ids[indexNoteToBid], 1, 1, 1, 0, 1);
	    			
	    			Global.statePlay = 4;	// "4" references this case in the piano key touch listener
					
					break;
				
				}
			}
			return false;
		}
    	
    };
    
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			switch (position) {
			
			case 0:
				level = Global.gameLevels.EASY;
				secondsLevel = Global.SECONDS_EASY;
				break;
				
			case 1:
				level = Global.gameLevels.MEDIUM;
				secondsLevel = Global.SECONDS_MEDIUM;
				break;
				
			case 2:
				level = Global.gameLevels.HARD;
				secondsLevel = Global.SECONDS_HARD;
				break;
				
			case 3:
				level = Global.gameLevels.EXTREME;
				secondsLevel = Global.SECONDS_EXTREME;
				break;

			}

			txtTimer.setText(String.valueOf(secondsLevel)); 
			
	    	if (Global.isMultiPlayer) { 
				bufferOUT[0] = 4;	// value 4 is then used in the switch-case of processBTMessage() to change the level in the opponent
				bufferOUT[1] = (byte) secondsLevel;  // this passes the level (seconds available to play for) to the opponent
	    		cntdThread.write(bufferOUT);
	    	}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
    
	@Override
    protected void onStart() {
    	super.onStart();
    	if (Global.mHelper.isSignedIn()) {
    		
    		Global.mHelper.reconnectClient();
    		
    	}
    	
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        // exitPlay finishes the activity, so leaving the screen ends the match and, in
        // multiplayer, the connection.
        exitPlay();
    	
    }
    
    @Override 
    protected void onPause() {
    	super.onPause();

    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		exitPlay();
		
	}

	private void stopMatch() {

		btnStartStopMatch.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_startmatch));
		txtTimer.setText(String.valueOf(secondsLevel));
		Global.statePlay = 0; 
        spinnerLevel.setEnabled(true);
        btnPlaySingleNote.setEnabled(true);

		if (cdTimer != null) {
			cdTimer.cancel();
		}
    	txtMessage.setVisibility(View.INVISIBLE);
    	for (int k=0; k < keyboard.size(); k++) {
			keyboard.get(k).setImageBitmap(keyboard.get(k).imgKey);
		}
    	
	}
	
	private void exitPlay() {
        // soundPool is shared through Global and is created again in onCreate.
        Global.soundPool.release();
        if (cdTimer != null) {
        	cdTimer.cancel();
        }
        if (Global.isMultiPlayer) {
	        cntdThread.cancel();
        }
        this.finish();
		
	}
	
}
