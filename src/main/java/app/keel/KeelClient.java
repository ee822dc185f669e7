package app.keel;

import android.util.Log;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Cliente UDP Keel.
 *
 * Encola los comandos que los bucles de I/O envían al puerto 5000, responde
 * al handshake y a los pings del servidor y pasa los comandos recibidos al
 * listener.
 *
 * Formato de paquete Keel:
 *   [2 bytes longitud LE] [JSON + null terminator]
 *   {"commandCategory": N, "commandName": "...", "commandParameter": "..."}
 */
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public final class KeelClient {

    // ─── Thread control ──────────────────────────────────────────────────────
    public final AtomicBoolean running = new AtomicBoolean(false);

    // ─── Network ─────────────────────────────────────────────────────────────
    public volatile DatagramSocket socket;
    public volatile InetAddress address;
    // Bounded to 64 packets. sendCommand drops commands when it is full instead of blocking.
    public final LinkedBlockingQueue<byte[]> txQueue = new LinkedBlockingQueue<>(64);

    // ─── Listener ────────────────────────────────────────────────────────────
    public final MainActivityCallback errorHandler;
    public final Function3<Integer, String, String, Unit> listener;

    public KeelClient(String host,
                      Function3<Integer, String, String, Unit> listener,
                      MainActivityCallback errorHandler) {
        this.listener = listener;
        this.errorHandler = errorHandler;
    }

    // ─── Lifecycle ───────────────────────────────────────────────────────────

    public void stop(String reason) {
        // compareAndSet makes stop idempotent. Only the first of several concurrent callers closes
        // the socket and logs.
        if (!running.compareAndSet(true, false)) return;
        Log.i("KeelClient", "Deteniendo: " + reason);

        // Pending commands are discarded, not flushed.
        txQueue.clear();

        try {
            DatagramSocket current = socket;
            // Closing unblocks receive in the RX loop, which then exits through SocketException.
            if (current != null) current.close();
        } catch (Exception ignored) {}
        socket = null;
    }

    // ─── Sending ─────────────────────────────────────────────────────────────

    /**
     * Encola un paquete Keel para envío asíncrono por UDP.
     *
     * Formato del paquete:
     *   [2 bytes longitud LE] [JSON UTF-8] [\x00 null terminator]
     *
     * Y el JSON:
     *   {"commandCategory": N, "commandName": "...", "commandParameter": "..."}
     */
    public void sendCommand(String commandName, String commandParameter, int category) throws JSONException {
        // Commands issued while stopped are dropped silently.
        if (!running.get()) return;

        String json = new JSONObject()
            .put("commandCategory", category)
            .put("commandName", commandName)
            .put("commandParameter", commandParameter)
            .toString();

        byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8);

        // Keel usa little-endian para la longitud: LSB primero
        int payloadLen = jsonBytes.length + 1; // +1 por null terminator
        // For example, 40 JSON bytes give payloadLen 41 (bytes 0x29, 0x00) and a 43-byte packet.
        // Payloads above 65535 do not fit the two-byte field.
        byte[] packet = new byte[2 + jsonBytes.length + 1];
        packet[0] = (byte) (payloadLen & 0xFF);        // LSB
        packet[1] = (byte) ((payloadLen >> 8) & 0xFF); // MSB
        System.arraycopy(jsonBytes, 0, packet, 2, jsonBytes.length);
        packet[packet.length - 1] = 0x00;              // null terminator

        if (!txQueue.offer(packet)) {
            Log.w("KeelClient", "Cola TX llena, descartando " + commandName);
        }
    }

    // The three commands are queued in order. If the queue fills partway, later ones can be
    // dropped while earlier ones stay queued.
    public void sendNavigationMove(double x, double y) throws JSONException {
        sendCommand("NavigationMoveStarted", "", 2);
        sendCommand("NavigationMoveDirection", new JSONObject()
                .put("x", x)
                .put("y", y)
                .toString(), 2);
        sendCommand("NavigationMoveEnded", "", 2);
    }

    // ─── RX dispatch ─────────────────────────────────────────────────────────

    public void dispatchPackets(int received, byte[] buf) {
        int len = received;
        int packetStart = 0;

        // A datagram may hold several packets back to back. Parsing continues while more than the
        // two header bytes remain.
        while (packetStart + 2 < len) {
            int lsb = buf[packetStart] & 0xFF;
            int msb = buf[packetStart + 1] & 0xFF;
            int payloadLen = lsb | (msb << 8);   // little-endian
            // A zero length cannot include the terminator, so the rest of the datagram is
            // abandoned.
            if (payloadLen < 1) break;

            int jsonStart = packetStart + 2;
            int jsonLen   = payloadLen - 1;       // excluir null terminator
            // A truncated packet stops parsing instead of reading past the received bytes.
            if (jsonStart + jsonLen > len) break;

            try {
                String jsonStr = new String(buf, jsonStart, jsonLen, StandardCharsets.UTF_8);
                JSONObject msg = new JSONObject(jsonStr);
                int    cat    = msg.optInt("commandCategory", -1);
                String name   = msg.optString("commandName", "");
                String param  = msg.optString("commandParameter", "");
                // Messages without a category or a name are ignored. Handshake and ping replies
                // are queued before the listener is called.
                if (cat >= 0 && !name.isEmpty()) {
                    if (name.equals("Connect_HandshakeBackFromServer")) {
                        // Echoes the server's parameter and falls back to "1.4" when it is empty.
                        sendCommand("Connect_HandshakeOKFromClient", (!param.isEmpty()) ? param : "1.4", 0);
                    } else if (name.equals("Request_Ping")) {
                        sendCommand("Connect_PingBack", "", 0);
                    }
                    listener.invoke(cat, name, param);
                }
            } catch (Exception e) {
                // Invalid JSON skips only this packet. Parsing resumes at the next one.
                Log.w("KeelClient", "JSON no válido en paquete RX: " + e);
            }

            // The terminator byte is skipped without checking its value.
            packetStart = jsonStart + jsonLen + 1; // +1 null terminator
        }

    }

}
