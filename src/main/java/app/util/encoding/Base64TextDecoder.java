/*
 * Decodes one Base64 atom per call. It skips line breaks before the atom, reads four characters,
 * packs each 6-bit value into a 24-bit word and writes one byte fewer than the count of
 * non-padding characters. Running out of input throws StreamExhaustedException.
 */
package app.util.encoding;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/** Reads Base64 atoms of four characters, skipping line breaks between them. */
public class Base64TextDecoder extends TextDecoder {

    @Override
    public void decodeAtom(PushbackInputStream in, OutputStream out, int len) throws IOException {
        int c;
        do {
            c = in.read();
            if (c == -1) {
                throw new StreamExhaustedException();
            }
        } while (c == '\n' || c == '\r');
        int bits = 0;
        int chars = 0;
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                c = in.read();
            }
            if (c == -1) {
                throw new StreamExhaustedException();
            }
            // Padding adds no bits but still takes its position i, so the shifts of the later
            // characters stay aligned.
            if (c != '=') {
                int value = new String(Base64TextEncoder.ALPHABET).indexOf(c);
                if (value < 0) {
                    throw new IOException("Not a Base64 character: " + (char) c);
                }
                bits |= value << (18 - 6 * i);
                chars++;
            }
        }
        // Two real characters give one byte, three give two and four give three; for example, an
        // atom ending in == writes only the top byte of bits.
        for (int i = 0; i < chars - 1; i++) {
            out.write((bits >> (16 - 8 * i)) & 0xff);
        }
    }
}
