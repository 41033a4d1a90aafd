/*
 * Returns a fixed timeout value of 60; nothing is read from configuration.
 */
package app.config;

public class TimeoutConfig {

    public static int getTimeout() {
        return 60;
    }
}
