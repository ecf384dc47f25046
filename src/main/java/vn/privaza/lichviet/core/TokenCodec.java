package vn.privaza.lichviet.core;

import java.util.Random;

/**
 * Encodes and decodes tokens by scattering their characters into a random character pool.
 */
public class TokenCodec {

    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : "" + n;
    }

    /**
     * Decodes a token string produced by encodeRequest().
     *
     * The encoding format: [n][n-digit random number][flag digit][count 2dig][positions 2dig...][pool]
     *
     * @param salt          Prefix the decoded text must start with; it is stripped from the result
     * @param encoded       The encoded token string
     * @param defaultValue  Returned if the decoded text does not start with the prefix
     * @return Decoded token, defaultValue, or an empty string for empty input
     */
    public static String extractPayload(String salt, String encoded, String defaultValue) {
        String result = "";
        if (encoded != null && encoded.length() > 0) {
            // The first digit gives the length of the random number, which is then skipped.
            int randomNumberLength = Integer.parseInt("" + encoded.charAt(0));
            String afterRandomNumber = encoded.substring(randomNumberLength + 1);

            // The flag digit is only checked to be numeric; a non-digit throws
            // NumberFormatException.
            Integer.parseInt("" + afterRandomNumber.charAt(0));
            String afterFlag = afterRandomNumber.substring(1);

            // The count is two digits, so the payload (salt plus data) is limited to 99
            // characters.
            int count = Integer.parseInt("" + afterFlag.charAt(0) + afterFlag.charAt(1));
            String remaining = afterFlag.substring(2);

            int[] positions = new int[count];
            for (int i = 0; i < count; i++) {
                positions[i] = Integer.parseInt("" + remaining.charAt(i * 2) + remaining.charAt(i * 2 + 1));
            }

            String payload = remaining.substring(count * 2);
            String decoded = "";
            for (int i = 0; i < count; i++) {
                // Each position indexes the pool, so the characters are read back in their
                // original order.
                decoded += payload.charAt(positions[i]);
            }

            // The salt must be a strict prefix; a payload that holds only the salt also yields
            // defaultValue.
            if (salt != null && decoded.length() > salt.length() && decoded.startsWith(salt)) {
                result = decoded.substring(salt.length());
            } else {
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * Encodes a token by prepending salt and scattering the characters into a random pool.
     *
     * @param salt  Salt string (prepended before shuffling)
     * @param data  Data to encode
     * @return Encoded token string
     */
    public static String encodeRequest(String salt, String data) {
        StringBuilder sb = new StringBuilder();
        String combined = salt + data;
        Random rnd = new Random();
        // Gives a number from 100 to 99999998, so its length is always 3 to 8, a single digit.
        String randomNumber = Math.abs(rnd.nextInt(99999899)) + 100 + "";

        sb.append(randomNumber.length());
        sb.append(randomNumber);

        // Build shuffle pool (inject combined chars into random shuffled alphabet)
        sb.append(1);
        String alphanum = "ABCDEFGHIJKLMNOPQRSTUVXYZ0123456789abcdefghijklmnopqrstuvxyz0123456789_-";
        // The pool has at least 99 slots, and combined.length() + 20 when longer, so every
        // position fits in two digits only while the pool stays under 100.
        int poolSize = combined.length() + 20 < 99 ? 99 : combined.length() + 20;
        StringBuilder pool = new StringBuilder();
        for (int i = 0; i < poolSize; i++) {
            pool.append(alphanum.charAt(rnd.nextInt(i * 3 + 137) % 72));
        }

        sb.append(twoDigits(combined.length()));
        int[] positions = new int[combined.length()];
        for (int i = 0; i < combined.length(); i++) {
            int pos;
            if (combined.charAt(i) != ' ') {
                do {
                    // Non-space characters never use the last slot and never reuse a slot already
                    // taken.
                    pos = rnd.nextInt(i * 4 + 137) % (pool.length() - 1);
                    for (int j = 0; j < i; j++) {
                        if (positions[j] == pos) {
                            pos = -1;
                            break;
                        }
                    }
                } while (pos < 0);
            } else {
                // Spaces all share the last slot, which holds the final one written; any space
                // therefore decodes as the last space character.
                pos = pool.length() - 1;
            }
            positions[i] = pos;
            pool.replace(pos, pos + 1, "" + combined.charAt(i));
            sb.append(twoDigits(pos));
        }

        sb.append(pool);
        return sb.toString();
    }
}
