package connection;

import cz.msebera.android.httpclient.conn.c_2;
import cz.msebera.android.httpclient.conn.h_2;

import params.PostUploader;

import routing.ContainerFragment;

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
    c_2 requestConnection(ContainerFragment route, Object state);

    /**
     * idletime is counted in tunit, so 30 with TimeUnit.SECONDS means thirty seconds.
     */
    void setMaxIdle(h_2 route, long idletime, TimeUnit tunit);

    void shutdown();

    PostUploader getParams();

}
