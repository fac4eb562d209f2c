package com.solnelix.hitthenote;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Carries the match over the connected socket: run() reads two-byte messages and hands each, as a
 * new byte[2] in msg.obj, to the handler until the socket closes; write sends bytes; cancel closes
 * the socket.
 */
public class ConnectedThread extends Thread {
    private final BluetoothSocket mmSocket;
    private final Handler mmHandler;
    private DataInputStream mmInStream;
    private OutputStream mmOutStream;

    public ConnectedThread(BluetoothSocket socket, Handler handler) {
        mmSocket = socket;
        mmHandler = handler;
        try {
            mmInStream = new DataInputStream(socket.getInputStream());
            mmOutStream = socket.getOutputStream();
        } catch (IOException e) { }
    }

    public void run() {
        while (true) {
            byte[] buffer = new byte[2];
            try {
                mmInStream.readFully(buffer);
            } catch (IOException e) {
                break;
            }
            mmHandler.obtainMessage(0, buffer).sendToTarget();
        }
    }

    public void write(byte[] bytes) {
        try {
            mmOutStream.write(bytes);
        } catch (IOException e) { }
    }

    public void cancel() {
        try {
            mmSocket.close();
        } catch (IOException e) { }
    }
}
