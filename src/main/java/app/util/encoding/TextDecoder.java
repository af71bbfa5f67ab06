package app.util.encoding;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/**
 * Turns text back into bytes one atom at a time. The end of the input is reported by throwing
 * StreamExhaustedException.
 */
public abstract class TextDecoder {

    public abstract void decodeAtom(PushbackInputStream in, OutputStream out, int len) throws IOException;
}
