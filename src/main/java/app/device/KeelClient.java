/*
 * Holds the state of a UDP client that exchanges JSON commands framed with a length prefix.
 * sendCommand builds a frame and queues it on txQueue only while running is true, and a sender
 * loop drains that queue to address. A receiver loop passes each datagram to parsePackets, which
 * answers handshake and ping requests itself before forwarding each valid command to handler. stop
 * clears running once, empties the queue and closes the socket, and errors receives failure
 * messages from the loops.
 */
package app.device;

import android.util.Log;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeelClient {
    /**
     * Receives the category, name and parameter of each valid incoming command, including the
     * handshake and ping commands this class already answers.
     */
    public final kotlin.jvm.functions.Function3<Integer, String, String, kotlin.Unit> handler;

    public final ActivityCallback errors;

    /**
     * The sender loop reads this once when it starts and sends nothing if it is null.
     */
    public volatile InetAddress address;

    /**
     * Gates sendCommand and both loops; stop acts only on the true-to-false change, so repeated
     * stops do nothing.
     */
    public final AtomicBoolean running;

    /**
     * Bounded at 64 frames: when it is full, offer fails and the new frame is dropped with a
     * warning instead of blocking the caller.
     */
    public final LinkedBlockingQueue txQueue;

    public volatile DatagramSocket socket;

    /**
     * running starts false, so sendCommand queues nothing until it is set to true.
     */
    public KeelClient(String str, kotlin.jvm.functions.Function3<Integer, String, String, kotlin.Unit> handler, ActivityCallback errors) {
        this.handler = handler;
        this.errors = errors;
        this.running = new AtomicBoolean(false);
        this.txQueue = new LinkedBlockingQueue(64);
    }

    /**
     * Sends a move as three category-2 commands in order: start, direction with an {x, y} JSON
     * parameter, then end; each is dropped if the client is not running.
     */
    public final void sendMove(double d, double d2) throws JSONException {
        sendCommand("NavigationMoveStarted", "", 2);
        String jSONObject = new JSONObject()
            .put("x", d)
            .put("y", d2).toString();
        sendCommand("NavigationMoveDirection", jSONObject, 2);
        sendCommand("NavigationMoveEnded", "", 2);
    }

    // Frames: 2-byte little-endian length (payload + 1), payload, one trailing byte
    public final void parsePackets(byte[] bytes, int i) {
        // Fewer than 3 bytes cannot hold the 2-byte length plus any payload.
        if (i < 3) {
            return;
        }
        int i2 = 0;
        while (true) {
            int i3 = i2 + 2;
            if (i3 >= i) {
                return;
            }
            // Little-endian: e.g. bytes 0x2A, 0x00 give 42, meaning a 41-byte payload.
            int i4 = ((bytes[i2 + 1] & 255) << 8) | (bytes[i2] & 255);
            // A length of 0 would give a negative payload size, so parsing stops.
            if (i4 < 1) {
                return;
            }
            int i5 = i4 - 1;
            int i6 = i3 + i5;
            // A frame claiming more bytes than were received ends parsing and its partial payload
            // is discarded.
            if (i6 <= i) {
                try {
                    String jSONObject = new String(bytes, i3, i5, kotlin.text.Charsets.UTF_8);

                    JSONObject jSONObject2 = new JSONObject(jSONObject);
                    int i7 = jSONObject2.optInt("commandCategory", -1);
                    String string = jSONObject2.optString("commandName", "");
                    String string2 = jSONObject2.optString("commandParameter", "");
                    // Commands with a negative or missing category, or an empty name, are skipped
                    // without notice.
                    if (i7 >= 0) {
                        if (string.length() > 0) {
                            if (string.equals("Connect_HandshakeBackFromServer")) {
                                // An empty handshake parameter is answered with 1.4.
                                String str = string2.length() > 0 ? string2 : "1.4";
                                sendCommand("Connect_HandshakeOKFromClient", str, 0);
                            } else if (string.equals("Request_Ping")) {
                                sendCommand("Connect_PingBack", "", 0);
                            }
                            kotlin.jvm.functions.Function3<Integer, String, String, kotlin.Unit> sink = this.handler;
                            Integer valueOf = Integer.valueOf(i7);
                            sink.invoke(valueOf, string, string2);
                        }
                    }
                } catch (Exception e) {
                    // Bad JSON is logged and skipped; the offset still advances, so later frames
                    // in the datagram are still parsed.
                    Log.w("KeelClient", "JSON no v\u00e1lido en paquete RX: " + e);
                }
                // Skips the payload and its trailing byte; e.g. a 10-byte payload at offset 0 puts
                // the next frame at 2 + 10 + 1 = 13.
                i2 = i6 + 1;
            } else {
                return;
            }
        }
    }

    public final void sendCommand(String str, String str2, int i) throws JSONException {
        if (this.running.get()) {
            String jSONObject = new JSONObject()
                .put("commandCategory", i)
                .put("commandName", str)
                .put("commandParameter", str2).toString();

            byte[] bytes = jSONObject.getBytes(kotlin.text.Charsets.UTF_8);
            // The length field counts the payload plus the trailing zero byte, matching
            // parsePackets, which subtracts one.
            int i2 = bytes.length + 1;
            // A 40-byte JSON payload gives a 43-byte frame whose length field is 41.
            byte[] bArr = new byte[bytes.length + 3];
            bArr[0] = (byte) (i2 & 255);
            bArr[1] = (byte) ((i2 >> 8) & 255);
            System.arraycopy(bytes, 0, bArr, 2, bytes.length);
            bArr[bytes.length + 2] = 0;
            if (!this.txQueue.offer(bArr)) {
                Log.w("KeelClient", "Cola TX llena, descartando ".concat(str));
            }
        }
    }

    public final void stop(String str) {
        // compareAndSet lets only the first caller through, so stops raised by both loops clean up
        // only once.
        if (!this.running.compareAndSet(true, false)) {
            return;
        }
        Log.i("KeelClient", "Deteniendo: ".concat(str));
        this.txQueue.clear();
        try {
            DatagramSocket datagramSocket = this.socket;
            if (datagramSocket != null) {
                // Close errors are ignored, and the reference is cleared either way.
                datagramSocket.close();
            }
        } catch (Exception unused) {
        }
        this.socket = null;
    }
}
