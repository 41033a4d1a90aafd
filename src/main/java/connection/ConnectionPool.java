package connection;

import cz.msebera.android.httpclient.conn.ClientConnectionRequest;
import cz.msebera.android.httpclient.conn.ManagedClientConnection;

import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;

import cz.msebera.android.httpclient.conn.routing.HttpRoute;

import java.util.concurrent.TimeUnit;

@Deprecated
public interface ConnectionPool {

    /**
     * Requests a connection.
     *
     * @param route   the route for which to request a connection
     * @param state   an opaque object representing the connection state
     *
     * @return  a connection request
     */
    ClientConnectionRequest requestConnection(HttpRoute route, Object state);

    /**
     * Hands the connection back to the pool. validDuration is counted in timeUnit, so 30 with
     * TimeUnit.SECONDS means thirty seconds.
     */
    void releaseConnection(ManagedClientConnection conn, long validDuration, TimeUnit timeUnit);

    void shutdown();

    SchemeRegistry getSchemeRegistry();

}
