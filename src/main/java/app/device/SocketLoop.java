/*
 * Runs one of KeelClient's two socket loops as a Runnable, chosen by mode. Mode 0 drains the
 * client's txQueue and sends each frame to its address, and any other mode receives datagrams and
 * passes them to parsePackets. Both loops run while the client's running flag holds. Each calls
 * stop and reports through errors only when it fails while the client should still be running, so
 * a deliberate stop ends them without an error report.
 */
package app.device;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SocketLoop implements Runnable {
    public final int mode;
    public final KeelClient client;
    public final DatagramSocket socket;

    public SocketLoop(KeelClient client, DatagramSocket socket, int mode) {
        this.mode = mode;
        this.client = client;
        this.socket = socket;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                KeelClient client = this.client;
                DatagramSocket socket = this.socket;
                Log.d("KeelClient", "TX loop arrancado");
                try {
                    InetAddress address = client.address;
                    // Without an address the sender exits at once, without stopping the client or
                    // reporting anything.
                    if (address == null) return;
                    while (client.running.get()) {
                        // The 2-second poll timeout makes the loop recheck running regularly
                        // instead of blocking forever on an empty queue.
                        byte[] data = (byte[]) client.txQueue.poll(2000, TimeUnit.MILLISECONDS);
                        if (data != null) {
                            try {
                                // Every frame goes to port 5000 at the address read once before
                                // the loop.
                                socket.send(new DatagramPacket(data, data.length, address, 5000));
                            } catch (Exception e) {
                                // A failure on one frame is logged only while running and does not
                                // end the loop.
                                if (client.running.get()) {
                                    Log.w("KeelClient", "Error TX: " + e);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // interrupted: end the loop quietly
                } catch (Exception e) {
                    // The client is stopped before errors is invoked, so running is already false
                    // and the receiver loop ends without a second report.
                    if (client.running.get()) {
                        Log.e("KeelClient", "TX loop fatal: " + e);
                        client.stop("tx_error");
                        client.errors.invoke("Error de env\u00edo: " + e.getMessage());
                    }
                }
                Log.d("KeelClient", "TX loop terminado");
                return;
            }
            default: {
                KeelClient client = this.client;
                DatagramSocket socket = this.socket;
                ActivityCallback errors = client.errors;
                AtomicBoolean running = client.running;
                Log.d("KeelClient", "RX loop arrancado");
                // Each datagram is read into 4096 bytes; a longer one is truncated by receive.
                byte[] rxBuf = new byte[4096];
                DatagramPacket rxPkt = new DatagramPacket(rxBuf, rxBuf.length);
                try {
                    while (running.get()) {
                        try {
                            socket.receive(rxPkt);
                            client.parsePackets(rxBuf, rxPkt.getLength());
                        } catch (SocketTimeoutException ignored) {
                        } catch (SocketException se) {
                            // A socket exception, such as the one raised when stop closes the
                            // socket, ends the loop.
                            break;
                        } catch (Exception e) {
                            if (running.get()) {
                                // Any other error from receive or parsing is logged, and receiving
                                // continues.
                                Log.w("KeelClient", "RX parse error: " + e);
                            }
                        }
                    }
                } finally {
                    // If running still holds here, the loop ended without a stop, so it stops the
                    // client and reports the closed socket.
                    if (running.get()) {
                        client.stop("rx_closed");
                        errors.invoke("Socket de recepci\u00f3n cerrado inesperadamente.");
                    }
                }
                Log.d("KeelClient", "RX loop terminado");
                return;
            }
        }
    }
}
