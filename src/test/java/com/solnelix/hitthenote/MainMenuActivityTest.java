/*
 * Checks the main menu started as the launcher starts it: its six buttons, sign-in through
 * GameHelper, the achievements and leaderboard screens, the rules screen and llImageButton.
 * launch, press, touch and shows are also used by the other tests. Each launch clears
 * Global.mHelper, so every test begins from a first launch, signed out. Some buttons act on the
 * down touch and others on release, so tests send either a lone down or a full press.
 */
package com.solnelix.hitthenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /** Starts the app as the launcher does, on a first launch. */
    static MainMenuActivity launch() {
        // The launch test expects the menu to set up a new helper; a helper left from an earlier
        // test would carry its signed-in state over.
        Global.mHelper = null;
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the package's launch intent checks that the manifest makes MainMenuActivity
        // the launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
    }

    static void touch(View v, int action) {
        // The event is at x 0, y 0 with zero times and no meta state; the views are not expected
        // to care where they are touched.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** A press as a player makes it: down, then up. */
    static void press(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
    }

    static boolean shows(ImageView v, int drawable) {
        // Drawables are compared by their pixels because the view holds its own decoded copy, not
        // the same object. A drawable that is not a BitmapDrawable throws ClassCastException here.
        return ((BitmapDrawable) v.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(v.getResources(), drawable));
    }

    @Test
    public void launcherShowsSixButtonsAndSetsUpTheHelper() {
        MainMenuActivity activity = launch();
        int[] buttons = {R.id.btnSingle, R.id.btnMultiPlayer, R.id.btnSignIn, R.id.btnRules,
                R.id.btnAchievement, R.id.btnLeaderBoards};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertNotNull(Global.mHelper.getApiClient());
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
        System.out.println("Main menu started: " + buttons.length + " buttons shown");
    }

    @Test
    public void signInButtonSignsInAndOut() {
        MainMenuActivity activity = launch();
        ImageView btnSignIn = activity.findViewById(R.id.btnSignIn);
        assertFalse(Global.mHelper.isSignedIn());

        // The button toggles: a press while signed out signs in at once and switches the image to
        // btn_signout.
        press(btnSignIn);
        assertTrue(Global.mHelper.isSignedIn());
        assertTrue(shows(btnSignIn, R.drawable.btn_signout));

        press(btnSignIn);
        assertFalse(Global.mHelper.isSignedIn());
        assertTrue(shows(btnSignIn, R.drawable.btn_signin));
    }

    @Test
    public void achievementsOpenOnlyWhenSignedIn() {
        MainMenuActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        View btnAchievement = activity.findViewById(R.id.btnAchievement);

        // A down touch alone opens achievements; while signed out it shows a toast and starts
        // nothing.
        touch(btnAchievement, MotionEvent.ACTION_DOWN);
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        press(activity.findViewById(R.id.btnSignIn));
        touch(btnAchievement, MotionEvent.ACTION_DOWN);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Achievements use request code 3 and leaderboards 4, after the Bluetooth codes 1 and 2.
        assertEquals(3, started.requestCode);
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, started.intent.getAction());

        // Signed out from the achievements screen: the helper signs out and the button is redrawn.
        shadow.receiveResult(started.intent, GameHelper.RESULT_RECONNECT_REQUIRED, null);
        // The result is expected to reach GameHelper.onActivityResult, which signs out for this
        // request code and response code and tells the listener.
        assertFalse(Global.mHelper.isSignedIn());
        assertTrue(shows((ImageView) activity.findViewById(R.id.btnSignIn), R.drawable.btn_signin));
    }

    @Test
    public void leaderboardDialogOpensTheChosenLevel() {
        MainMenuActivity activity = launch();
        View btnLeaderBoards = activity.findViewById(R.id.btnLeaderBoards);

        touch(btnLeaderBoards, MotionEvent.ACTION_DOWN);
        assertEquals("You are not logged in", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        press(activity.findViewById(R.id.btnSignIn));
        touch(btnLeaderBoards, MotionEvent.ACTION_DOWN);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.lstvLeaderBoards);
        // The dialog lists one leaderboard for each of the four levels.
        assertEquals(4, list.getAdapter().getCount());

        // Clicking position 2 opens the hard leaderboard and closes the dialog.
        list.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_hard_leaderboard),
                started.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rulesButtonOpensTheRules() {
        MainMenuActivity activity = launch();
        press(activity.findViewById(R.id.btnRules));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), started.getComponent().getClassName());

        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, started).setup().get();
        ViewGroup content = rules.findViewById(android.R.id.content);
        // The rules text is the first child of the layout's root view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("10 notes"));
    }

    @Test
    public void llImageButtonShowsTheDrawableItsLayoutNames() {
        // The imgDefault attribute names the drawable that the button shows when created.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.imgDefault, "@drawable/btn_startmatch").build();
        assertTrue(shows(new llImageButton(RuntimeEnvironment.getApplication(), attrs), R.drawable.btn_startmatch));
    }
}
