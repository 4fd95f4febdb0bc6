/*
 * Static range checks used by the byte classes.
 */
package bytes;

final class Util {
    private Util() {
    }

    /** Throws unless [offset, offset + byteCount) lies within [0, size). */
    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // Written as size - offset < byteCount so no sum can overflow: size 10, offset 8,
        // byteCount 3 gives 2 < 3 and throws.
        if (offset < 0 || byteCount < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    "size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            // No bounds check; callers must check ranges first.
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }
}
