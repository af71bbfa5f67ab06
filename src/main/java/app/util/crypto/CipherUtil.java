/*
 * Encrypts and decrypts strings with AES under a key from CipherClient and carries the ciphertext
 * as Base64 text. encrypt runs the cipher, then passes the bytes in 57-byte lines to the shared
 * encoder as 3-byte atoms, ending each full line with a newline. decrypt reads the text back in
 * 4-character atoms, counting up to 72 characters per line, until the decoder throws
 * StreamExhaustedException. It then decrypts the collected bytes with the same key. The encoder
 * and decoder are static and shared, and each encrypt call points the encoder's printStream at its
 * own output.
 */
package app.util.crypto;

import app.util.encoding.Base64TextDecoder;
import app.util.encoding.Base64TextEncoder;
import app.util.encoding.StreamExhaustedException;
import app.util.encoding.TextDecoder;
import app.util.encoding.TextEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.idik.lib.cipher.so.CipherClient;

/**
 * Decrypt And Encrypt String using predefined secret key
 */
public class CipherUtil {

  public static String secretKey = CipherClient.solcue(); // value of the secret key

  public static Base64TextEncoder encoder = new Base64TextEncoder();
  public static Base64TextDecoder decoder = new Base64TextDecoder();

  // encrypt string
  public static String encrypt(String plainText) throws Exception {
    byte[] rawKey = secretKey.getBytes();
    // Passing the bytes through SecretKeySpec and getEncoded gives the same key bytes. AES accepts
    // only 16, 24 or 32 of them, and any other length makes init throw.
    rawKey = (new SecretKeySpec(rawKey, "AES")).getEncoded();
    byte[] result = plainText.getBytes();
    SecretKeySpec sks = new SecretKeySpec(rawKey, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.ENCRYPT_MODE, sks);
    byte[] encrypted = cipher.doFinal(result);

    TextEncoder encoder1 = encoder;
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    InputStream inStream = new ByteArrayInputStream(encrypted);

    try {
      // A line of 57 bytes becomes 19 atoms of 4 characters each, so each full output line is 76
      // characters.
      byte[] lineBuffer = new byte[57];
      encoder1.printStream = new PrintStream(outStream);

      while (true) {
        int offset = 0;
        int lineLength = 0;

        // read up to 57 bytes for one output line
        while (true) {
          if (lineLength >= 57) {
            lineLength = 57;
            break;
          }
          int read = inStream.read();
          if (read == -1) {
            break;
          }
          lineBuffer[lineLength] = (byte) read;
          lineLength++;
        }

        if (lineLength != 0) {
          int nextOffset;
          for (; offset < lineLength; offset = nextOffset) {
            nextOffset = offset + 3;
            // The last atom of a short line may hold 1 or 2 bytes. For example, with 20 bytes the
            // atom at offset 18 gets nextOffset 21, which is more than 20, so it encodes 2 bytes.
            encoder1.encodeAtom(outStream, lineBuffer, offset, nextOffset <= lineLength ? 3 : lineLength - offset);
          }

          // Only a full line gets a newline and another pass; a short or empty line ends the loop.
          // With 114 bytes, both full lines end in a newline, and the third pass reads nothing and
          // returns.
          if (lineLength >= 57) {
            encoder1.printStream.println();
            continue;
          }
        }

        // ISO 8859-1 maps each byte to exactly one character, so the encoded output becomes a
        // String unchanged.
        return outStream.toString("8859_1");
      }
    } catch (Exception e) {
      // Any failure while encoding turns into an unchecked Error instead of the declared
      // Exception.
      throw new Error("CharacterEncoder.encode internal error");
    }
  }

  // decrypt encrypted string
  public static String decrypt(String message) throws Exception {
    TextDecoder decoder1 = decoder;
    byte[] bytesResult = new byte[message.length()];
    // This String.getBytes overload keeps the low 8 bits of each char, giving one byte per
    // character.
    message.getBytes(0, message.length(), bytesResult, 0);
    ByteArrayInputStream inStream = new ByteArrayInputStream(bytesResult);
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    PushbackInputStream myBuf = new PushbackInputStream(inStream);

    // decode line after line until the decoder reports the end of the input
    while (true) {
      int byteBlocks = 0;
      while (true) {
        int nextBlocks = byteBlocks + 4;
        try {
          // byteBlocks rises 0, 4, …, 68. At 68, nextBlocks is 72, so one last 4-character atom is
          // decoded and the line closes after 72 characters.
          if (nextBlocks >= 72) {
            if (nextBlocks == 72) {
              decoder1.decodeAtom(myBuf, outStream, 4);
              break;
            }
            decoder1.decodeAtom(myBuf, outStream, 72 - byteBlocks);
            break;
          }
          decoder1.decodeAtom(myBuf, outStream, 4);
          byteBlocks = nextBlocks;
        } catch (StreamExhaustedException e) {
          byte[] result = outStream.toByteArray();
          SecretKeySpec sks = new SecretKeySpec(secretKey.getBytes(), "AES");
          Cipher cipher = Cipher.getInstance("AES");
          cipher.init(Cipher.DECRYPT_MODE, sks);
          byte[] decrypted = cipher.doFinal(result);
          // new String decodes with the platform default charset, the same one that getBytes in
          // encrypt used to encode the plain text.
          return new String(decrypted);
        }
      }
    }
  }

}
