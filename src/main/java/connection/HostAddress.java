package connection;

import cz.msebera.android.httpclient.e_2;

import validation.Arguments;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A socket address that also carries its HTTP host.
 */
@Deprecated
public class HostAddress extends InetSocketAddress {

    private final e_2 host;

    public HostAddress(final e_2 host, final InetAddress addr, final int port) {
        super(addr, port);
        // Checked after super, because Java requires the super call first.
        Arguments.notNull(host, "HTTP host");
        this.host = host;
    }

    public e_2 getHost() {
        return this.host;
    }

    @Override
    public String toString() {
        // Shows the host's a() and the port, not the InetAddress.
        return this.host.a() + ":" + getPort();
    }

}
