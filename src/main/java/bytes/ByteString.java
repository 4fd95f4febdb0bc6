/*
 * Wraps one byte array and never writes to it: every method that changes bytes works on a copy and
 * returns a new instance, and substring of the full range returns this. Equality goes through
 * rangeEquals on the other object, so a subclass that keeps its bytes elsewhere still compares by
 * content. The hash is computed once and cached.
 */
package bytes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** An immutable sequence of bytes held in one flat array. */
public class ByteString {
    /**
     * Indexed by a 4-bit value, giving lowercase hex.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /** The bytes; null in subclasses that keep their bytes elsewhere. */
    final byte[] data;

    /** Cached hashCode(); 0 until computed. */
    transient int hash;

    /**
     * Keeps the array itself, not a copy, so the caller must not change it afterwards.
     */
    ByteString(byte[] data) {
        this.data = data;
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public int size() {
        return data.length;
    }

    public byte[] toByteArray() {
        // Cloned so the caller cannot change this instance's bytes.
        return data.clone();
    }

    public ByteString substring(int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException(
                    "substring(" + beginIndex + ", " + endIndex + ") of size " + data.length);
        }
        if (beginIndex == 0 && endIndex == data.length) {
            return this;
        }
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public String hex() {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Byte 0xab is -85. -85 >> 4 is -6 by sign extension, and & 0xf turns that into 10,
            // giving 'a'; the low nibble then gives 'b'.
            out[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX_DIGITS[data[i] & 0xf];
        }
        return new String(out);
    }

    public String base64() {
        return Base64.getEncoder().encodeToString(data);
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    public ByteString toAsciiLowercase() {
        return shiftAscii('A', 'Z', 'a' - 'A');
    }

    public ByteString toAsciiUppercase() {
        return shiftAscii('a', 'z', 'A' - 'a');
    }

    /**
     * Bytes are signed, so values 0x80 and up are negative and never fall in from..to. Only ASCII
     * letters change, by 32 either way.
     */
    private ByteString shiftAscii(char from, char to, int delta) {
        byte[] out = data.clone();
        for (int i = 0; i < out.length; i++) {
            if (out[i] >= from && out[i] <= to) {
                out[i] = (byte) (out[i] + delta);
            }
        }
        return new ByteString(out);
    }

    public ByteString reverse() {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[data.length - 1 - i];
        }
        return new ByteString(out);
    }

    /** Appends these bytes to the end of {@code buffer}. */
    void writeTo(Buffer buffer) {
        buffer.write(data, 0, data.length);
    }

    /** True if byteCount bytes of this at offset equal those of other at otherOffset. */
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Hands the check to other along with this array, so other's own byte layout decides the
        // comparison.
        return other.rangeEquals(otherOffset, data, offset, byteCount);
    }

    /** True if byteCount bytes of this at offset equal those of other at otherOffset. */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // An out-of-range offset gives false instead of throwing.
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ByteString)) {
            return false;
        }
        ByteString that = (ByteString) o;
        // Sizes are compared first, so different lengths never reach the byte loop.
        return that.size() == data.length && that.rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        // 0 marks a hash not yet computed, so bytes whose hash really is 0 are hashed again on
        // each call.
        int result = hash;
        if (result == 0) {
            result = Arrays.hashCode(data);
            hash = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ByteString[size=" + data.length + " hex=" + hex() + "]";
    }
}
