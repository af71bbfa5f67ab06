package app.util;

/**
 * A pending result: done turns true once the work it stands for is done (login answered, socket
 * registered). Callers poll it from the main thread.
 */
public class PendingResult {
    public volatile boolean done;
}
