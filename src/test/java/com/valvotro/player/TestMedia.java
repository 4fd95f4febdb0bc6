package com.valvotro.player;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Test media made at test time, 8 kHz mono 16-bit silence: a WAV file, or HLS (VOD playlist, fMP4 init
 * and 1 s segments of raw 'sowt' PCM: no codec needed under Robolectric); an HTTP server on 127.0.0.1.
 */
public final class TestMedia {
    /**
     * Samples per second; also used as the mdhd timescale, so one second of media is 8000 units.
     */
    private static final int RATE = 8000;

    public static File wav(File dir, String name, int durationMs) throws IOException {
        // Two bytes per mono sample gives RATE * 2 bytes per second, which is RATE * durationMs /
        // 500 bytes; 1000 ms gives 16000 bytes, and the int product stays in range only for
        // durationMs up to 268435.
        byte[] data = new byte[RATE * durationMs / 500];
        ByteBuffer wav = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is the total minus its first 8 bytes, which is 36 + data; the fmt chunk is 16
        // bytes: PCM format 1, one channel, RATE, byte rate RATE * 2, block align 2 and 16 bits.
        wav.put(ascii("RIFF")).putInt(36 + data.length).put(ascii("WAVEfmt ")).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put(ascii("data")).putInt(data.length).put(data);
        return write(new File(dir, name), wav.array());
    }

    /** index.m3u8, init.mp4, seg0.m4s, ... */
    public static File hls(File dir, int segments) throws IOException {
        // The sample rate goes in as 16.16 fixed point, hence RATE << 16.
        byte[] sowt = box("sowt", ints(0, 1, 0, 0, 0x10010, 0, RATE << 16));
        // The sample tables are empty because all sample data and timing are in each segment's
        // moof.
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), sowt), box("stts", ints(0, 0)), box("stsc", ints(0, 0)),
                box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        byte[] minf = box("minf", box("smhd", ints(0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, RATE, 0, 0x55c40000)),
                box("hdlr", ints(0, 0), ascii("soun"), ints(0, 0, 0), ascii("Sound\0")), minf);
        byte[] trak = box("trak", box("tkhd", ints(7, 0, 0, 1, 0, 0, 0, 0, 0, 0x01000000), MATRIX, ints(0, 0)), mdia);
        // mvhd uses timescale 1000 and names 2 as the next track ID, after the only track, 1.
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, 0, 0x10000, 0x01000000, 0, 0), MATRIX, new byte[24], ints(2));
        // box("") only joins ftyp and moov with no wrapping header; mvex/trex marks the movie as
        // fragmented and sets defaults for track 1.
        write(new File(dir, "init.mp4"), box("", box("ftyp", ascii("iso6"), ints(0), ascii("iso6mp41")),
                box("moov", mvhd, trak, box("mvex", box("trex", ints(0, 1, 1, 0, 0, 0))))));
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:1\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MAP:URI=\"init.mp4\"\n");
        for (int i = 0; i < segments; i++) {
            // trun: data offset, then ten samples of 100 ms (duration, size).
            int[] trun = new int[23];
            // The trun flags say a data offset and each sample's duration and size are present,
            // matching the layout above.
            trun[0] = 0x301;
            trun[1] = 10;
            for (int s = 0; s < 10; s++) {
                // RATE / 10 is 800 units, 100 ms at timescale 8000; RATE / 5 is 1600 bytes, 800
                // two-byte samples. Ten samples make 16000 bytes, the size of mdat below.
                trun[3 + 2 * s] = RATE / 10;
                trun[4 + 2 * s] = RATE / 5;
            }
            byte[] moof = null;
            // The data offset counts from the start of moof to the first data byte, which is
            // moof's length plus mdat's 8-byte header. That length is only known once moof is
            // built, and the offset's value does not change the size, so the second pass writes
            // the correct offset.
            for (int pass = 0; pass < 2; pass++) {
                trun[2] = moof == null ? 0 : moof.length + 8;
                // mfhd numbers segments from 1; tfdt version 1 holds a 64-bit decode time split
                // into two ints, so segment i starts at i * RATE, that is i seconds.
                moof = box("moof", box("mfhd", ints(0, i + 1)), box("traf", box("tfhd", ints(0x020000, 1)),
                        box("tfdt", ints(0x01000000, 0, i * RATE)), box("trun", ints(trun))));
            }
            // RATE * 2 zero bytes make exactly one second of silence.
            write(new File(dir, "seg" + i + ".m4s"), box("", moof, box("mdat", new byte[RATE * 2])));
            playlist.append("#EXTINF:1.000,\nseg").append(i).append(".m4s\n");
        }
        // ENDLIST closes the playlist, so the whole list is known up front as VOD.
        return write(new File(dir, "index.m3u8"), ascii(playlist + "#EXT-X-ENDLIST\n"));
    }

    /** Serves dir at http://127.0.0.1:port/name; stop it with server.stop(0). */
    public static HttpServer serve(File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path starts with a slash and resolves under dir; a missing path or a
            // directory gets a 404 with length -1, meaning no body.
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                // Closing the response stream ends the exchange; the 404 writes nothing.
                out.write(body != null ? body : new byte[0]);
            }
        });
        server.start();
        return server;
    }

    /**
     * The unity transformation matrix that both tkhd and mvhd carry.
     */
    private static final byte[] MATRIX = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);

    /** An MP4 box; type "" only joins the parts. */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 8 counts the size and type header; for type "" the computed size is not written.
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        if (!type.isEmpty()) {
            out.writeBytes(ints(size));
            out.writeBytes(ascii(type));
        }
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        // ByteBuffer is big-endian by default, as MP4 fields are, unlike the little-endian buffer
        // used for the WAV.
        ByteBuffer out = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            out.putInt(value);
        }
        return out.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static File write(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
        return file;
    }
}
