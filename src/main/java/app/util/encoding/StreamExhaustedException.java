package app.util.encoding;

import java.io.IOException;

/** Thrown by a decoder when no more input is left. */
public class StreamExhaustedException extends IOException {
}
