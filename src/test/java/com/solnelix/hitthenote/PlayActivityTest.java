/*
 * Checks the play screen in single-player mode, opened from the main menu: free play on the 24-key
 * keyboard, the single note button, timed ten-note matches, scoring, and results sent to Play
 * Games. Time passes only when the test idles the main looper, so a match moves on one note per
 * level-length of waitSeconds. heardNote finds the sounded note in the shadow SoundPool by raw
 * resource. Keys are found by view id, note index plus one. Its helpers also serve the Bluetooth
 * match tests.
 */
package com.solnelix.hitthenote;

import static com.solnelix.hitthenote.MainMenuActivityTest.launch;
import static com.solnelix.hitthenote.MainMenuActivityTest.press;
import static com.solnelix.hitthenote.MainMenuActivityTest.shows;
import static com.solnelix.hitthenote.MainMenuActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /** From a new main menu, releasing btnSingle opens the play screen. */
    static PlayActivity openSinglePlayer(boolean signIn) {
        // statePlay is static, so it is reset in case an earlier test left a match running.
        Global.statePlay = 0;
        MainMenuActivity menu = launch();
        if (signIn) {
            press(menu.findViewById(R.id.btnSignIn));
        }
        press(menu.findViewById(R.id.btnSingle));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PlayActivity.class, started).setup().get();
    }

    static PianoKey key(PlayActivity play, int noteIndex) {
        // Key views take ids 1 to 24, so note index 0 has id 1.
        return play.findViewById(R.id.rellay_keyboard).findViewById(noteIndex + 1);
    }

    static int soundOf(PlayActivity play, int noteIndex) {
        // The raw resource is looked up by the file name that Global.Note_files gives for the
        // note.
        return play.getResources().getIdentifier(Global.Note_files[noteIndex], "raw", play.getPackageName());
    }

    /** The note that sounded since the last call, as a player hears it. */
    static int heardNote(PlayActivity play) {
        // Indices are scanned from 0 to 23, and the played record is cleared on the first hit, so
        // the next call sees only notes played later; if none sounded, the test fails.
        ShadowSoundPool pool = shadowOf(Global.soundPool);
        for (int i = 0; i < 24; i++) {
            if (pool.wasResourcePlayed(soundOf(play, i))) {
                pool.clearPlayed();
                return i;
            }
        }
        throw new AssertionError("no note sounded");
    }

    static void waitSeconds(int seconds) {
        // idleFor moves the looper clock forward and runs every delayed message that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(PlayActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    static int background(TextView v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** Plays a whole match of ten notes, pressing the right key each time. */
    static void playRightKeys(PlayActivity play, int seconds) {
        press(play.btnStartStopMatch);
        // One level-length passes before the first note sounds. After each right key one more
        // passes for the next note, and the final second lets the last note end.
        waitSeconds(seconds);
        for (int n = 0; n < 10; n++) {
            press(key(play, heardNote(play)));
            waitSeconds(seconds);
        }
        waitSeconds(1);
    }

    @Test
    public void freePlayKeysSoundTheirNotes() {
        PlayActivity play = openSinglePlayer(false);
        for (int i = 0; i < 24; i++) {
            assertTrue(Global.soundPool_ids[i] > 0);
            // Positions 2, 4, 7, 9 and 11 in each octave are the altered keys. For example i 13
            // gives 13 % 12 + 1 = 2, which is altered, and i 14 gives 3, which is normal.
            int inOctave = i % 12 + 1;
            boolean altered = inOctave == 2 || inOctave == 4 || inOctave == 7 || inOctave == 9 || inOctave == 11;
            assertEquals(altered ? PianoKey.noteTypes.ALTERAZIONE : PianoKey.noteTypes.NORMAL, key(play, i).type);
        }
        PianoKey k = key(play, 14);
        // The down touch sounds the note and shows key_prsd; the up touch restores the plain key
        // image.
        touch(k, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(Global.soundPool).wasResourcePlayed(soundOf(play, 14)));
        assertTrue(shows(k, R.drawable.key_prsd));
        touch(k, MotionEvent.ACTION_UP);
        assertTrue(shows(k, R.drawable.key));
    }

    @Test
    public void singleNoteShowsHitOrMiss() {
        PlayActivity play = openSinglePlayer(false);
        press(play.btnPlaySingleNote);
        press(key(play, heardNote(play)));
        assertEquals("HIT!", text(play, R.id.txtMessage));
        assertEquals(Color.GREEN, background(play.txtMessage));

        press(play.btnPlaySingleNote);
        PianoKey right = key(play, heardNote(play));
        int wrong = 0;
        // A key of the other type cannot be the right one, so the press is a sure miss, after
        // which the right key is marked.
        while (key(play, wrong).type == right.type) { // a key of the other colour
            wrong++;
        }
        press(key(play, wrong));
        assertEquals("MISS", text(play, R.id.txtMessage));
        assertEquals(Color.RED, background(play.txtMessage));
        assertTrue(shows(right, right.type == PianoKey.noteTypes.NORMAL ? R.drawable.keyright : R.drawable.keyaltright));
    }

    @Test
    public void matchPlaysTenNotesAtTheChosenLevelThenEnds() {
        PlayActivity play = openSinglePlayer(false);
        Spinner spinner = play.spinnerLevel;
        int[] seconds = {5, 4, 2, 1};
        // Selections go from 3 down to 0, so each one changes from the default index 0; the
        // expected seconds for indices 0 to 3 are 5, 4, 2 and 1.
        for (int level = 3; level >= 0; level--) {
            spinner.setSelection(level);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(String.valueOf(seconds[level]), text(play, R.id.txtTime));
        }
        // Index 2 gives two seconds per note.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        press(play.btnStartStopMatch);
        assertFalse(spinner.isEnabled());
        assertTrue(shows(play.btnStartStopMatch, R.drawable.btn_stopmatch));
        waitSeconds(2);
        // The note counter moves up by one with each note, two seconds apart.
        for (int n = 1; n <= 10; n++) {
            heardNote(play);
            assertEquals(String.valueOf(n), text(play, R.id.txtNoteCount));
            waitSeconds(2);
        }
        // A second after the tenth note the match has ended: the spinner is unlocked and the
        // button shows start again.
        waitSeconds(1);
        assertEquals("10", text(play, R.id.txtNoteCount));
        assertTrue(spinner.isEnabled());
        assertTrue(shows(play.btnStartStopMatch, R.drawable.btn_startmatch));
        assertEquals(0, Global.statePlay);

        // Releasing the button during a match stops it.
        press(play.btnStartStopMatch);
        waitSeconds(2);
        // Stopping after the first note freezes the counter at 1, even after ten more seconds.
        press(play.btnStartStopMatch);
        assertEquals(0, Global.statePlay);
        assertTrue(spinner.isEnabled());
        waitSeconds(10);
        assertEquals("1", text(play, R.id.txtNoteCount));
    }

    @Test
    public void matchScoring() {
        PlayActivity play = openSinglePlayer(false);
        press(play.btnStartStopMatch);
        waitSeconds(5);
        int[] expected = {5, 10, 20, 35};
        for (int n = 0; n < 4; n++) { // right keys: 5, 5, then (hits in a row - 1) * 5
            press(key(play, heardNote(play)));
            // With the hit streak: 5, then 5 for 10, then 2 * 5 for 20, then 3 * 5 for 35.
            assertEquals(String.valueOf(expected[n]), text(play, R.id.txtScore));
            waitSeconds(5);
        }
        // The neighbouring key scores 0 and leaves the total at 35.
        press(key(play, heardNote(play) + 1)); // the key next to the right one
        assertEquals("0", text(play, R.id.txtMessage));
        assertEquals("35", text(play, R.id.txtScore));
        waitSeconds(5);

        int note = heardNote(play);
        press(key(play, note >= 3 ? note - 3 : note + 3)); // three keys away: -3.75, cast to int
        assertEquals("-3", text(play, R.id.txtMessage));
        // -3.75 truncates to -3, not -4, so 35 falls to 32.
        assertEquals("32", text(play, R.id.txtScore));
        waitSeconds(5);

        heardNote(play); // no key before the countdown ends, and the single note button is off
        press(play.btnPlaySingleNote);
        waitSeconds(5);
        // A note with no key costs 5, so 32 falls to 27.
        assertEquals("-5", text(play, R.id.txtMessage));
        assertEquals("27", text(play, R.id.txtScore));

        int right = heardNote(play); // the row starts again; a second key counts no more
        // After the miss the streak starts over, so the right key scores 5 again, making 32, and
        // the extra key for the same note changes nothing.
        press(key(play, right));
        press(key(play, right + 1));
        assertEquals("32", text(play, R.id.txtScore));
    }

    @Test
    public void matchResultsGoToPlayGamesWhenSignedIn() {
        // These records of Games calls are static, so they are cleared before the test.
        Games.Achievements.increments.clear();
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.scores.clear();
        PlayActivity play = openSinglePlayer(false);
        // While signed out, a finished match sends no score and increments no achievement.
        playRightKeys(play, 5);
        assertTrue(Games.Achievements.increments.isEmpty());
        assertTrue(Games.Leaderboards.scores.isEmpty());

        play = openSinglePlayer(true);
        play.spinnerLevel.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        playRightKeys(play, 1);
        String leaderboard = play.getString(R.string.leaderboard_extreme_leaderboard);
        // Ten right keys at the extreme level total 230. That total goes only to the extreme
        // leaderboard, and four achievements are incremented once each.
        assertEquals(Long.valueOf(230), Games.Leaderboards.scores.get(leaderboard));
        assertEquals(1, Games.Leaderboards.scores.size());
        for (int id : new int[] {R.string.achievement_newcomer, R.string.achievement_strummer,
                R.string.achievement_musician, R.string.achievement_veteran}) {
            assertEquals(Integer.valueOf(1), Games.Achievements.increments.get(play.getString(id)));
        }
        assertEquals(4, Games.Achievements.increments.size());
        // The positive score at the extreme level unlocks only that one achievement.
        assertTrue(Games.Achievements.unlocked.contains(play.getString(R.string.achievement_positive_score__extreme)));
        assertEquals(1, Games.Achievements.unlocked.size());
    }
}
