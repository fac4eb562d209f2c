package com.solnelix.hitthenote;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Listens for one incoming RFCOMM connection. The first accepted socket goes into Global.socket,
 * this device becomes the server (btRole 1), and listening stops.
 */
public class AcceptThread extends Thread {
    private final BluetoothServerSocket mmServerSocket;
    private Handler mmHandler;
    private String NAME="HitTheNote";

    public AcceptThread(Handler handler) {
        // Use a temporary object that is later assigned to mmServerSocket,
        // because mmServerSocket is final
        BluetoothServerSocket tmp = null;
        mmHandler = handler;
        try {
            // Global.uuid is the app's UUID, also used by the client code
            tmp = Global.btAdapter.listenUsingRfcommWithServiceRecord(NAME, Global.uuid);
        } catch (IOException e) { }
        mmServerSocket = tmp;
    }

    public void run() {
        // No server socket if listening could not be started
        if (mmServerSocket == null) {
            return;
        }
        BluetoothSocket socket = null;
        // Keep listening until exception occurs or a socket is returned
        while (true) {
            try {
                // This blocks until a client connects. cancel() closing the server socket makes it
                // throw, which ends the loop.
                socket = mmServerSocket.accept();
            } catch (IOException e) {
                break;
            }
            // If a connection was accepted
            if (socket != null) {
                // Notify the handler that a client connected
                Message msg = mmHandler.obtainMessage();
                Bundle bundle = new Bundle();
                // The handler treats any value other than 99 as a connection.
                Global.btRole = Global.SERVER;
                Global.oppName = socket.getRemoteDevice().getName();
                Global.socket = socket;
                bundle.putInt("currentValue", Global.btRole);
                msg.setData(bundle);
                mmHandler.sendMessage(msg);
                try {
                    // Only one client is accepted. Closing the listening socket does not close the
                    // accepted socket.
                    mmServerSocket.close();
                } catch (IOException e) { }
                break;
            }
        }
    }

    /** Will cancel the listening socket, and cause the thread to finish */
    public void cancel() {
        if (mmServerSocket == null) {
            return;
        }
        try {
            mmServerSocket.close();
        } catch (IOException e) { }
    }
}
