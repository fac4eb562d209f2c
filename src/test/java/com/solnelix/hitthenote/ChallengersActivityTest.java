/*
 * Checks the challengers screen, where phones find each other through Robolectric's shadow
 * Bluetooth adapter and one of them becomes server or client before the play screen opens. Each
 * test reaches it from the main menu with Bluetooth on. Found devices are sent in as ACTION_FOUND
 * broadcasts. Another phone either connects in through the private server socket of the activity's
 * AcceptThread or is connected to by pressing its row's button. Connections finish on Bluetooth
 * threads and come back through the main looper, so waitUntil pumps it until the expected state
 * appears. The helpers here are also used by the match tests.
 */
package com.solnelix.hitthenote;

import static com.solnelix.hitthenote.MainMenuActivityTest.launch;
import static com.solnelix.hitthenote.MainMenuActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChallengersActivityTest {

    static void bluetooth(boolean enabled) {
        // The app reads the adapter from Global.btAdapter, so it is set and switched on or off
        // before the menu is launched.
        Global.btAdapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(Global.btAdapter).setEnabled(enabled);
    }

    static BluetoothDevice device(String address, String name) {
        // The shadow device takes any name, null included, which the list test uses for a device
        // whose name is not known yet.
        BluetoothDevice device = Global.btAdapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Runs the main looper until what a Bluetooth thread hands on has arrived. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The check runs once before any sleep. After that it gets up to 500 rounds of 10 ms,
        // about five seconds, with the looper idled each round, and fails the test if the
        // condition never holds.
        boolean arrived = done.getAsBoolean();
        for (int i = 0; i < 500 && !arrived; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            arrived = done.getAsBoolean();
        }
        assertTrue(arrived);
    }

    /** From the main menu with Bluetooth on, releasing btnMultiPlayer opens the challengers. */
    static ChallengersActivity openChallengers() {
        // With Bluetooth off, the menu would ask to enable it instead of opening this screen.
        bluetooth(true);
        MainMenuActivity menu = launch();
        press(menu.findViewById(R.id.btnMultiPlayer));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(ChallengersActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ChallengersActivity.class, started).setup().get();
    }

    static void found(BluetoothDevice device) {
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling delivers the broadcast to the activity's receiver before the test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewGroup row(ChallengersActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lstvBtDevices);
        // A ListView has no child rows until it is laid out, so getChildAt would return null
        // without this layout.
        list.layout(0, 0, 480, 800);
        return (ViewGroup) list.getChildAt(position);
    }

    static Intent nextStarted(Activity activity, Class<?> expected) throws InterruptedException {
        // The one-element array holds the intent because a lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Another phone connects to the listening AcceptThread; returns the accepted socket. */
    static BluetoothSocket connectFrom(ChallengersActivity activity, BluetoothDevice other) throws Exception {
        // mmServerSocket is private, so reflection is used to reach the socket that the activity's
        // acceptThread is accepting on.
        Field listening = AcceptThread.class.getDeclaredField("mmServerSocket");
        listening.setAccessible(true);
        BluetoothServerSocket server = (BluetoothServerSocket) listening.get(activity.acceptThread);
        // deviceConnected makes the pending accept return a socket from the other device.
        BluetoothSocket accepted = shadowOf(server).deviceConnected(other);
        // The accepted socket counts as taken over only once the app has stored it in
        // Global.socket.
        waitUntil(() -> Global.socket == accepted);
        return accepted;
    }

    /** The other phone is found, and this one presses the button of its row; returns the row. */
    static ViewGroup connectTo(ChallengersActivity activity, BluetoothDevice other) {
        found(other);
        ViewGroup row = row(activity, 0);
        // In a row, child 0 is the device name, child 1 the connect button and child 2 a status
        // text.
        row.getChildAt(1).performClick();
        return row;
    }

    @Test
    public void multiPlayerButtonAsksForBluetoothWhenItIsOff() {
        // Without Bluetooth support, pressing the button starts nothing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainMenuActivity menu = launch();
        press(menu.findViewById(R.id.btnMultiPlayer));
        assertNull(shadowOf(menu).getNextStartedActivity());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // With Bluetooth supported but off, the menu asks to enable it with request code 1.
        bluetooth(false);
        press(menu.findViewById(R.id.btnMultiPlayer));
        ShadowActivity shadow = shadowOf(menu);
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        assertEquals(1, enable.requestCode);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        // After the user accepts, two activities start: a 300-second discoverable request with
        // code 2 and the challengers screen. The test does not fix their order, so it tells them
        // apart by request code.
        shadow.receiveResult(enable.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult first = shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult second = shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult discoverable = first.requestCode == 2 ? first : second;
        assertEquals(2, discoverable.requestCode);
        assertEquals(300, discoverable.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        Intent challengers = (first.requestCode == 2 ? second : first).intent;
        assertEquals(ChallengersActivity.class.getName(), challengers.getComponent().getClassName());
    }

    @Test
    public void foundDevicesFillTheListOnceAndRefreshClearsIt() {
        ChallengersActivity activity = openChallengers();
        ListView list = activity.findViewById(R.id.lstvBtDevices);
        // The second Anna has an address already listed, so it adds no row, and the unnamed device
        // is listed under its address; that leaves 3 rows.
        found(device("00:11:22:33:44:55", "Anna"));
        found(device("00:11:22:33:44:66", "Bruno"));
        found(device("00:11:22:33:44:55", "Anna"));
        found(device("00:11:22:33:44:77", null)); // its name is not known yet
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bruno", ((TextView) row(activity, 1).getChildAt(0)).getText().toString());
        assertEquals("00:11:22:33:44:77", ((TextView) row(activity, 2).getChildAt(0)).getText().toString());

        // Stopping discovery first means that isDiscovering after Refresh shows a new search was
        // started.
        Global.btAdapter.cancelDiscovery();
        activity.findViewById(R.id.btnRefresh).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Global.btAdapter.isDiscovering());

        activity.findViewById(R.id.btnDiscoverable).performClick();
        ShadowActivity.IntentForResult discoverable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
        assertEquals(300, discoverable.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }

    @Test
    public void incomingConnectionMakesThisPhoneTheServer() throws Exception {
        ChallengersActivity activity = openChallengers();
        // The accepting side is expected to become SERVER, take the caller's name as opponent and
        // show the match controls.
        BluetoothSocket accepted = connectFrom(activity, device("00:11:22:33:44:77", "Carla"));
        Intent started = nextStarted(activity, PlayActivity.class);
        assertEquals(accepted, Global.socket);
        assertEquals(Global.SERVER, Global.btRole);
        assertEquals("Carla", Global.oppName);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, started).setup().get();
        assertTrue(Global.isMultiPlayer);
        assertEquals(View.VISIBLE, play.btnStartStopMatch.getVisibility());
        assertEquals(View.VISIBLE, play.spinnerLevel.getVisibility());
    }

    @Test
    public void rowButtonConnectsAsTheClient() throws Exception {
        ChallengersActivity activity = openChallengers();
        // Two devices share a name, so the check on mmDevice's address shows that the pressed row
        // picks its own device and not the first one of that name.
        found(device("00:11:22:33:44:87", "Dario")); // another phone of the same name, listed first
        BluetoothDevice dario = device("00:11:22:33:44:88", "Dario");
        found(dario);
        ViewGroup row = row(activity, 1);
        row.getChildAt(1).performClick();
        assertEquals("Try to connect...", ((TextView) row.getChildAt(2)).getText().toString());
        Field target = ConnectThread.class.getDeclaredField("mmDevice");
        target.setAccessible(true);
        assertEquals(dario.getAddress(), ((BluetoothDevice) target.get(activity.connectThread)).getAddress());

        Intent started = nextStarted(activity, PlayActivity.class);
        assertEquals(Global.CLIENT, Global.btRole);
        assertEquals("Dario", Global.oppName);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, started).setup().get();
        // The client does not choose the level or start the match, so both controls are hidden.
        assertEquals(View.INVISIBLE, play.btnStartStopMatch.getVisibility());
        assertEquals(View.INVISIBLE, play.spinnerLevel.getVisibility());
    }

    @Test
    public void failedConnectClearsTheListAndSearchesAgain() throws Exception {
        ChallengersActivity activity = openChallengers();
        BluetoothDevice device = device("00:11:22:33:44:99", "Elena");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(Global.uuid);
        // blockConnect keeps connect() from returning, so the app's attempt stays in progress
        // while the button is pressed a second time.
        shadowOf(socket).blockConnect();
        ListView list = activity.findViewById(R.id.lstvBtDevices);
        connectTo(activity, device).getChildAt(1).performClick();
        assertEquals("Another connection is running", ShadowToast.getTextOfLatestToast());

        // The connect exception and the close end the blocked connect with a failure. The app is
        // then expected to clear the list, search again, reset flagIsConnecting and open nothing.
        shadowOf(socket).setConnectException(new IOException("refused"));
        Global.btAdapter.cancelDiscovery();
        socket.close();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertTrue(Global.btAdapter.isDiscovering());
        assertFalse(activity.flagIsConnecting);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedConnectLeavesAnAcceptedChallengerConnected() throws Exception {
        ChallengersActivity activity = openChallengers();
        BluetoothDevice device = device("00:11:22:33:44:99", "Elena");
        BluetoothSocket outgoing = device.createRfcommSocketToServiceRecord(Global.uuid);
        shadowOf(outgoing).blockConnect();
        connectTo(activity, device);
        // While the outgoing connect still hangs, another phone connects in and the play screen
        // starts as server.
        BluetoothSocket accepted = connectFrom(activity, device("00:11:22:33:44:77", "Carla"));
        nextStarted(activity, PlayActivity.class);

        // When the outgoing attempt then fails, it must not close or replace the accepted socket.
        shadowOf(outgoing).setConnectException(new IOException("refused"));
        outgoing.close();
        waitUntil(() -> !activity.flagIsConnecting);
        assertEquals(accepted, Global.socket);
        assertTrue(accepted.isConnected());
    }
}
