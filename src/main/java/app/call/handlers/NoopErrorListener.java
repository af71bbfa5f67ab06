/*
 * Stateless Volley error listener that drops every error. The private constructor leaves INSTANCE
 * as the only instance, and the user report request uses it.
 */
package app.call.handlers;

import com.android.volley.VolleyError;

public final class NoopErrorListener implements com.android.volley.Response.ErrorListener {
    public static final NoopErrorListener INSTANCE = new NoopErrorListener();
    private NoopErrorListener() {}
    @Override
    public final void onErrorResponse(VolleyError error) { }
}
