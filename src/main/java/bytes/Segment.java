package bytes;

/** A run of bytes data[pos..limit) in a Buffer's circular, doubly linked list of segments. */
final class Segment {
    /** Capacity of the segments a Buffer allocates for its own writes. */
    static final int SIZE = 8192;

    final byte[] data;
    int pos;
    int limit;
    /** True when another holder keeps a reference to data, so no bytes may be written into it. */
    boolean shared;
    Segment next;
    Segment prev;

    /** A new, empty segment that its buffer owns and may write into. */
    Segment() {
        this.data = new byte[SIZE];
    }

    /** A segment over data[pos..limit) of an array someone else holds too; it is never written to. */
    Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = true;
    }

    /** Links segment in right after this one and returns it. */
    Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
