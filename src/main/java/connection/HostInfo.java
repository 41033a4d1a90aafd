package connection;

import cz.msebera.android.httpclient.HttpInetConnection;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;

/**
 * A connection that knows its route.
 */
@Deprecated
public interface HostInfo extends HttpInetConnection {

    /**
     * Returns the route of this connection.
     *
     * @return the route
     */
    HttpRoute getRoute();
}
