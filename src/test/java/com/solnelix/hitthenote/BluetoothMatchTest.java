/*
 * Plays two-phone matches in which the test acts as the other phone over a Robolectric shadow
 * socket. receive feeds bytes as if the other phone wrote them, and sent drains what the app
 * wrote; both carry two-byte code, value messages. In the first test this phone accepted the
 * connection, so it picks the level, starts and stops the match and sends the notes. In the second
 * it connected out, so it takes all of that from the socket. Incoming bytes reach the screen
 * through ConnectedThread's handler, so each check runs the main looper until they arrive.
 */
package com.solnelix.hitthenote;

import static com.solnelix.hitthenote.ChallengersActivityTest.connectFrom;
import static com.solnelix.hitthenote.ChallengersActivityTest.connectTo;
import static com.solnelix.hitthenote.ChallengersActivityTest.device;
import static com.solnelix.hitthenote.ChallengersActivityTest.nextStarted;
import static com.solnelix.hitthenote.ChallengersActivityTest.openChallengers;
import static com.solnelix.hitthenote.ChallengersActivityTest.waitUntil;
import static com.solnelix.hitthenote.MainMenuActivityTest.press;
import static com.solnelix.hitthenote.MainMenuActivityTest.shows;
import static com.solnelix.hitthenote.PlayActivityTest.heardNote;
import static com.solnelix.hitthenote.PlayActivityTest.key;
import static com.solnelix.hitthenote.PlayActivityTest.text;
import static com.solnelix.hitthenote.PlayActivityTest.waitSeconds;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluetoothMatchTest {

    /** What the app wrote to the other phone so far, as two-byte messages code, value. */
    static byte[] sent(BluetoothSocket socket) throws IOException {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return bytes;
    }

    /** The other phone writes its messages to this one. */
    static void receive(BluetoothSocket socket, int... message) throws IOException {
        // Only the low byte of each int is written, so -1 arrives as 0xFF and 200 - 256 as 0xC8,
        // the unsigned 200.
        for (int b : message) {
            shadowOf(socket).getInputStreamFeeder().write(b);
        }
        // Flushing makes the bytes readable by ConnectedThread's readFully, which blocks until a
        // full two-byte message is there.
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    @Test
    public void serverSendsLevelNotesStartScoresAndStop() throws Exception {
        ChallengersActivity challengers = openChallengers();
        // connectFrom makes the other phone connect in, so this phone is the server and the
        // accepted socket is the one the app writes to.
        BluetoothSocket socket = connectFrom(challengers, device("00:11:22:33:44:77", "Carla"));
        ActivityController<PlayActivity> controller =
                Robolectric.buildActivity(PlayActivity.class, nextStarted(challengers, PlayActivity.class)).setup();
        PlayActivity play = controller.get();
        assertEquals("Carla", text(play, R.id.txtOppName));
        // Level index 3 is one second per note. The app sends code 4 with the seconds: 4,5 for the
        // initial selection of index 0 and 4,1 for this one.
        play.spinnerLevel.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        byte[] levels = sent(socket); // the first selection, then each one the player makes
        assertArrayEquals(new byte[] {4, 5}, new byte[] {levels[0], levels[1]});
        assertArrayEquals(new byte[] {4, 1}, new byte[] {levels[levels.length - 2], levels[levels.length - 1]});

        press(play.btnStartStopMatch);
        byte[] start = sent(socket);
        // 24 bytes are twelve messages: a 2,0 opener, ten 3,note pairs and a closing 0,0.
        assertEquals(24, start.length);
        assertArrayEquals(new byte[] {2, 0}, new byte[] {start[0], start[1]});
        assertArrayEquals(new byte[] {0, 0}, new byte[] {start[22], start[23]});
        // At level 3 the first note sounds after one second.
        waitSeconds(1);
        int note = heardNote(play);
        assertArrayEquals(new byte[] {3, (byte) note}, new byte[] {start[2], start[3]});
        press(key(play, note));
        // Score 5 goes as code 5 with the high byte 0, then code 1 with the low byte 5.
        assertArrayEquals(new byte[] {5, 0, 1, 5}, sent(socket)); // a score's high byte, then its low byte
        waitSeconds(2); // the second note sounds, and no key is pressed for it
        // A note with no key costs 5, so 5 falls to 0.
        assertArrayEquals(new byte[] {5, 0, 1, 0}, sent(socket));

        // The other phone ends level with this one: a tie shows no podium.
        receive(socket, 5, -1, 1, -40);
        // The opponent's -40 comes as high byte 0xFF and low byte 0xD8, which is -40 as a 16-bit
        // value.
        waitUntil(() -> text(play, R.id.txtOppScore).equals("-40"));
        // Eight more missed notes at -5 each take 0 to -40, equal to the opponent's score.
        waitSeconds(10);
        assertEquals("10", text(play, R.id.txtNoteCount));
        assertEquals("-40", text(play, R.id.txtScore));
        assertNull(play.imgResult.getParent());

        // Starting a new match sends a new start burst, which is discarded, so that the stop
        // message is the first byte left.
        press(play.btnStartStopMatch);
        sent(socket);
        press(play.btnStartStopMatch);
        // Stopping sends code 100 first and returns statePlay to 0.
        assertEquals(100, sent(socket)[0]);
        assertEquals(0, Global.statePlay);

        assertTrue(socket.isConnected());
        // Pausing and stopping the play screen is expected to close the shared socket.
        controller.pause().stop();
        assertFalse(socket.isConnected());
    }

    @Test
    public void clientPlaysTheServersMatch() throws Exception {
        ChallengersActivity challengers = openChallengers();
        // Connecting out makes this phone the client; its socket is the one the app put in
        // Global.socket.
        connectTo(challengers, device("00:11:22:33:44:88", "Dario"));
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, nextStarted(challengers, PlayActivity.class)).setup().get();
        BluetoothSocket socket = Global.socket;
        assertEquals("Dario", text(play, R.id.txtOppName));

        // Code 4 with value 2 sets the level to two seconds per note, shown in txtTime.
        receive(socket, 4, 2);
        waitUntil(() -> text(play, R.id.txtTime).equals("2"));
        int[] notes = {0, 3, 5, 7, 9, 12, 15, 18, 20, 22};
        receive(socket, 2, 0);
        for (int note : notes) {
            receive(socket, 3, note);
        }
        // The closing 0,0 starts the match, which also locks the level spinner.
        receive(socket, 0, 0);
        waitUntil(() -> Global.statePlay == 1);
        assertFalse(play.spinnerLevel.isEnabled());
        receive(socket, 5, 0, 1, 200 - 256); // a score beyond one signed byte
        waitUntil(() -> text(play, R.id.txtOppScore).equals("200"));

        // The first note sounds after one two-second countdown, and then one every two seconds.
        waitSeconds(2);
        for (int note : notes) {
            assertEquals(note, heardNote(play));
            press(key(play, note));
            waitSeconds(2);
        }
        waitSeconds(1);
        // Ten right keys in a row score 5, 5, 10, 15, 20, 25, 30, 35, 40, 45, which totals 230.
        assertEquals("230", text(play, R.id.txtScore));
        byte[] scores = sent(socket);
        // 230 is above 127, so its low byte is sent as (byte) 230, that is -26.
        assertArrayEquals(new byte[] {5, 0, 1, (byte) 230}, Arrays.copyOfRange(scores, scores.length - 4, scores.length));
        // 230 beats the opponent's 200, so the winner image is laid over the keyboard until it is
        // clicked.
        assertTrue(shows(play.imgResult, R.drawable.winner));
        ViewGroup keyboard = play.findViewById(R.id.rellay_keyboard);
        assertEquals(keyboard, play.imgResult.getParent());
        play.imgResult.performClick();
        assertNull(play.imgResult.getParent());

        // A new 0,0 from the server starts a match, and code 100 stops it, which unlocks the
        // spinner again.
        receive(socket, 0, 0);
        waitUntil(() -> Global.statePlay == 1);
        receive(socket, 100, 100);
        waitUntil(() -> Global.statePlay == 0);
        assertTrue(play.spinnerLevel.isEnabled());
    }
}
