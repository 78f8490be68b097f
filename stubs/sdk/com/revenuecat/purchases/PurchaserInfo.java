// Stand-in for RevenueCat's PurchaserInfo: the user's active subscriptions.
package com.revenuecat.purchases;

import java.util.Set;

public class PurchaserInfo {
    private final Set<String> activeSubscriptions;

    public PurchaserInfo(Set<String> activeSubscriptions) {
        this.activeSubscriptions = activeSubscriptions;
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }
}
