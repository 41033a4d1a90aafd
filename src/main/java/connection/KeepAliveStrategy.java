package connection;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Strategy for deciding how long a connection can remain idle.
 */
public interface KeepAliveStrategy {
    
    /** 
     * Returns how long a connection may be kept idle after the given response.
     *
     * @param response the response
     * @param context the context
     */
    public long getKeepAliveDuration(HttpResponse response, HttpContext context);
    
}
