package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads the package id (0x7f for an app) of the first package chunk of a resources.arsc. */
public class ArscParser {
    private static final int RES_TABLE_TYPE = 0x0002;
    private static final int RES_TABLE_PACKAGE_TYPE = 0x0200;

    public static int parsePackageId(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        ByteBuffer bb = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        if (bb.limit() < 12 || bb.getShort(0) != RES_TABLE_TYPE) {
            return 0;
        }
        int pos = bb.getShort(2) & 0xffff;
        while (pos + 12 <= bb.limit()) {
            int type = bb.getShort(pos) & 0xffff;
            int size = bb.getInt(pos + 4);
            if (type == RES_TABLE_PACKAGE_TYPE) {
                return bb.getInt(pos + 8);
            }
            if (size <= 0) {
                break;
            }
            pos += size;
        }
        return 0;
    }
}
