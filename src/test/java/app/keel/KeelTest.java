package app.keel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dart.Host;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keel channel against a console peer on 127.0.0.1:5000, and the Keel framing rules. */
@RunWith(RobolectricTestRunner.class)
public class KeelTest {
    private Host host;
    private DatagramSocket console;
    private SocketAddress phone;

    @Before
    public void boot() throws Exception {
        host = new Host(line -> {});
        console = new DatagramSocket(5000, InetAddress.getLoopbackAddress());
        console.setSoTimeout(3000);
    }

    @After
    public void shutDown() {
        host.call("jd/keel", "keelStop", null);
        console.close();
    }

    static byte[] packet(int category, String name, String parameter) throws Exception {
        byte[] json = new JSONObject().put("commandCategory", category).put("commandName", name).put("commandParameter", parameter)
            .toString().getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[json.length + 3];
        packet[0] = (byte) ((json.length + 1) & 0xFF);
        packet[1] = (byte) ((json.length + 1) >> 8);
        System.arraycopy(json, 0, packet, 2, json.length);
        return packet;
    }

    /** The next command the console receives, as {category, name, parameter}. */
    private JSONObject receive() throws Exception {
        byte[] buffer = new byte[4096];
        DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
        console.receive(datagram);
        phone = datagram.getSocketAddress();
        int length = (buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8;
        assertEquals(datagram.getLength(), length + 2);
        assertEquals(0, buffer[length + 1]);
        return new JSONObject(new String(buffer, 2, length - 1, StandardCharsets.UTF_8));
    }

    private void send(byte[] data) throws Exception {
        console.send(new DatagramPacket(data, data.length, phone));
    }

    private Object call(String method, Object args) {
        host.call("jd/keel", method, args);
        host.idle();
        return host.last("result", "jd/keel", method).value;
    }

    private List<Object> consoleEvents() throws InterruptedException {
        host.waitMs(300);
        List<Object> events = new ArrayList<>();
        for (Host.Message m : host.messages) if (m.kind.equals("event") && m.channel.equals("jd/console")) events.add(m.value);
        return events;
    }

    private void connect() throws Exception {
        host.listen("jd/console");
        assertNull(call("keelStart", Map.of("ip", "127.0.0.1")));
        assertEquals("Connect_HelloFromClient", receive().getString("commandName"));
    }

    @Test
    public void keelStartSaysHelloAndAnswersTheHandshake() throws Exception {
        connect();
        send(packet(0, "Connect_HandshakeBackFromServer", "2.0"));
        JSONObject ok = receive();
        assertEquals("Connect_HandshakeOKFromClient", ok.getString("commandName"));
        assertEquals("2.0", ok.getString("commandParameter"));
        send(packet(0, "Connect_HandshakeOKFromServerAs", "Ana/7"));
        assertEquals(Map.of("type", "state", "connected", true, "player", "Ana", "navigation", true, "scoring", false), consoleEvents().get(1));
    }

    @Test
    public void keelStartReplacesTheOlderClient() throws Exception {
        connect();
        KeelClient first = host.activity.keelClient;
        call("keelStart", Map.of("ip", "127.0.0.1"));
        assertFalse(first.running.get());
        assertTrue(host.activity.keelClient.running.get());
        assertEquals("Connect_HelloFromClient", receive().getString("commandName"));
    }

    @Test
    public void keelPressSendsNavigationCommands() throws Exception {
        assertEquals(false, call("keelPress", Map.of("key", "UP")));
        connect();
        assertEquals(true, call("keelPress", Map.of("key", "DOWN")));
        assertEquals("NavigationMoveStarted", receive().getString("commandName"));
        JSONObject direction = receive();
        assertEquals(2, direction.getInt("commandCategory"));
        assertEquals(-1.0, new JSONObject(direction.getString("commandParameter")).getDouble("y"), 0);
        assertEquals("NavigationMoveEnded", receive().getString("commandName"));
        assertEquals(true, call("keelPress", Map.of("key", "MAGIC")));
        assertEquals(true, call("keelPress", Map.of("key", "GROUP")));
        assertEquals("NavigationOpenGroupBar", receive().getString("commandName"));
    }

    @Test
    public void keelScoringTurnsOnAndOff() throws Exception {
        connect();
        call("keelEnableScoring", null);
        call("keelDisableScoring", null);
        JSONObject on = receive();
        assertEquals("Request_EnableScoring", on.getString("commandName"));
        assertEquals(1, on.getInt("commandCategory"));
        assertEquals("Request_DisableScoring", receive().getString("commandName"));
    }

    @Test
    public void keelMotionSendsAccelerometerData() throws Exception {
        assertEquals(false, call("keelMotion", Map.of("samples", List.of(List.of(1, 2, 3)))));
        connect();
        assertEquals(false, call("keelMotion", Map.of()));
        assertEquals(true, call("keelMotion", Map.of("samples", List.of(List.of(1, "a", 2.5), 7))));
        JSONObject motion = receive();
        assertEquals(3, motion.getInt("commandCategory"));
        JSONObject sample = new JSONObject(motion.getString("commandParameter")).getJSONArray("AccelerometerData").getJSONObject(0);
        assertEquals(0.0, sample.getDouble("y"), 0);
        assertEquals(2.5, sample.getDouble("z"), 0);
    }

    @Test
    public void keelStopForgetsTheClient() throws Exception {
        connect();
        KeelClient client = host.activity.keelClient;
        assertNull(call("keelStop", null));
        assertNull(host.activity.keelClient);
        assertFalse(client.running.get());
    }

    @Test
    public void aDeadSocketDisconnectsTheConsoleStream() throws Exception {
        connect();
        host.activity.keelClient.socket.close();
        Thread.sleep(200);
        assertEquals(Map.of("type", "disconnect", "reason", "Socket de recepción cerrado inesperadamente."), consoleEvents().get(0));
    }

    // The framing rules, on a client whose queue is read directly.

    private final List<String> heard = new ArrayList<>();

    private KeelClient client() {
        KeelClient client = new KeelClient("", (cat, name, param) -> { heard.add(cat + " " + name + " " + param); return Unit.INSTANCE; }, null);
        client.running.set(true);
        return client;
    }

    @Test
    public void commandsAreFramedWithLengthAndNul() throws Exception {
        KeelClient client = client();
        client.sendCommand("NavigationBack", "", 2);
        assertArrayEquals(packet(2, "NavigationBack", ""), client.txQueue.poll());
    }

    @Test
    public void datagramsHoldSeveralPacketsAndStopAtABadOne() throws Exception {
        KeelClient client = client();
        byte[] a = packet(4, "Song", "x"), bad = "\u0007\u0000{nope}\u0000".getBytes(StandardCharsets.ISO_8859_1), b = packet(1, "Other", "");
        byte[] zero = {0, 0}, never = packet(9, "Never", "");
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        // Bad JSON is skipped; a zero length ends the datagram.
        for (byte[] part : new byte[][]{a, bad, b, zero, never}) all.write(part);
        client.dispatchPackets(all.size(), all.toByteArray());
        assertEquals(List.of("4 Song x", "1 Other "), heard);
        heard.clear();
        client.dispatchPackets(a.length - 2, a);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void handshakeAndPingAreAnsweredBeforeTheListenerHears() throws Exception {
        KeelClient client = client();
        byte[] hello = packet(0, "Connect_HandshakeBackFromServer", "");
        client.dispatchPackets(hello.length, hello);
        byte[] ping = packet(0, "Request_Ping", "");
        client.dispatchPackets(ping.length, ping);
        assertArrayEquals(packet(0, "Connect_HandshakeOKFromClient", "1.4"), client.txQueue.poll());
        assertArrayEquals(packet(0, "Connect_PingBack", ""), client.txQueue.poll());
        assertEquals(2, heard.size());
    }

    @Test
    public void aStoppedClientDropsCommands() throws Exception {
        KeelClient client = client();
        client.sendCommand("One", "", 2);
        client.stop("test");
        assertTrue(client.txQueue.isEmpty());
        client.sendCommand("Two", "", 2);
        assertTrue(client.txQueue.isEmpty());
    }

    @Test
    public void consoleMessagesMapToStreamEvents() throws Exception {
        host.listen("jd/console");
        String[][] messages = {{"Request_EnableNavigation", "false"}, {"Reply_EnableScoring", ""}, {"Request_DisableScoring", ""},
            {"Reply_SetupPhone", "/x"}, {"Song_Selected", "Bailando"}, {"Connect_PlayerRemovalFromFullGroup", ""}};
        for (String[] message : messages) new BridgeTask(host.activity, message[0], message[1], 4).run();
        List<Object> events = consoleEvents();
        assertEquals(Map.of("type", "state", "connected", true, "navigation", false), events.get(0));
        assertEquals(Map.of("type", "state", "connected", true, "navigation", true, "scoring", true), events.get(1));
        assertEquals(Map.of("type", "state", "connected", true, "scoring", false), events.get(2));
        assertEquals("Jugador", ((Map<?, ?>) events.get(3)).get("player"));
        assertEquals(Map.of("type", "console_cmd", "category", 4, "name", "Song_Selected", "parameter", "Bailando"), events.get(4));
        assertEquals("La consola rechazó la conexión (Connect_PlayerRemovalFromFullGroup)", ((Map<?, ?>) events.get(5)).get("reason"));
    }
}
