package vn.privaza.lichviet.core;

/**
 * Text processing utilities.
 */
public class TextUtil {

    /**
     * Formats text by joining lines into sentences.
     * Each line is trimmed, goes on the same "line", adds a period if not ending in punctuation.
     */
    public static String normalizeLines(String text) {
        if (text == null || text.indexOf('\n') < 0) {
            return text;
        }
        String result = "";
        // Splitting on \n alone leaves a '\r' at each line end, and trim() removes it.
        for (String line : text.split("\\n")) {
            String trimmed = line.trim();
            result += trimmed;
            // Lines of one character or less get no period; the result always ends with a trailing
            // space.
            if (trimmed.length() > 1 && ".,?;:!+-*:\"'".indexOf(trimmed.charAt(trimmed.length() - 1)) < 0) {
                result += ".";
            }
            result += " ";
        }
        return result;
    }

    /**
     * Swaps char pairs in place when the array is longer than 7 chars.
     * For every even i below quarter: chars[i] <-> chars[half+i], and chars[2*i+1] <-> chars[half+quarter+i].
     */
    private static char[] swapCharPairs(char[] chars) {
        int half = chars.length / 2;
        // Arrays shorter than 8 characters come back unchanged.
        if (half <= 3) return chars;
        int quarter = half / 2;
        // The swaps touch only fixed indices, so applying it twice restores the input when the
        // swapped index sets do not overlap.
        for (int i = 0; i < quarter; i += 2) {
            char tmp = chars[i];
            chars[i] = chars[half + i];
            chars[half + i] = tmp;
            tmp = chars[i * 2 + 1];
            chars[i * 2 + 1] = chars[half + quarter + i];
            chars[half + quarter + i] = tmp;
        }
        return chars;
    }



    /**
     * Shuffles (obfuscates/de-obfuscates) a string by calling swapCharPairs on it.
     */
    public static String shuffleChars(String input) {
        return new String(swapCharPairs(input.toCharArray()));
    }
}
