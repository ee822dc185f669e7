/*
 * Exercises sound playback and preview audio on jd/native. A sound name plays from a SoundPool
 * once the loader thread has loaded the bundled samples. Before that, it plays through MediaPlayer
 * instances kept in activity.mediaPlayers, at most four, each released on completion or error.
 * Preview calls load WAV bytes into one looping MediaPlayer that can then be played, seeked, given
 * a clamped volume, queried for position and stopped.
 */
package nativebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import dart.Host;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import shadows.ShadowAssetSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private Host host;

    @Before
    public void boot() {
        host = new Host(line -> {});
    }

    /**
     * This returns the last message of any kind, not just results, so tests can inspect error
     * replies.
     */
    private Host.Message call(String method, Object args) {
        host.call("jd/native", method, args);
        host.idle();
        return host.messages.get(host.messages.size() - 1);
    }

    /** The bundled sounds, loaded into the pool by the loader thread and finished by the device. */
    private SoundPool loadedPool() throws InterruptedException {
        SoundPool pool = host.activity.soundPool();
        // The loop polls up to 200 × 10 ms, about 2 s, until both bundled names have ids; the idle
        // then lets posted load callbacks run.
        for (int i = 0; i < 200 && host.activity.soundIds.size() < 2; i++) Thread.sleep(10);
        host.idle();
        return pool;
    }

    /**
     * The buffer is an 8 kHz mono 16-bit PCM WAV with a 44-byte header; 1500 ms gives 12000
     * samples and 24000 data bytes.
     */
    static byte[] wav(int ms) {
        int rate = 8000, samples = rate * ms / 1000;
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds the RIFF size (36 + data), fmt size 16, format 1, 1 channel, the rate,
        // a byte rate of rate × 2, block align 2 and 16 bits.
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        // The body is a sine tone with peak 8000.
        for (int i = 0; i < samples; i++) out.putShort((short) (8000 * Math.sin(i / 4.0)));
        return out.array();
    }

    @Test
    public void soundPlaysTheAssetThroughAMediaPlayer() {
        // Both calls come before the pool has loaded anything, so each gets a player.
        host.call("jd/native", "sound", "star_1.wav");
        // The first call skipped idle; this call idles, so both requests have been answered before
        // players are counted.
        Host.Message reply = call("sound", "tone.wav");
        assertEquals(true, reply.value);
        List<MediaPlayer> players = new ArrayList<>(host.activity.mediaPlayers);
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        shadowOf(players.get(0)).invokeCompletionListener();
        // Completion and error must each release their player and remove it from the set.
        shadowOf(players.get(1)).invokeErrorListener(1, 0);
        assertTrue(host.activity.mediaPlayers.isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void loaderKeepsEverySampleAndItsFolder() throws InterruptedException {
        loadedPool();
        // Each sample keeps the folder it was found in: star_1 under audio, tone under reference.
        assertEquals("flutter_assets/assets/audio", host.activity.soundFolders.get("star_1.wav"));
        assertEquals("flutter_assets/assets/reference", host.activity.soundFolders.get("tone.wav"));
        assertTrue(host.activity.loadedSoundIds.contains(host.activity.soundIds.get("tone.wav")));
    }

    @Test
    public void loadedSamplePlaysInThePoolNotAMediaPlayer() throws InterruptedException {
        SoundPool pool = loadedPool();
        assertEquals(true, call("sound", "tone.wav").value);
        assertTrue(host.activity.mediaPlayers.isEmpty());
        // The custom pool shadow records played ids; exactly tone's id shows the pool was used.
        assertEquals(List.of(host.activity.soundIds.get("tone.wav")), ((ShadowAssetSoundPool) Shadow.extract(pool)).takePlayed());
    }

    @Test
    public void namesOutsideThePatternOrMissingAssetsAreErrors() {
        // A name with a path part or the wrong extension is answered with this message.
        assertEquals("sound Nombre de audio inválido", call("sound", "../star_1.wav").value);
        assertEquals("sound Nombre de audio inválido", call("sound", "star_1.mp3").value);
        // A well-formed name with no asset gives an error that names the reference path searched,
        // and no player is kept.
        Host.Message missing = call("sound", "nada.wav");
        assertEquals("error", missing.kind);
        assertTrue(((String) missing.value).contains("flutter_assets/assets/reference/nada.wav"));
        assertTrue(host.activity.mediaPlayers.isEmpty());
    }

    @Test
    public void atMostFourPlayersAreKept() {
        for (int i = 0; i < 4; i++) host.call("jd/native", "sound", "star_1.wav");
        MediaPlayer oldest = host.activity.mediaPlayers.iterator().next();
        // The fifth play evicts the oldest of the four players and releases it.
        host.call("jd/native", "sound", "star_1.wav");
        assertEquals(4, host.activity.mediaPlayers.size());
        assertFalse(host.activity.mediaPlayers.contains(oldest));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(oldest).getState());
    }

    @Test
    public void previewLoadGivesTheDurationAndLoops() {
        // The reply is the clip length, 1500 ms, and the player is set to loop.
        assertEquals(1500, call("previewAudioLoad", wav(1500)).value);
        assertTrue(host.activity.getMediaPlayer().isLooping());
    }

    @Test
    public void previewLoadRefusesShortOrBadData() {
        // Short input, null and 200 zero bytes each give -1 and leave no player.
        assertEquals(-1, call("previewAudioLoad", new byte[63]).value);
        assertEquals(-1, call("previewAudioLoad", null).value);
        assertEquals(-1, call("previewAudioLoad", new byte[200]).value);
        assertNull(host.activity.getMediaPlayer());
    }

    @Test
    public void previewPlaySeeksClampsVolumeAndStarts() {
        call("previewAudioLoad", wav(2000));
        // A volume of 1.5 is clamped to 1, the player seeks to 500 ms and starts, and the reply is
        // null.
        assertNull(call("previewAudioPlay", Map.of("volume", 1.5, "position", 500)).value);
        MediaPlayer player = host.activity.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(500, call("previewAudioPosition", null).value);
        // A negative volume is clamped to 0.
        call("previewAudioPlay", Map.of("volume", -2, "position", 100));
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void previewVolumeIsClamped() {
        call("previewAudioLoad", wav(2000));
        call("previewAudioVolume", 0.3);
        assertEquals(0.3f, shadowOf(host.activity.getMediaPlayer()).getRightVolume(), 1e-6);
        // A volume above 1 is clamped to 1.
        call("previewAudioVolume", 7);
        assertEquals(1f, shadowOf(host.activity.getMediaPlayer()).getRightVolume(), 0f);
    }

    @Test
    public void previewStopReleasesThePlayer() {
        call("previewAudioLoad", wav(2000));
        MediaPlayer player = host.activity.getMediaPlayer();
        // Stopping releases the player and clears it, after which position reads -1.
        call("previewAudioStop", null);
        assertNull(host.activity.getMediaPlayer());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(-1, call("previewAudioPosition", null).value);
    }
}
