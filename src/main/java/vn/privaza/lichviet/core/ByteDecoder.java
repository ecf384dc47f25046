package vn.privaza.lichviet.core;

/**
 * Stand-in for the app's lost content decoder: by the owner's rule no working decoder is written.
 * It decodes nothing and hands the text's bytes back as they are (UTF-8), so the shipped handbook
 * sample is stored in that plain form.
 */
public class ByteDecoder {
    /**
     * flags is ignored. Every Java platform must support UTF-8, so the declared exception is not
     * thrown here.
     */
    public static byte[] decodeBytes(String text, int flags) throws java.io.UnsupportedEncodingException {
        return text.getBytes("UTF-8");
    }
}
