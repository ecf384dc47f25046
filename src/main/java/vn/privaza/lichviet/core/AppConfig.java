/*
 * Turns app strings kept as scrambled byte arrays back into text. Most getters pass their bytes
 * through the one shared swap routine and build a String with the platform default charset. The
 * licence key is the three ApiConstants segments, each unscrambled and then joined. The
 * fixed-digit and fixed-label getters build their String straight from literal bytes, without the
 * swap.
 */
package vn.privaza.lichviet.core;

import vn.privaza.lichviet.config.ApiConstants;

public class AppConfig {
    /**
     * Works on a copy, so the input array is never changed. Arrays shorter than 8 bytes give mid
     * of at most 3 and come back as the same array. For a 12-byte array, mid is 6 and q is 3, so i
     * takes 0 and 2. At i=0 it swaps out[0] with out[6] and out[1] with out[9]. At i=2 it swaps
     * out[2] with out[8] and out[5] with out[11].
     */
    private byte[] unscramble(byte[] data) {
        int mid = data.length / 2;
        if (mid <= 3) return data;
        int q = mid / 2;
        byte[] out = data.clone();
        for (int i = 0; i < q; i += 2) {
            byte t = out[i];
            out[i] = out[mid + i];
            out[mid + i] = t;
            t = out[i * 2 + 1];
            out[i * 2 + 1] = out[mid + q + i];
            out[mid + q + i] = t;
        }
        return out;
    }

    /**
     * Applies the same swap to bytes the caller passes in, then reads them with the default
     * charset.
     */
    public String decode(byte[] data) {
        return new String(unscramble(data));
    }

    public String getSegmentA() {
        return new String(unscramble(ApiConstants.encodedBytesA));
    }

    public String getSegmentB() {
        return new String(unscramble(ApiConstants.encodedBytesB));
    }

    public String getFixedDigit() {
        return new String(new byte[]{49});
    }

    public String getFixedLabel() {
        return new String(new byte[]{79, 75});
    }

    public String getSegmentC() {
        return new String(unscramble(ApiConstants.encodedBytesC));
    }

    /** The licence key is made of the three hidden segments. */
    public String getLicenseKey() {
        // The order is A, B, C, and each segment is unscrambled on its own before joining.
        return getSegmentA() + getSegmentB() + getSegmentC();
    }

    public String getAppKey() {
        return new String(unscramble(new byte[]{107, 45, 121, 97, 112, 48, 45, 108, 101, 45, 118, 50, 112, 50, 54}));
    }

    public String getAppSecret() {
        return new String(unscramble(new byte[]{99, 45, 101, 97, 112, 48, 45, 115, 101, 108, 114, 45, 116, 118, 50, 112, 50, 54}));
    }

    public String getClientId() {
        return new String(unscramble(new byte[]{110, 50, 45, 99, 108, 50, 101, 108, 116, 45, 118, 48, 105, 54}));
    }

    public String getClientSecret() {
        return new String(unscramble(new byte[]{115, 116, 99, 99, 101, 50, 101, 110, 116, 50, 108, 101, 45, 114, 108, 118, 45, 105, 48, 45, 54}));
    }

    public String getSecret() {
        return new String(unscramble(new byte[]{115, 116, 99, 119, 101, 50, 116, 104, 101, 50, 45, 108, 101, 45, 114, 101, 118, 45, 97, 48, 114, 54}));
    }

    public String getAppId() {
        return new String(unscramble(new byte[]{98, 50, 45, 119, 101, 108, 45, 118, 48, 50, 54}));
    }

    public String getChecksumKey() {
        return new String(unscramble(new byte[]{107, 45, 121, 119, 101, 48, 45, 108, 101, 45, 118, 50, 98, 50, 54}));
    }

    public String getAppName() {
        return new String(unscramble(new byte[]{32, -31, 105, -117, 99, -121, 76, 86, -69, -31, -69, 104, 116}));
    }
}
