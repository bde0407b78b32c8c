package loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A request's answer: its body as a stream and the body's length. */
public class LoaderResponse {
    public final InputStream stream;
    public final int length;

    public LoaderResponse(InputStream stream, int length) {
        this.stream = stream;
        this.length = length;
    }

    /** Reads the whole body as UTF-8 and closes the stream. */
    public String readString() throws IOException {
        try (InputStream in = stream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
