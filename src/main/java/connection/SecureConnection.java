package connection;

import javax.net.ssl.SSLSession;

import cz.msebera.android.httpclient.b_2;

import http.UserListFragment;

/**
 * A connection that exposes its SSL session.
 */
public interface SecureConnection extends b_2, UserListFragment {

    /**
     * Returns the SSL session of this connection.
     *
     * @return the SSL session
     */
    SSLSession getSslSession();

}
