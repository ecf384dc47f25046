package vn.privaza.lichviet.core;

import vn.privaza.lichviet.config.ApiConstants;

public class AppConfig {
    /**
     * Swaps bytes between the two halves of a copy, so the caller's array is untouched. Input of 7
     * bytes or fewer (mid ≤ 3) comes back as the same array.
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
     * Bytes are turned into a String with the platform default charset.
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
}
