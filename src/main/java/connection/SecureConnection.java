package connection;

import javax.net.ssl.SSLSession;

import cz.msebera.android.httpclient.HttpClientConnection;
import cz.msebera.android.httpclient.HttpInetConnection;

/**
 * A connection that exposes its SSL session.
 */
public interface SecureConnection extends HttpClientConnection, HttpInetConnection {

    /**
     * Returns the SSL session of this connection.
     *
     * @return the SSL session
     */
    SSLSession getSslSession();

}
