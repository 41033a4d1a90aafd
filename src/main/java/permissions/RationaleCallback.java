/*
 * Two-way answer handed to whatever shows the rationale.
 */
package permissions;

/**
 * The answer to a permission rationale dialog: proceed asks for the permissions again, cancel
 * gives up.
 */
public interface RationaleCallback {
    void proceed();

    void cancel();
}
