/*
 * Runs one of two blocking UDP loops on a KeelClient's socket, chosen by mode. Mode 0 drains the
 * client's txQueue and sends each packet to port 5000 at the client's address. Any other mode
 * receives datagrams and hands them to dispatchPackets. Both loops run while client.running is
 * true, so stopping the client ends them. A fatal failure in either loop stops the client and
 * reports through its errorHandler.
 */
package app.keel;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bucles de I/O UDP sobre el socket de la sesión:
 *   mode 0 → txLoop  (envío de paquetes desde la cola outgoing)
 *   otro   → rxLoop  (recepción de paquetes)
 */
public final class SocketLoop implements Runnable {

    public final int mode; // 0 = tx, otro = rx
    public final KeelClient client;
    public final DatagramSocket socket;

    public SocketLoop(KeelClient client, DatagramSocket socket, int mode) {
        this.mode = mode;
        this.client = client;
        this.socket = socket;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> tx();
            default -> rx();
        }
    }

    private void tx() {
        Log.d("KeelClient", "TX loop arrancado");
        // The address is read once, so later changes to client.address go unseen. If it is null,
        // the method returns without sending or logging its end.
        InetAddress currentAddr = client.address;
        try {
            if (currentAddr == null) return;
            while (client.running.get()) {
                // The 2000 ms timeout lets the loop recheck running at least every two seconds,
                // even when the queue is empty.
                byte[] data = client.txQueue.poll(2000, TimeUnit.MILLISECONDS);
                if (data == null) continue;
                try {
                    DatagramPacket pkt = new DatagramPacket(data, data.length, currentAddr, 5000);
                    socket.send(pkt);
                } catch (Exception e) {
                    // A failed send is logged only while running, and the loop goes on with the
                    // next packet.
                    if (client.running.get())
                        Log.w("KeelClient", "Error TX: " + e);
                }
            }
        } catch (InterruptedException ignored) {
        } catch (Exception e) {
            // After stop() has cleared running, a failure caused by shutdown is neither reported
            // nor passed to stop again.
            if (client.running.get()) {
                Log.e("KeelClient", "TX loop fatal: " + e);
                client.stop("tx_error");
                client.errorHandler.invoke("Error de envío: " + e.getMessage());
            }
        }
        Log.d("KeelClient", "TX loop terminado");
    }

    private void rx() {
        Log.d("KeelClient", "RX loop arrancado");
        MainActivityCallback errorCallback = client.errorHandler;
        AtomicBoolean running = client.running;
        try {
            // One 4096-byte buffer is reused for every receive, so each datagram overwrites the
            // last one.
            byte[] buf = new byte[4096];
            DatagramPacket pkt = new DatagramPacket(buf, buf.length);
            while (running.get()) {
                try {
                    socket.receive(pkt);
                    // Only the received length is passed on, so leftover bytes from an earlier,
                    // longer datagram are not parsed.
                    client.dispatchPackets(pkt.getLength(), buf);
                } catch (SocketTimeoutException ignored) {
                } catch (SocketException e) {
                    // SocketTimeoutException is a subclass of SocketException, so it is caught
                    // first. Otherwise a timeout would end the loop. Closing the socket in stop()
                    // lands here.
                    break; // socket cerrado
                } catch (Exception e) {
                    if (running.get())
                        Log.w("KeelClient", "RX parse error: " + e);
                }
            }
        } finally {
            // This runs on every exit. Only an exit while still running, when the socket failed on
            // its own, stops the client and reports the error.
            if (running.get()) {
                client.stop("rx_closed");
                errorCallback.invoke("Socket de recepción cerrado inesperadamente.");
            }
        }
        Log.d("KeelClient", "RX loop terminado");
    }
}
