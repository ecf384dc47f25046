/*
 * Holds, as byte arrays, the values the app sends to and reads from its server; they are turned
 * into text with AppConfig.decode where they are used. Most are fixed literals. The four fields at
 * the end are computed by onServer once, when the class is initialised, from the server base
 * setting and a hidden path. Because the setting is read only then, changing the system property
 * afterwards does not change them.
 */
package vn.privaza.lichviet.config;

import vn.privaza.lichviet.core.AppConfig;

/**
 * Keys, parameter names and paths the app shares with its server, held in the hidden form that
 * AppConfig.decode reads. The server's base address is a setting that points at this machine: the
 * system property "lichviet.server", by default http://localhost:8080/.
 */
public class ApiConstants {
    private static final String serverSetting = "lichviet.server";
    /**
     * Hidden path appended for encodedBytesH. It must be declared above the onServer fields:
     * static fields are initialised in textual order, so a later declaration would still be null
     * when onServer reads it.
     */
    private static final byte[] homePath = new byte[]{112, 103, 109, 101, 104, 97, 111, 101};

    /** The server base followed by a hidden path, put into the same hidden form. */
    private static byte[] onServer(byte[] hiddenPath) {
        // A new AppConfig is made on each call; onServer runs once per computed field during class
        // initialisation.
        AppConfig config = new AppConfig();
        String base = System.getProperty(serverSetting, "http://localhost:8080/");
        // Works inside out: the hidden path is decoded to text and appended to the base. The
        // combined string's bytes then go through decode once more, and the result is returned as
        // bytes in the platform default charset.
        return config.decode((base + config.decode(hiddenPath)).getBytes()).getBytes();
    }

