package d.d.b.e.a;

/**
 * A pending result: c turns true once the work it stands for is done (login answered, socket
 * registered). Callers poll it from the main thread.
 */
public class l {
    public volatile boolean c;
}
