package com.valvotro.player;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test media made at test time: an 8 kHz mono 16-bit PCM tone as a WAV file, or as an HLS stream
 * (a VOD playlist, an fMP4 init segment and 1 s fMP4 segments of raw 'sowt' PCM, which ExoPlayer plays
 * under Robolectric without a codec), and a small HTTP server on 127.0.0.1 that serves a folder
 * (with byte ranges).
 */
public final class TestMedia {
    private static final int RATE = 8000;

    private TestMedia() {
    }

    private static byte[] pcm(int fromSample, int samples) {
        ByteBuffer out = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            out.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * (fromSample + i) / RATE)));
        }
        return out.array();
    }

    /** Writes a WAV file of durationMs milliseconds. */
    public static File wav(File dir, String name, int durationMs) throws IOException {
        byte[] data = pcm(0, RATE * durationMs / 1000);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length);
        File file = new File(dir, name);
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            out.write(header.array());
            out.write(data);
        }
        return file;
    }

    /** Writes index.m3u8, init.mp4 and seg0.m4s.. (one second each) into dir. */
    public static File hls(File dir, int segments) throws IOException {
        Files.write(new File(dir, "init.mp4").toPath(), initSegment());
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:1\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MAP:URI=\"init.mp4\"\n");
        for (int i = 0; i < segments; i++) {
            Files.write(new File(dir, "seg" + i + ".m4s").toPath(), mediaSegment(i));
            playlist.append("#EXTINF:1.000,\nseg").append(i).append(".m4s\n");
        }
        playlist.append("#EXT-X-ENDLIST\n");
        File file = new File(dir, "index.m3u8");
        Files.write(file.toPath(), playlist.toString().getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /** Serves the files of dir at http://127.0.0.1:port/name; stop it with server.stop(0). */
    public static HttpServer serve(File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath().substring(1));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            int from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-\\d*")) {
                String[] parts = range.substring(6).split("-", -1);
                from = Integer.parseInt(parts[0]);
                int to = parts[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(parts[1]), body.length - 1);
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                body = java.util.Arrays.copyOfRange(body, from, to + 1);
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static byte[] box(String type, byte[]... payloads) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] payload : payloads) {
            size += payload.length;
        }
        out.write(ByteBuffer.allocate(4).putInt(size).array(), 0, 4);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        for (byte[] payload : payloads) {
            out.write(payload, 0, payload.length);
        }
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        ByteBuffer out = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            out.putInt(value);
        }
        return out.array();
    }

    private static final int[] MATRIX = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    private static byte[] initSegment() {
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, 0, 0x10000, 0x01000000, 0, 0), ints(MATRIX), new byte[24], ints(2));
        byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, 0, 0, 0, 0, 0x01000000), ints(MATRIX), ints(0, 0));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, RATE, 0, 0x55c40000));
        byte[] hdlr = box("hdlr", ints(0, 0), "soun".getBytes(StandardCharsets.US_ASCII), ints(0, 0, 0), "Sound\0".getBytes(StandardCharsets.US_ASCII));
        byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
        // Sample entry: reserved, data reference 1, version/revision/vendor, 1 channel, 16 bit, 8000 Hz.
        byte[] sowt = box("sowt", ints(0, 1, 0, 0, 0x10010, 0, RATE << 16));
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), sowt), box("stts", ints(0, 0)), box("stsc", ints(0, 0)),
                box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        byte[] minf = box("minf", box("smhd", ints(0, 0)), dinf, stbl);
        byte[] trak = box("trak", tkhd, box("mdia", mdhd, hdlr, minf));
        byte[] mvex = box("mvex", box("trex", ints(0, 1, 1, 0, 0, 0)));
        return concat(box("ftyp", "iso6".getBytes(StandardCharsets.US_ASCII), ints(0), "iso6mp41".getBytes(StandardCharsets.US_ASCII)),
                box("moov", mvhd, trak, mvex));
    }

    private static byte[] mediaSegment(int index) {
        int samplesPerChunk = RATE / 10;
        byte[] data = pcm(index * RATE, RATE);
        int[] trun = new int[3 + 2 * 10];
        trun[0] = 0x000301;
        trun[1] = 10;
        for (int i = 0; i < 10; i++) {
            trun[3 + 2 * i] = samplesPerChunk;
            trun[4 + 2 * i] = samplesPerChunk * 2;
        }
        byte[] moof = null;
        for (int pass = 0; pass < 2; pass++) {
            trun[2] = moof == null ? 0 : moof.length + 8;
            moof = box("moof", box("mfhd", ints(0, index + 1)),
                    box("traf", box("tfhd", ints(0x020000, 1)), box("tfdt", ints(0x01000000, 0, index * RATE)), box("trun", ints(trun))));
        }
        return concat(moof, box("mdat", data));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
