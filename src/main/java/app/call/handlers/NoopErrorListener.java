package app.call.handlers;

import d.b.b.u;

public final class NoopErrorListener implements d.b.b.q.a_2 {
    public static final NoopErrorListener INSTANCE = new NoopErrorListener();
    private NoopErrorListener() {}
    @Override
    public final void a(u error) { }
}
