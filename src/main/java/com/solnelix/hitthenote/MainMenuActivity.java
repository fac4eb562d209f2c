/*
 * Runs the main menu: six image buttons share one touch listener that swaps each button to its
 * pressed picture on press and back on release, then acts on the sign-in state held by the shared
 * Global.mHelper. onCreate builds that helper once per process, then wires the buttons and a
 * leaderboard picker dialog whose list items open Play Games leaderboard screens. Games screens
 * and the Bluetooth enable and discoverability prompts all start through startActivityForResult.
 * onActivityResult passes every result to the helper first, then uses codes 1 and 2 to chain the
 * Bluetooth steps before the challengers screen opens.
 */
package com.solnelix.hitthenote;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.games.Games;

public class MainMenuActivity extends Activity{
	GameHelper.GameHelperListener listener;
	ArrayAdapter<CharSequence> adapterLeaderBoard;
	/**
	 * Built once in Init_Screen and reused; shown on a leaderboard press only when signed in, and
	 * hidden after any item is picked.
	 */
	Dialog dialogLeaderBoards;
	ImageButton btnSignIn;
	ImageButton btnSingle;
	ImageButton btnMultiPlayer;
	ImageButton btnRules;
	ImageButton btnAchievements;
	ImageButton btnLeaderBoards;
	
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSignIn:
				Global.mHelper.beginUserInitiatedSignIn();
				btnSignIn.setEnabled(false);
				break;
			 
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Shared by all six menu buttons and dispatched on view id. A press (ACTION_DOWN) swaps in the
	 * _prsd image; a release (ACTION_UP) restores the normal image and, for most buttons, performs
	 * the action. Returning false leaves each event to the button's own touch handling.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v,MotionEvent event) 
		{
			
			switch (v.getId()) 
			{
				case R.id.btnLeaderBoards:
				{
					if( event.getAction() == MotionEvent.ACTION_DOWN )
					{
						btnLeaderBoards.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_leaderboard_prsd));
						// The leaderboard dialog opens on press rather than on release; when
						// signed out only a toast appears.
						if ( Global.mHelper.isSignedIn() )
						{
							dialogLeaderBoards.show();
						}
						else
						{
							Toast.makeText(getApplicationContext(), "You are not logged in", Toast.LENGTH_SHORT).show();
						}
					}
					else if( event.getAction() == MotionEvent.ACTION_UP )
					{
						btnLeaderBoards.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_leaderboard));
					}
					break;
				}
				case R.id.btnAchievement:
				{
					if( event.getAction() == MotionEvent.ACTION_DOWN )
					{
						btnAchievements.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_achievements_prsd));
						if ( Global.mHelper.isSignedIn() )
						{
							// onActivityResult hands this request code only to the helper.
							startActivityForResult(Games.Achievements.getAchievementsIntent(Global.mHelper.getApiClient()), Global.REQUEST_ACHIEVEMENTS);
						}
						else
						{
							Toast.makeText(getApplicationContext(), "You are not logged in", Toast.LENGTH_SHORT).show();
						}
					}
					else if( event.getAction() == MotionEvent.ACTION_UP )
					{
						btnAchievements.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_achievements));
					}
					break;
				}
				case R.id.btnSignIn:
				{
					if( event.getAction() == MotionEvent.ACTION_DOWN )
					{
						// The pressed image follows the current state: signout art when signed in,
						// signin art otherwise.
						if ( Global.mHelper.isSignedIn() )
						{
							btnSignIn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_signout_prsd));
						}
						else
						{
							btnSignIn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_signin_prsd));
						}
						
						break;
					}
					else if( event.getAction() == MotionEvent.ACTION_UP )
					{
						// Release toggles sign-in: when signed out it starts the user-initiated
						// sign-in, and when signed in it signs out. Both paths show the signin
						// image; after a successful sign-in the helper listener from createmHelper
						// switches it to the signout image.
						if ( !Global.mHelper.isSignedIn() )
						{
							btnSignIn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_signin));
							Global.mHelper.beginUserInitiatedSignIn();
						}
						else
						{
							btnSignIn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_signin));
							Global.mHelper.signOut();
							
						}
						break;
					}
				}
				// Cases from btnSignIn on break only inside their DOWN and UP branches, so any
				// other action (ACTION_MOVE, for example) falls through into this and the
				// following cases; each one tests the action again, so the event reaches default
				// with no effect.
				case R.id.btnRules:
				{
					if( event.getAction() == MotionEvent.ACTION_DOWN )
					{
						btnRules.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_rules_prsd));
						break;
					}
					else if( event.getAction() == MotionEvent.ACTION_UP )
					{
						btnRules.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_rules));
						Global.GS_startActivity(getBaseContext(), RulesActivity.class);
						break;
					}
				}
				case R.id.btnMultiPlayer:
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						btnMultiPlayer.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_multiplayer_prsd));
						break;
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						btnMultiPlayer.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_multiplayer));
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						 if (mBluetoothAdapter == null) 
						 {
						    // Device does not support Bluetooth
							 break;
						 }
						// If Bluetooth is off, the system enable prompt starts with request code 1
						// and onActivityResult carries on from there; if it is already on, the
						// challengers screen opens directly.
						if (!Global.btAdapter.isEnabled())
						{
						    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						    startActivityForResult(enableBtIntent, 1);
						}
						else
						{
							Global.GS_startActivity(getBaseContext(), ChallengersActivity.class);
						}	
						break;
					}
				}
				case R.id.btnSingle:
				{
					if ( event.getAction() == MotionEvent.ACTION_DOWN )
					{
						btnSingle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_single_prsd));
						// Single-player mode is set on press, so Global.isMultiPlayer is already
						// false when PlayActivity starts on release.
						Global.isMultiPlayer = false;
						break;
					}
					else if ( event.getAction() == MotionEvent.ACTION_UP )
					{
						btnSingle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_single));
						Global.GS_startActivity(getBaseContext(), PlayActivity.class);
						break;
					}
				}
				default:
				break;
			}
			return false;
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Positions 0 to 3 must follow the order of the entries in arrayLeaderBoards. The request
			// code goes only to the helper in onActivityResult.
			if(Global.mHelper.isSignedIn())
			{
				switch (position) {
				case 0:
						startActivityForResult(
								Games.Leaderboards.getLeaderboardIntent(
										Global.mHelper.getApiClient(),
										getString(R.string.leaderboard_easy_leaderboard)),
								Global.REQUEST_LEADERBOARDS);
					break;
				case 1:
						startActivityForResult(
								Games.Leaderboards.getLeaderboardIntent(
										Global.mHelper.getApiClient(),
										getString(R.string.leaderboard_medium_leaderboard)),
								Global.REQUEST_LEADERBOARDS);
					break;
				case 2:
						startActivityForResult(
								Games.Leaderboards.getLeaderboardIntent(
										Global.mHelper.getApiClient(),
										getString(R.string.leaderboard_hard_leaderboard)),
								Global.REQUEST_LEADERBOARDS);
					break;
				case 3:
						startActivityForResult(
								Games.Leaderboards.getLeaderboardIntent(
										Global.mHelper.getApiClient(),
										getString(R.string.leaderboard_extreme_leaderboard)),
								Global.REQUEST_LEADERBOARDS);
					break;
				default:
					break;
				}
				
			}
			// The dialog closes after every pick, whether or not a leaderboard screen was started;
			// positions outside 0 to 3 only close it.
			dialogLeaderBoards.hide();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		// createmHelper must run before onStart and before any button touch, since both
		// dereference Global.mHelper.
		createmHelper();
		Init_Screen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start, menu);
		return true;
	}
	
	/**
	 * Attaches the one shared touch listener to all six buttons and builds the leaderboard dialog,
	 * whose ListView is filled from R.array.arrayLeaderBoards; those list positions drive
	 * onItemClickListener.
	 */
	void Init_Screen()
	{
		btnSingle = (ImageButton) findViewById(R.id.btnSingle);
		btnMultiPlayer = (ImageButton) findViewById(R.id.btnMultiPlayer);
		btnSignIn = (ImageButton) findViewById(R.id.btnSignIn);
		btnRules = (ImageButton) findViewById(R.id.btnRules);
		btnAchievements = (ImageButton) findViewById(R.id.btnAchievement);
		btnLeaderBoards = (ImageButton) findViewById(R.id.btnLeaderBoards);
		
		btnSingle.setOnTouchListener(onTouchListener);
		btnMultiPlayer.setOnTouchListener(onTouchListener);
		btnSignIn.setOnTouchListener(onTouchListener);
		btnRules.setOnTouchListener(onTouchListener);
		btnAchievements.setOnTouchListener(onTouchListener);
		btnLeaderBoards.setOnTouchListener(onTouchListener);
		
		dialogLeaderBoards = new Dialog(this);
		dialogLeaderBoards.setContentView(R.layout.dialog_leaderboards);
		ListView lv = (ListView) dialogLeaderBoards.findViewById(R.id.lstvLeaderBoards);
		dialogLeaderBoards.setCancelable(true);
		dialogLeaderBoards.setTitle("Select a LeaderBoard");
		// Creating an ArrayAdapter using the string
		// array and a default spinner layout
		adapterLeaderBoard = ArrayAdapter.createFromResource(this,
				R.array.arrayLeaderBoards, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapterLeaderBoard.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the list
		lv.setAdapter(adapterLeaderBoard);
		lv.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the helper first, including the achievements and leaderboard codes,
		// which get no handling of their own below.
		Global.mHelper.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Code 1 is the Bluetooth enable prompt. On RESULT_OK it asks for discoverability for
			// 300 seconds under code 2 and also opens the challengers screen at once; any other
			// result ends here.
			case 1:
				if (resultCode == RESULT_OK) 
				{
				    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
				    startActivityForResult(discoverableIntent, 2);
				    Global.GS_startActivity(getBaseContext(), ChallengersActivity.class);
				}
			break;
			// Code 2 comes from the discoverability request made in case 1.
			case 2:
			{
				if (resultCode == RESULT_OK) {
					 Global.GS_startActivity(getBaseContext(), ChallengersActivity.class);
				}
				break;
			}
		}
	}
	
	
		
	@Override
	protected void onStart() {
		super.onStart();
		// Forwards each start to the shared helper; Global.mHelper already exists here because
		// onCreate runs createmHelper first.
		Global.mHelper.onStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // Stops the helper and finishes, then System.exit(0) ends the whole process, so all static
	    // Global state, the helper included, is lost and the next launch builds it again in
	    // createmHelper.
	    Global.mHelper.onStop();
	    this.finish();
		System.exit(0);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void createmHelper()
	{
		// Guarded so the helper is made only once per process; a recreated activity reuses the
		// existing helper, whose listener still refers to the activity that created it.
		if ( Global.mHelper == null )
		{
			GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {
                @Override
                public void onSignInSucceeded() {
                    // Both callbacks only refresh the sign-in button image; runOnUiThread runs
                    // that update on the UI thread whatever thread the callback comes from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSignInOutButtonVisibility();
                        }
                    });
                }
                @Override
                public void onSignInFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSignInOutButtonVisibility();
                        }
                    });
                }
            };
			Global.mHelper = new GameHelper(this, 3);
            // An exception from setup is caught and dropped; Global.mHelper stays assigned either
            // way.
            try {
            	Global.mHelper.setup(listener);
            }catch (Exception e ) {
                // there was a problem initializing Google Play services;
            }
			}
	}
	private void setSignInOutButtonVisibility() {
        if (Global.mHelper.isSignedIn()) {
        	btnSignIn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_signout));
        } else {
        	btnSignIn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_signin));
        }
    }
}
