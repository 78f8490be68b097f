// Stand-in for RevenueCat's Offering: the packages offered together.
package com.revenuecat.purchases;

import java.util.List;

public class Offering {
    private final List<Package> availablePackages;
    private final Package monthly;
    private final Package annual;

    /**
     * Monthly and annual are passed in apart from the list, whereas RevenueCat picks them from it
     * by type.
     */
    public Offering(List<Package> availablePackages, Package monthly, Package annual) {
        this.availablePackages = availablePackages;
        this.monthly = monthly;
        this.annual = annual;
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }

    public Package getMonthly() {
        return monthly;
    }

    public Package getAnnual() {
        return annual;
    }
}
