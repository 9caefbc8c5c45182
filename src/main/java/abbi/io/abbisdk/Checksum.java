package abbi.io.abbisdk;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The CRC32 of a string's UTF-8 bytes, in hex; sent as "crc" beside the session id.
 */
public class Checksum {

    public static String checksum(String value) {
        CRC32 crc = new CRC32();
        crc.update(value.getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(crc.getValue());
    }
}
