// Stand-in for RevenueCat's error type.
package com.revenuecat.purchases;

/**
 * Holds only a message, while RevenueCat's own error also carries an error code.
 */
public class PurchasesError {
    private final String message;

    public PurchasesError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
