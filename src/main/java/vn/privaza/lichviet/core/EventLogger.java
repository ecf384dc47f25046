/*
 * Builds one string from three fixed byte arrays. Each array is reversed, and the results are
 * joined in the order A, B, suffix and decoded with the default charset. log does nothing.
 */
package vn.privaza.lichviet.core;

public class EventLogger {
    private byte[] getExtensionA() {
        return new byte[]{46, 110, 118};
    }

    private byte[] getExtensionB() {
        return new byte[]{46, 101, 109, 97, 103, 101, 119};
    }

    private byte[] getSuffix() {
        return new byte[]{101, 116, 105, 108, 116, 101, 105, 118, 104, 99, 105, 108};
    }

    /** Currently a no-op. */
    public void log(String eventName) {
    }

    /**
     * Reverses in place and returns the same array. For odd lengths the middle byte stays put;
     * with length 3, only indexes 0 and 2 swap.
     */
    private byte[] reverse(byte[] arr) {
        int n = arr.length;
        for (int i = 0; i < n / 2; i++) {
            byte tmp = arr[i];
            arr[i] = arr[n - 1 - i];
            arr[n - 1 - i] = tmp;
        }
        return arr;
    }

    public String assemble() {
        byte[] a = getExtensionA();
        byte[] b = getExtensionB();
        byte[] c = getSuffix();
        int total = a.length + b.length + c.length;
        byte[] out = new byte[total];
        // Reversing in place does not affect later calls, because each getter returns a new array
        // every time.
        reverse(a);
        reverse(b);
        reverse(c);
        // Index i reads from a, then b, then c, offset by the lengths before it. With lengths 3, 7
        // and 12, index 10 reads c[0].
        for (int i = 0; i < total; i++) {
            if (i < a.length) {
                out[i] = a[i];
            } else if (i < a.length + b.length) {
                out[i] = b[i - a.length];
            } else if (i < a.length + b.length + c.length) {
                out[i] = c[i - a.length - b.length];
            }
        }
        return new String(out);
    }
}
