package connection;

import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.params.HttpParams;

/**
 * Factory for {@link ConnectionPool ConnectionPools}.
 */
@Deprecated
public interface ConnectionPoolFactory {

    /**
     * Creates a new {@link ConnectionPool ConnectionPool}.
     *
     * @return  a new connection pool
     */
    ConnectionPool newPool(HttpParams params, SchemeRegistry schemeRegistry);

}
