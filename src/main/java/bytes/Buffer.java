package bytes;

/** A growable sequence of bytes held in a circular list of segments. */
public final class Buffer {
    /** First segment, or null when the buffer is empty. */
    Segment head;
    long size;

    public long size() {
        return size;
    }

    public Buffer write(byte[] source) {
        return write(source, 0, source.length);
    }

    public Buffer write(byte[] source, int offset, int byteCount) {
        Util.checkOffsetAndCount(source.length, offset, byteCount);
        while (byteCount > 0) {
            Segment tail = writableTail();
            int toCopy = Math.min(byteCount, tail.data.length - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            tail.limit += toCopy;
            offset += toCopy;
            byteCount -= toCopy;
            size += toCopy;
        }
        return this;
    }

    /** Appends the bytes of byteString, sharing its arrays where it can. */
    public Buffer write(ByteString byteString) {
        byteString.writeTo(this);
        return this;
    }

    /** An immutable view of the first byteCount bytes; later writes to this buffer don't change it. */
    public ByteString snapshot(int byteCount) {
        if (byteCount == 0) {
            return new ByteString(new byte[0]);
        }
        return new SegmentedByteString(this, byteCount);
    }

    /** The tail segment if it is owned and has room, else a new owned segment appended at the tail. */
    private Segment writableTail() {
        if (head == null) {
            head = new Segment();
            head.next = head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        if (tail.shared || tail.limit == tail.data.length) {
            tail = tail.push(new Segment());
        }
        return tail;
    }
}
