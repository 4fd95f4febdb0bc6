/*
 * Tests that a snapshot taken from a Buffer spanning several segments behaves like a flat
 * ByteString of the same bytes. The tests compare single bytes, equality in both directions, hash
 * codes and rangeEquals, and they copy snapshots into other buffers. They also check that
 * out-of-range reads and ranges are refused, and that writes made after a snapshot change neither
 * the snapshot nor buffers it was copied into.
 */
package bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;

public class SegmentedByteStringTest {
    private static final int S = Segment.SIZE;

    /** ASCII letters of both cases. */
    private static byte[] content(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // For example, i=0 gives 'a', i=1 gives 'B' and i=2 gives 'c', so neighbouring bytes
            // always differ and a copy shifted by one byte cannot match by accident.
            bytes[i] = (byte) ((i % 2 == 0 ? 'a' : 'A') + i % 26);
        }
        return bytes;
    }

    /** A buffer of three segments holding bytes, written in uneven pieces. */
    private static Buffer buffer(byte[] bytes) {
        // Two writes of unequal size, the first 100 bytes and then the rest, so callers must pass
        // at least 100 bytes.
        return new Buffer().write(bytes, 0, 100).write(bytes, 100, bytes.length - 100);
    }

    @Test
    public void snapshotAnswersLikeFlatBytesAcrossSegments() {
        byte[] bytes = content(2 * S + 500);
        int n = 2 * S + 300; // ends inside the third segment
        byte[] expected = Arrays.copyOf(bytes, n);
        ByteString flat = new ByteString(expected.clone());

        ByteString snapshot = buffer(bytes).snapshot(n);

        assertTrue(snapshot instanceof SegmentedByteString);
        assertEquals(n, snapshot.size());
        // Probes both sides of each segment boundary plus the first and last byte, where an
        // off-by-one in the segment lookup would show.
        for (int pos : new int[] {0, S - 1, S, 2 * S - 1, 2 * S, n - 1}) {
            assertEquals(expected[pos], snapshot.getByte(pos));
        }
        assertArrayEquals(expected, snapshot.toByteArray());
        assertEquals(flat, snapshot);
        assertEquals(snapshot, flat);
        assertEquals(flat.hashCode(), snapshot.hashCode());
        // Starting at S - 5 with length S + 10, the range covers positions S - 5 through 2S + 4
        // and so crosses both segment boundaries.
        assertTrue(snapshot.rangeEquals(S - 5, expected, S - 5, S + 10));
        assertTrue(snapshot.rangeEquals(S - 5, flat, S - 5, S + 10));

        Buffer other = new Buffer().write(new byte[] {1, 2});
        other.write(snapshot);
        assertEquals(n + 2, other.size());
        assertArrayEquals(expected, Arrays.copyOfRange(other.snapshot(n + 2).toByteArray(), 2, n + 2));
    }

    @Test
    public void rangeEqualsFindsMismatchesInLaterSegmentsAndRejectsOutOfRange() {
        byte[] bytes = content(2 * S + 10);
        ByteString snapshot = buffer(bytes).snapshot(bytes.length);
        byte[] changed = bytes.clone();
        // The altered byte at 2S + 1 lies in the third segment, inside the range S to 2S + 4, so
        // rangeEquals must reach past the second segment to notice it.
        changed[2 * S + 1]++;
        assertFalse(snapshot.rangeEquals(S, changed, S, S + 5));
        assertFalse(snapshot.rangeEquals(S, new ByteString(changed), S, S + 5));
        assertFalse(snapshot.equals(new ByteString(changed)));
        assertNotEquals(new ByteString(changed), snapshot);
        assertFalse(snapshot.equals(new ByteString(Arrays.copyOf(bytes, bytes.length - 1))));

        int size = bytes.length;
        ByteString all = new ByteString(bytes);
        assertTrue(snapshot.rangeEquals(size - 3, bytes, size - 3, 3));
        // Each case has a negative offset, or an offset where adding 3 passes the size on one
        // side, and must return false rather than throw.
        assertFalse(snapshot.rangeEquals(-1, bytes, 0, 3));
        assertFalse(snapshot.rangeEquals(size - 2, bytes, 0, 3));
        assertFalse(snapshot.rangeEquals(0, bytes, -1, 3));
        assertFalse(snapshot.rangeEquals(0, bytes, size - 2, 3));
        assertFalse(snapshot.rangeEquals(-1, all, 0, 3));
        assertFalse(snapshot.rangeEquals(size - 2, all, 0, 3));
        assertFalse(snapshot.rangeEquals(0, all, size - 2, 3));
    }

    @Test
    public void readsOutsideTheSnapshotAreRejected() {
        Buffer buffer = buffer(content(S + 50));
        ByteString snapshot = buffer.snapshot(S + 10);
        for (int pos : new int[] {-1, S + 10}) { // S + 10 is in the buffer, not in the snapshot
            try {
                snapshot.getByte(pos);
                fail("getByte(" + pos + ")");
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
        }
    }

    @Test
    public void laterWritesChangeNeitherSnapshotNorBuffersItWasWrittenTo() {
        byte[] bytes = content(S + 20);
        Buffer source = buffer(bytes);
        ByteString snapshot = source.snapshot(bytes.length);
        // copy now holds the snapshot's bytes; the writes below check that source, copy and
        // snapshot no longer see each other's data.
        Buffer copy = new Buffer().write(snapshot);

        byte[] junk = new byte[100];
        Arrays.fill(junk, (byte) 7);
        source.write(junk);
        copy.write(new byte[] {9, 9, 9});

        assertArrayEquals(bytes, snapshot.toByteArray());
        assertEquals(bytes.length + 100, source.size());
        assertEquals(new ByteString(bytes), copy.snapshot(bytes.length));
        assertArrayEquals(new byte[] {9, 9, 9},
                Arrays.copyOfRange(copy.snapshot(bytes.length + 3).toByteArray(), bytes.length, bytes.length + 3));
        assertArrayEquals(junk, Arrays.copyOfRange(source.snapshot(bytes.length + 100).toByteArray(), bytes.length, bytes.length + 100));
    }
}
