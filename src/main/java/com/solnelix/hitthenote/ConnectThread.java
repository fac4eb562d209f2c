package com.solnelix.hitthenote;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Makes one outgoing RFCOMM connection attempt to mmDevice. It reports "currentValue" 2 on success
 * or 99 on failure to the handler.
 */
public class ConnectThread extends Thread {
    private final BluetoothSocket mmSocket;
    private final BluetoothDevice mmDevice;
    private Handler mmHandler;

    public ConnectThread(BluetoothDevice device, Handler handler) {
        // Use a temporary object that is later assigned to Global.socket
        BluetoothSocket tmp = null;
        mmDevice = device;
        mmHandler = handler;

        // Get a BluetoothSocket to connect with the given BluetoothDevice
        try {
            // Global.uuid is the app's UUID, also used by the server code
            tmp = device.createRfcommSocketToServiceRecord(Global.uuid);
        } catch (IOException e) {
        }
        // The unconnected socket is stored globally at construction. It replaces any earlier
        // Global.socket reference and is null if socket creation failed. The thread keeps its own
        // reference, so it never closes a socket that AcceptThread stores there meanwhile.
        mmSocket = tmp;
        Global.socket = tmp;
    }

    public void run() {

        Bundle bundle = new Bundle();
        // Cancel discovery because it will slow down the connection
        Global.btAdapter.cancelDiscovery();
        Message msg = mmHandler.obtainMessage();
        try {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            // A socket that could not be created fails like a refused connection.
            if (mmSocket == null) throw new IOException("no socket");
            mmSocket.connect();
            Global.btRole = Global.CLIENT;
            Global.oppName = mmDevice.getName();
            bundle.putInt("currentValue", Global.btRole);
            msg.setData(bundle);
            mmHandler.sendMessage(msg);
        } catch (IOException connectException) {
            // Unable to connect; close the socket and get out
            try {
                if (mmSocket != null) mmSocket.close();
                // 99 is the failure code the handler checks for. It is sent only if close()
                // returns without throwing.
                bundle.putInt("currentValue", 99);
                msg.setData(bundle);
                mmHandler.sendMessage(msg);
            } catch (IOException closeException) { }
        }
    }

    /** Will cancel an in-progress connection, and close the socket */
    public void cancel() {
        try {
            // Closing the socket makes a blocked connect() throw, so run() takes its failure path.
            mmSocket.close();
        } catch (IOException e) { }

    }
}
