package app.util.encoding;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Turns bytes into text one atom at a time. CipherUtil drives the lines itself and ends each one
 * through printStream.
 */
public abstract class TextEncoder {

    public PrintStream printStream;

    /** Writes the text for len (1 to 3) bytes of buf starting at off. */
    public abstract void encodeAtom(OutputStream out, byte[] buf, int off, int len) throws IOException;
}