    /**
     * Public, non-final arrays shared by every reader. Several hold identical bytes, for instance
     * encodedBytesW, encodedBytesUpperK and encodedActionKey, but each is its own array, so
     * writing into one leaves the others as they are.
     */
    public static byte[] encodedBytesA = new byte[]{103, 111, 45, 115, 101, 108, 45, 118, 110, 101};
    public static byte[] encodedBytesB = new byte[]{103, 116, 45, 115, 101, 108, 45, 118, 119, 111};
    public static byte[] encodedBytesC = new byte[]{45, 114, 104, 115, 101, 101, 108, 116, 45, 118, 101, 103};
    public static byte[] encodedBytesD = new byte[]{101, 116, 118, 105, 99, 100, 46, 101, 111, 107};
    public static byte[] encodedBytesF = new byte[]{99, 111, 105, 47, 97, 97, 99, 112, 117, 110, 116};
    public static byte[] encodedBytesG = new byte[]{116, 110, 105, 47, 115, 115, 97, 116, 105, 112, 103, 101};
    public static byte[] encodedBytesJ = new byte[]{101, 116, 105, 47, 119, 97, 97, 112, 104, 101, 114};
    public static byte[] encodedBytesK = new byte[]{104, 116, 114, 47, 119, 107, 97, 116, 97, 101, 105, 47, 112, 111, 101, 101, 110};
    public static byte[] encodedBytesL = new byte[]{99, 111, 100, 101};
    public static byte[] encodedBytesM = new byte[]{117, 115, 101, 114, 95, 105, 100};
    public static byte[] encodedBytesN = new byte[]{95, 116, 105, 100, 112, 105, 97, 101, 109};
    public static byte[] encodedBytesO = new byte[]{101, 120, 112, 105, 114, 101, 100};
    public static byte[] encodedBytesR = new byte[]{116, 110, 105, 95, 115, 115, 103, 116, 116, 101, 103, 101};
    public static byte[] encodedBytesS = new byte[]{99, 117, 111, 99, 95, 116, 115, 99, 110, 121, 110, 97};
    public static byte[] encodedBytesV = new byte[]{49, 46, 48};
    public static byte[] encodedBytesW = new byte[]{97, 99, 116, 105, 111, 110};
    public static byte[] encodedBytesX = new byte[]{117, 115, 101, 114};
    public static byte[] encodedBytesY = new byte[]{99, 95, 118, 105, 100, 101, 101, 105, 100};
    public static byte[] encodedBytesZ = new byte[]{97, 112, 112, 95, 107, 101, 121};
    public static byte[] encodedBytesUpperA = new byte[]{116, 105, 109, 101};
    public static byte[] encodedBytesUpperB = new byte[]{116, 111, 107, 101, 110};
    public static byte[] encodedBytesUpperC = new byte[]{118, 101, 114, 115, 105, 111, 110};
    public static byte[] encodedBytesUpperD = new byte[]{112, 97, 99, 107, 97, 103, 101};
    public static byte[] encodedBytesUpperE = new byte[]{110, 111, 99, 115, 105, 101, 118, 95, 114, 101, 100, 111};
    public static byte[] encodedBytesUpperF = new byte[]{97, 99, 99, 101, 115, 115};
    public static byte[] encodedBytesUpperG = new byte[]{110, 97, 99, 111, 115, 100, 101, 114, 121};
    public static byte[] encodedBytesUpperH = new byte[]{95, 121, 101, 105, 99, 118, 100, 107, 118, 101, 95, 101, 50};
    public static byte[] encodedBytesUpperI = new byte[]{108, 118, 115, 97, 108, 116, 58};
    public static byte[] encodedBytesUpperJ = new byte[]{116, 99, 111, 107, 101, 101, 45, 114, 97, 108, 105, 45, 45, 118, 104, 121, 99, 107};
    public static byte[] encodedBytesUpperK = new byte[]{97, 99, 116, 105, 111, 110};
    public static byte[] encodedBytesUpperL = new byte[]{99, 95, 118, 105, 100, 101, 101, 105, 100};
    public static byte[] encodedBytesUpperM = new byte[]{110, 95, 105, 101, 99, 116, 108, 105, 100};
    public static byte[] encodedBytesUpperN = new byte[]{119, 101, 97, 116, 104, 101, 114};
    public static byte[] encodedBytesUpperO = new byte[]{116, 105, 109, 101};
    public static byte[] encodedBytesUpperP = new byte[]{97, 117, 103, 110, 115, 116, 105, 114, 101};
    public static byte[] encodedBytesUpperQ = new byte[]{118, 101, 114, 115, 105, 111, 110};
    public static byte[] encodedBytesUpperR = new byte[]{112, 108, 97, 99, 101};
    public static byte[] encodedActionKey = new byte[]{97, 99, 116, 105, 111, 110};
    public static byte[] encodedDownloadAction = new byte[]{100, 111, 110, 110, 108, 101, 97, 100, 95, 119, 111, 116, 111, 115};
    public static byte[] encodedUploadAction = new byte[]{95, 116, 111, 111, 97, 115, 117, 110, 108, 112, 101, 100};
    public static byte[] encodedDeviceIdKey = new byte[]{99, 95, 118, 105, 100, 101, 101, 105, 100};
    public static byte[] encodedClientIdKey = new byte[]{110, 95, 105, 101, 99, 116, 108, 105, 100};
    public static byte[] encodedTimestampKey = new byte[]{116, 105, 109, 101};
    public static byte[] encodedChecksumKey = new byte[]{107, 117, 101, 99, 99, 115, 104, 109};
    public static byte[] encodedVersionKey = new byte[]{118, 101, 114, 115, 105, 111, 110};
    public static byte[] encodedServicePath = new byte[]{110, 116, 105, 47, 97, 111, 112, 101, 115};
    public static byte[] encodedStatusKey = new byte[]{115, 116, 97, 116, 117, 115};
    public static byte[] encodedDataKey = new byte[]{100, 97, 116, 97};
    public static byte[] statusKey = new byte[]{115, 116, 97, 116, 117, 115};
    /**
     * These four are evaluated last, in this order, after every literal above. encodedBytesE,
     * encodedBytesI and encodedServiceBase pass an empty path, while encodedBytesH passes
     * homePath. An exception thrown inside AppConfig.decode here would surface as an
     * ExceptionInInitializerError on the first use of ApiConstants.
     */
    public static byte[] encodedBytesE = onServer(new byte[0]);
    public static byte[] encodedBytesH = onServer(homePath);
    public static byte[] encodedBytesI = onServer(new byte[0]);
    public static byte[] encodedServiceBase = onServer(new byte[0]);
}
