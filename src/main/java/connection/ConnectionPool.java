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
     * idletime is counted in tunit, so 30 with TimeUnit.SECONDS means thirty seconds.
     */
    void setMaxIdle(ManagedClientConnection conn, long idletime, TimeUnit tunit);

    void shutdown();

    SchemeRegistry getSchemeRegistry();

}
