/*
 * Presents the first byteCount bytes of a Buffer as a ByteString without copying them, by keeping
 * references to the buffer's segment arrays and marking those segments shared. The directory array
 * stores each segment's cumulative end offset and its start position within its data array.
 * getByte and both rangeEquals methods binary-search the end offsets to find the segment holding a
 * position, then translate that position into an index in the segment's array. Most text and
 * transform operations first flatten the bytes into one array and delegate to a plain ByteString,
 * while writeTo appends new Segment views over the same arrays.
 */
package bytes;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {

    /**
     * Data arrays of the source segments, in buffer order; they are referenced, not copied, which
     * is why the constructor flags each source segment as shared.
     */
    final transient byte[][] segments;

    // First half: cumulative end offsets of the segments; second half: start position in each segment's data.
    final transient int[] directory;

    /**
     * Makes two passes over the buffer: the first counts the segments needed to cover byteCount,
     * and the second fills the arrays. For example, segment lengths 5 and 8 with byteCount 10 give
     * directory {5, 10, pos0, pos1}, with the second end clipped from 13 to 10.
     */
    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        // Rejects byteCount larger than the buffer size, so the loops below never run past the
        // last segment.
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        int offset = 0;
        int segmentCount = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            // An empty segment would create a zero-length directory entry and confuse the binary
            // search in segmentIndex.
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }
            offset += (s.limit - s.pos);
            segmentCount++;
        }

        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        offset = 0;
        segmentCount = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            segments[segmentCount] = s.data;
            offset += (s.limit - s.pos);
            // Only report up to byteCount; truncation is needed when byteCount lands in a segment's data.
            if (offset > byteCount) offset = byteCount;
            directory[segmentCount] = offset;
            directory[segments.length + segmentCount] = s.pos;
            // The array is now also referenced by this string, so the segment is flagged as
            // shared.
            s.shared = true;
            segmentCount++;
        }
    }

    /**
     * Searches the end offsets for pos + 1. An exact hit means pos is the last byte of segment i;
     * otherwise the insertion point ~i is the first segment ending beyond pos. With ends {5, 10},
     * pos 4 finds 5 at index 0, and pos 5 searches for 6 and gets insertion point 1.
     */
    private int segmentIndex(int pos) {
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    private ByteString copyAsByteString() {
        return new ByteString(toByteArray());
    }

    @Override
    public byte getByte(int pos) {
        // The total size is the last cumulative end offset, so this bounds-checks pos against the
        // whole string.
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int segment = segmentIndex(pos);
        // Subtracting the previous segment's end offset gives the position inside the segment, and
        // the stored start is then added. With ends {5, 10} and pos 7, that is index 2 plus
        // segment 1's start.
        int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        return segments[segment][(pos - segmentOffset) + segmentPos];
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return copyAsByteString().substring(beginIndex, endIndex);
    }

    @Override
    public String base64() {
        return copyAsByteString().base64();
    }

    @Override
    void writeTo(Buffer buffer) {
        // Each new Segment covers pos through pos + (limit - offset) of a shared array. The first
        // one becomes a one-element circular list head, and later ones are pushed after the tail
        // at head.prev.
        int offset = 0;
        for (int i = 0, length = segments.length; i < length; i++) {
            int pos = directory[length + i];
            int limit = directory[i];
            Segment segment = new Segment(segments[i], pos, pos + limit - offset);
            if (buffer.head == null) {
                segment.prev = segment.next = segment;
                buffer.head = segment;
            } else {
                buffer.head.prev.push(segment);
            }
            offset = limit;
        }
        // After the loop, offset equals the total byte count.
        buffer.size += offset;
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // An out-of-range request returns false instead of throwing.
        if (offset < 0 || offset > size() - byteCount) {
            return false;
        }

        for (int segment = segmentIndex(offset); byteCount > 0; segment++) {
            final int segmentOffset = (segment == 0 ? 0 : directory[segment - 1]);
            final int segmentOffsetInThis = offset - segmentOffset;
            // The expression reduces to directory[segment] - offset, the bytes left in this
            // segment, capped by byteCount. With ends {5, 10}, offset 3 and byteCount 4, the first
            // chunk is 2 bytes and the next starts at offset 5 in segment 1.
            final int segmentLength = Math.min(byteCount, (directory[segment] - segmentOffset) + segmentOffset - offset);
            final int segmentPos = segmentOffsetInThis + directory[segments.length + segment];
            // Hands this segment's slice to other, which resolves its own layout for its side of
            // the comparison.
            if (!other.rangeEquals(otherOffset, segments[segment], segmentPos, segmentLength)) {
                return false;
            }
            offset += segmentLength;
            otherOffset += segmentLength;
            byteCount -= segmentLength;
        }

        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Also bounds-checks the other array, so a short array yields false.
        if (offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }

        for (int segment = segmentIndex(offset); byteCount > 0; segment++) {
            final int segmentOffset = (segment == 0 ? 0 : directory[segment - 1]);
            final int segmentOffsetInThis = offset - segmentOffset;
            final int segmentLength = Math.min(byteCount, (directory[segment] - segmentOffset) + segmentOffset - offset);
            final int segmentPos = segmentOffsetInThis + directory[segments.length + segment];
            if (!Util.arrayRangeEquals(segments[segment], segmentPos, other, otherOffset,
                    segmentLength)) {

                return false;
            }
            offset += segmentLength;
            otherOffset += segmentLength;
            byteCount -= segmentLength;
        }

        return true;
    }

    @Override
    public String hex() {
        return copyAsByteString().hex();
    }

    @Override
    public ByteString toAsciiLowercase() {
        return copyAsByteString().toAsciiLowercase();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return copyAsByteString().toAsciiUppercase();
    }

    @Override
    public String utf8() {
        return copyAsByteString().utf8();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ByteString) {
            ByteString that = (ByteString) o;
            return that.size() == size() && rangeEquals(0, that, 0, size());
        }
        return false;
    }

    @Override
    public ByteString reverse() {
        return copyAsByteString().reverse();
    }

    @Override
    public int size() {
        return directory[segments.length - 1];
    }

    @Override
    public byte[] toByteArray() {
        // Copies each segment's slice back to back into one array of the total size.
        byte[] result = new byte[directory[segments.length - 1]];
        int offset = 0;
        for (int i = 0, length = segments.length; i < length; i++) {
            int pos = directory[length + i];
            int limit = directory[i];
            System.arraycopy(segments[i], pos, result, offset, limit - offset);
            offset = limit;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Zero marks the hash as not yet computed, so a true hash of 0 is recomputed on every
        // call.
        int result = hash;
        if (result != 0) return result;

        // Same polynomial as Arrays.hashCode over the flattened bytes: start at 1, then 31 *
        // result + byte.
        result = 1;
        int offset = 0;
        for (int i = 0, length = segments.length; i < length; i++) {
            byte[] segment = segments[i];
            int pos = directory[length + i];
            int limit = directory[i];
            // segmentLimit is the segment's start plus its byte count, limit - offset.
            for (int j = pos, segmentLimit = (limit - offset) + pos; j < segmentLimit; j++) {
                result = 31 * result + segment[j];
            }
            offset = limit;
        }
        hash = result;
        return result;
    }

    @Override
    public String toString() {
        return copyAsByteString().toString();
    }
}
