// Stand-in for the ironSource SDK 7.x's IronSourceError: why a load or show failed.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    /**
     * Lacks ironSource's getErrorCode and getErrorMessage getters.
     */
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
