/*
 * Packs up to three bytes, highest first, into a 24-bit word and writes one alphabet character for
 * each 6 bits, padding the remaining positions.
 */
package app.util.encoding;

import java.io.IOException;
import java.io.OutputStream;

/** Base64 atoms: three bytes become four characters, padded with '=' at the end. */
public class Base64TextEncoder extends TextEncoder {

    static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    @Override
    public void encodeAtom(OutputStream out, byte[] buf, int off, int len) throws IOException {
        int bits = (buf[off] & 0xff) << 16;
        if (len > 1) {
            bits |= (buf[off + 1] & 0xff) << 8;
        }
        if (len > 2) {
            bits |= buf[off + 2] & 0xff;
        }
        for (int i = 0; i < 4; i++) {
            // The first len + 1 characters are real: one byte gives two characters and ==, and two
            // bytes give three characters and =.
            out.write(i <= len ? ALPHABET[(bits >> (18 - 6 * i)) & 0x3f] : '=');
        }
    }
}
