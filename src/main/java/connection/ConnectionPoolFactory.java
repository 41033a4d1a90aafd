package connection;

import config.PoolConfig;

import params.PostUploader;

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
    ConnectionPool newPool(PoolConfig maxConnections, PostUploader params);

}
