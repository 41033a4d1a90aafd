package connection;

import http.UserListFragment;

import routing.ContainerFragment;

/**
 * A connection that knows its route.
 */
@Deprecated
public interface HostInfo extends UserListFragment {

    /**
     * Returns the route of this connection.
     *
     * @return the route
     */
    ContainerFragment getRoute();
}
