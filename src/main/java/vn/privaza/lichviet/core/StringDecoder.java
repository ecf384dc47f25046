/*
 * Skips a prefix and decodes the rest to UTF-8 text, returning null on failure.
 */
package vn.privaza.lichviet.core;

public class StringDecoder {
    public static String decode(String encoded) {
        try {
            // Skipped length is first char code % 10 + 11, so '7' (code 55) skips 16.
            String preparedString = encoded.substring((encoded.charAt(0) % 10) + 10 + 1);
            byte[] bytes = ByteDecoder.decodeBytes(preparedString, 32);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
