/*
 * Adds grant to the rationale answers, so one object handles the whole request flow.
 */
package permissions;

/**
 * A pending permission request: grant runs the action the permissions were asked for.
 */
public interface PermissionCallback extends RationaleCallback {
    void grant();
}
