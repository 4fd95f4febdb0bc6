/*
 * Robolectric tests of ExoPlayerImpl running on the main looper. setUp records each PlayCallback
 * call through a dynamic proxy into events, or as an uptime timestamp for onPositionChanged. It
 * then runs the looper for 100 ms and clears both lists, so each test starts empty. Tests either
 * call the ExoPlayer listener methods directly or load WAV files made by TestMedia, and advance
 * the paused looper with idle and idleUntil. Reflection reaches the private reportHandler and
 * exoPlayer fields.
 */
package com.valvotro.player.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.sei.SeiEntry;
import com.google.android.exoplayer2.video.VideoSize;
import com.valvotro.player.TestMedia;
import com.valvotro.player.base.BasePlayer;
import com.valvotro.player.base.PlayerError;
import com.valvotro.player.callback.PlayCallback;
import com.valvotro.player.callback.TransferCallback;
import com.valvotro.player.core.source.UriMediaSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ExoPlayerImpl player;
    private final List<String> events = new ArrayList<>();
    private final List<Long> positionTimes = new ArrayList<>();

    @Before
    public void setUp() {
        player = new ExoPlayerImpl(RuntimeEnvironment.getApplication(), Looper.getMainLooper());
        // A proxy records every PlayCallback method without implementing each one; returning null
        // serves the void callbacks.
        player.setCallback((PlayCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PlayCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onPositionChanged")) {
                        positionTimes.add(SystemClock.uptimeMillis());
                    } else if (args != null && args[0] instanceof PlayerError) {
                        events.add("onError " + ((PlayerError) args[0]).getCode());
                    } else {
                        events.add(method.getName() + (args != null ? " " + Arrays.toString(args) : ""));
                    }
                    return null;
                }));
        // Runs anything the constructor posted, so those callbacks are cleared before the test
        // starts.
        idle(100);
        events.clear();
        positionTimes.clear();
    }

    private void idle(int ms) {
        // Advances in whole 100 ms steps, rounding down: idle(1200) runs 12 steps and idle(50)
        // runs none, so tasks run at their due looper times.
        for (int step = 0; step < ms / 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void idleUntil(List<String> list, String item) throws InterruptedException {
        // At most 300 rounds, each advancing the looper 100 ms and sleeping 10 ms of real time so
        // ExoPlayer's loading threads can progress; the assert then reports what was seen.
        for (int step = 0; step < 300 && !list.contains(item); step++, Thread.sleep(10)) {
            idle(100);
        }
        assertTrue(list + " lacks " + item, list.contains(item));
    }

    @Test
    public void convertsStatesAndForwardsEvents() {
        // ExoPlayer states 2, 3, 4 and 1 are forwarded with the same numbers and playWhenReady
        // false.
        for (int state : new int[] {2, 3, 4, 1}) {
            player.onPlayerStateChanged(false, state);
        }
        player.onRenderedFirstFrame();
        player.onVideoSizeChanged(new VideoSize(640, 360));
        player.onVolumeChanged(0.5f);
        // Even a null error yields state 5 and code -1; volume 0.5 arrives above as 50.
        player.onPlayerError(null);
        // After an error ExoPlayer goes idle, but the error state stays.
        player.onPlayerStateChanged(false, 1);
        idle(100);
        assertEquals(Arrays.asList("onStateChanged [2, false]", "onStateChanged [3, false]", "onStateChanged [4, false]",
                "onStateChanged [1, false]", "onRenderFirstFrame", "onVideoSizeChanged [640, 360]", "onVolumeChanged [50]",
                "onStateChanged [5, false]", "onError -1"), events);
        // A state number outside those handled throws.
        assertThrows(RuntimeException.class, () -> player.onPlayerStateChanged(false, 7));
    }

    @Test
    public void reportsThePositionEvery500MsWhileReadyAndPlaying() throws Exception {
        player.setReportPositionHint(true);
        player.onPlayerStateChanged(true, 3);
        // Reports come at start, +500 and +1000 while playing; after the stop at 1200 the next
        // 1000 ms adds none.
        idle(1200);
        player.onPlayerStateChanged(false, 3);
        idle(1000);
        long start = positionTimes.get(0);
        assertEquals(Arrays.asList(start, start + 500, start + 1000), positionTimes);

        // A tick the looper had already taken when reporting stopped reports once and ends there.
        player.onPlayerStateChanged(true, 3);
        Field field = BasePlayer.class.getDeclaredField("reportHandler");
        field.setAccessible(true);
        Handler tick = (Handler) field.get(player);
        player.onPlayerStateChanged(false, 3);
        tick.dispatchMessage(tick.obtainMessage());
        idle(1000);
        assertEquals(4, positionTimes.size());
    }

    @Test
    public void sumsWindowDurationsUpToTheFirstUnknownOne() throws Exception {
        Field field = ExoPlayerImpl.class.getDeclaredField("exoPlayer");
        field.setAccessible(true);
        ExoPlayer exoPlayer = (ExoPlayer) field.get(player);
        // Windows of 3000 and 2000 ms sum to the expected 5000.
        exoPlayer.setMediaItems(Arrays.asList(MediaItem.fromUri(Uri.fromFile(TestMedia.wav(folder.getRoot(), "a.wav", 3000))),
                MediaItem.fromUri(Uri.fromFile(TestMedia.wav(folder.getRoot(), "b.wav", 2000)))));
        exoPlayer.prepare();
        idleUntil(events, "onDurationChanged [5000]");
        // While the first window is unknown nothing after it counts.
        assertFalse(events.toString(), events.contains("onDurationChanged [2000]"));
    }

    @Test
    public void passesTransfersAndSeiMessages() throws Exception {
        // Transfer callbacks may come from a loading thread while the test thread reads, hence a
        // copy-on-write list.
        List<String> transfers = new java.util.concurrent.CopyOnWriteArrayList<>();
        player.setTransferCallback(new TransferCallback() {
            public void onTransferInitializing(Uri uri, boolean isNetwork) { transfers.add("init " + uri + " " + isNetwork); }
            public void onTransferStart(Uri uri, boolean isNetwork) { transfers.add("start " + uri); }
            public void onBytesTransferred(Uri uri, boolean isNetwork, int bytes) { transfers.add("bytes"); }
            public void onTransferEnd(Uri uri, boolean isNetwork) { transfers.add("end " + uri); }
        });
        Uri uri = Uri.fromFile(TestMedia.wav(folder.getRoot(), "tone.wav", 1000));
        player.prepare(new UriMediaSource(uri.toString()), 0);
        idleUntil(transfers, "end " + uri);
        // A file URI gives isNetwork false; only the first three entries are compared, because the
        // number of bytes callbacks can vary.
        assertEquals(Arrays.asList("init " + uri + " false", "start " + uri, "bytes"), transfers.subList(0, 3));

        List<String> messages = new ArrayList<>();
        player.setSeiCallback(messages::add);
        // Only the first SEI entry of a metadata is passed on; equal bytes give the same String.
        player.onMetadata(new Metadata(new SeiEntry("s1".getBytes()), new SeiEntry("s2".getBytes())));
        player.onMetadata(new Metadata(new SeiEntry("s1".getBytes())));
        // The messages are checked only after the looper has run.
        idle(100);
        assertEquals(Arrays.asList("s1", "s1"), messages);
        assertSame(messages.get(0), messages.get(1));
    }
}
