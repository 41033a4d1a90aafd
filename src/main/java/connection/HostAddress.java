package connection;

import cz.msebera.android.httpclient.HttpHost;

import cz.msebera.android.httpclient.util.Args;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A socket address that also carries its HTTP host.
 */
@Deprecated
public class HostAddress extends InetSocketAddress {

    private final HttpHost host;

    public HostAddress(final HttpHost host, final InetAddress addr, final int port) {
        super(addr, port);
        // Checked after super, because Java requires the super call first.
        Args.notNull(host, "HTTP host");
        this.host = host;
    }

    public HttpHost getHost() {
        return this.host;
    }

    @Override
    public String toString() {
        // Shows the host name and the port, not the InetAddress.
        return this.host.getHostName() + ":" + getPort();
    }

}
