/*
 * Gson mapping of a subscriber status reply: the root carries the request time and one Subscriber.
 * The Subscriber splits into entitlements, per-product subscription entries and two purchase
 * sections kept as empty placeholders. Every mapped field carries @Expose, so it still
 * deserializes when Gson is built to require that annotation. A key missing from the JSON leaves
 * its field null, and a key not declared here is dropped, so callers must null-check each level
 * from getSubscriber down to a single product entry. Dates stay as raw strings, and nothing here
 * parses or compares them.
 */
package com.lanrotra.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionCheckModel {

    @SerializedName("request_date")
    @Expose
    private String requestDate;
    /**
     * Boxed Long, so an absent key gives null rather than 0; unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("request_date_ms")
    @Expose
    private Long requestDateMs;
    /**
     * Null when the reply has no subscriber object, which makes this the first check before
     * walking down to entitlements or subscriptions.
     */
    @SerializedName("subscriber")
    @Expose
    private Subscriber subscriber;

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public Long getRequestDateMs() {
        return requestDateMs;
    }

    public void setRequestDateMs(Long requestDateMs) {
        this.requestDateMs = requestDateMs;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * Mirrors the subscriber object with one key per field. Entitlements and subscriptions get
     * their own nested shapes, while the timestamps stay as strings.
     */
    public static class Subscriber {

        @SerializedName("entitlements")
        @Expose
        private Entitlements entitlements;
        @SerializedName("first_seen")
        @Expose
        private String firstSeen;
        @SerializedName("last_seen")
        @Expose
        private String lastSeen;
        /**
         * Declared as Object, so Gson fills it with whatever JSON type arrives: a String for text,
         * a Double for a number, a map for an object, a list for an array, or null.
         */
        @SerializedName("management_url")
        @Expose
        private Object managementUrl;
        @SerializedName("non_subscriptions")
        @Expose
        private NonSubscriptions nonSubscriptions;
        @SerializedName("original_app_user_id")
        @Expose
        private String originalAppUserId;
        @SerializedName("original_application_version")
        @Expose
        private String originalApplicationVersion;
        @SerializedName("original_purchase_date")
        @Expose
        private String originalPurchaseDate;
        @SerializedName("other_purchases")
        @Expose
        private OtherPurchases otherPurchases;
        /**
         * Product entries are reached through fixed keys in Subscriptions, not by iteration, so a
         * product whose key is not listed there is never seen.
         */
        @SerializedName("subscriptions")
        @Expose
        private Subscriptions subscriptions;

        public Entitlements getEntitlements() {
            return entitlements;
        }

        public void setEntitlements(Entitlements entitlements) {
            this.entitlements = entitlements;
        }

        public String getFirstSeen() {
            return firstSeen;
        }

        public void setFirstSeen(String firstSeen) {
            this.firstSeen = firstSeen;
        }

        public String getLastSeen() {
            return lastSeen;
        }

        public void setLastSeen(String lastSeen) {
            this.lastSeen = lastSeen;
        }

        public Object getManagementUrl() {
            return managementUrl;
        }

        public void setManagementUrl(Object managementUrl) {
            this.managementUrl = managementUrl;
        }

        public NonSubscriptions getNonSubscriptions() {
            return nonSubscriptions;
        }

        public void setNonSubscriptions(NonSubscriptions nonSubscriptions) {
            this.nonSubscriptions = nonSubscriptions;
        }

        public String getOriginalAppUserId() {
            return originalAppUserId;
        }

        public void setOriginalAppUserId(String originalAppUserId) {
            this.originalAppUserId = originalAppUserId;
        }

        public String getOriginalApplicationVersion() {
            return originalApplicationVersion;
        }

        public void setOriginalApplicationVersion(String originalApplicationVersion) {
            this.originalApplicationVersion = originalApplicationVersion;
        }

        public String getOriginalPurchaseDate() {
            return originalPurchaseDate;
        }

        public void setOriginalPurchaseDate(String originalPurchaseDate) {
            this.originalPurchaseDate = originalPurchaseDate;
        }

        public OtherPurchases getOtherPurchases() {
            return otherPurchases;
        }

        public void setOtherPurchases(OtherPurchases otherPurchases) {
            this.otherPurchases = otherPurchases;
        }

        public Subscriptions getSubscriptions() {
            return subscriptions;
        }

        public void setSubscriptions(Subscriptions subscriptions) {
            this.subscriptions = subscriptions;
        }


    }

    /**
     * Each field binds one exact product key, and Gson matches the whole key literally, dots
     * included, so "com.LanroTra.month" is one key, not a nested path. Three keys map to the
     * monthly entry type and three to the yearly one. Which getter returns data depends on which
     * key the reply used.
     */
    public static class Subscriptions {

        @SerializedName("com.LanroTra.month")
        @Expose
        private ComLanroTraMonth comLanroTraMonth;
        @SerializedName("com.LanroTra.year")
        @Expose
        private ComLanroTraYear comLanroTraYear;

        /**
         * A second key mapped to the same entry type as the monthly key above, so both are read
         * through identical fields.
         */
        @SerializedName("colorminis_monthly_premium")
        @Expose
        private ComLanroTraMonth comLanroTraMonthAndroid;

        /**
         * Key compared verbatim: if the server uses a different key, this field stays null.
         */
        @SerializedName("prod_HkMVNB7qSqa1EQ")
        @Expose
        private ComLanroTraMonth comLanroTraMonthWeb;

        /**
         * Yearly counterparts follow the same pattern: both keys below fill a ComLanroTraYear.
         */
        @SerializedName("colorminis_yearly_premium")
        @Expose
        private ComLanroTraYear comLanroTraYearAndroid;

        @SerializedName("prod_HkMURRMoyrQsSP")
        @Expose
        private ComLanroTraYear comLanroTraYearWeb;

        /**
         * Returns the entry bound to "com.LanroTra.month"; the setter below writes the same field.
         */
        public ComLanroTraMonth getComLanroTraMonthIOS() {
            return comLanroTraMonth;
        }

        public void setComLanroTraMonth(ComLanroTraMonth comLanroTraMonth) {
            this.comLanroTraMonth = comLanroTraMonth;
        }

        public ComLanroTraYear getComLanroTraYearIOS() {
            return comLanroTraYear;
        }

        public void setComLanroTraYear(ComLanroTraYear comLanroTraYear) {
            this.comLanroTraYear = comLanroTraYear;
        }

        /**
         * Read-only accessors: these four fields are filled only by deserialization, since they
         * have no setters.
         */
        public ComLanroTraMonth getComLanroTraMonthAndroid() {
            return comLanroTraMonthAndroid;
        }

        public ComLanroTraMonth getComLanroTraMonthWeb() {
            return comLanroTraMonthWeb;
        }

        public ComLanroTraYear getComLanroTraYearAndroid() {
            return comLanroTraYearAndroid;
        }

        public ComLanroTraYear getComLanroTraYearWeb() {
            return comLanroTraYearWeb;
        }
    }

    /**
     * Placeholder with no fields: Gson skips every key inside the matching object, so nothing from
     * other_purchases survives parsing. A JSON object yields an empty instance, and null leaves
     * the field null.
     */
    public static class OtherPurchases {

    }

    /**
     * Same placeholder behaviour for non_subscriptions: only whether the object was present is
     * kept, none of its contents.
     */
    public static class NonSubscriptions {

    }

    /**
     * Holds one entitlement under its exact key, and any other entitlement names in the reply are
     * ignored. So getPremiumMembership returning null means this key was absent, not that no
     * entitlements exist.
     */
    public static class Entitlements {

        @SerializedName("Premium_Membership")
        @Expose
        private PremiumMembership premiumMembership;

        public PremiumMembership getPremiumMembership() {
            return premiumMembership;
        }

        public void setPremiumMembership(PremiumMembership premiumMembership) {
            this.premiumMembership = premiumMembership;
        }

    }

    /**
     * Per-product entry for the monthly keys. Every date is a raw string, and the three Object
     * fields take whatever JSON type arrives.
     */
    public static class ComLanroTraMonth {

        /**
         * Object, not String, so null, a string or any other JSON value parses without error;
         * callers must check the runtime type before using it.
         */
        @SerializedName("billing_issues_detected_at")
        @Expose
        private Object billingIssuesDetectedAt;
        @SerializedName("expires_date")
        @Expose
        private String expiresDate;
        @SerializedName("grace_period_expires_date")
        @Expose
        private Object gracePeriodExpiresDate;
        /**
         * Boxed Boolean that is null when the key is missing, so compare with Boolean.TRUE.equals
         * rather than unboxing.
         */
        @SerializedName("is_sandbox")
        @Expose
        private Boolean isSandbox;
        @SerializedName("original_purchase_date")
        @Expose
        private String originalPurchaseDate;
        @SerializedName("ownership_type")
        @Expose
        private String ownershipType;
        @SerializedName("period_type")
        @Expose
        private String periodType;
        @SerializedName("purchase_date")
        @Expose
        private String purchaseDate;
        @SerializedName("store")
        @Expose
        private String store;
        /**
         * String here but Object in ComLanroTraYear. A JSON object or array under this key makes
         * the monthly entry, and with it the whole reply, fail to parse, while the yearly entry
         * accepts it.
         */
        @SerializedName("unsubscribe_detected_at")
        @Expose
        private String unsubscribeDetectedAt;

        public Object getBillingIssuesDetectedAt() {
            return billingIssuesDetectedAt;
        }

        public void setBillingIssuesDetectedAt(Object billingIssuesDetectedAt) {
            this.billingIssuesDetectedAt = billingIssuesDetectedAt;
        }

        public String getExpiresDate() {
            return expiresDate;
        }

        public void setExpiresDate(String expiresDate) {
            this.expiresDate = expiresDate;
        }

        public Object getGracePeriodExpiresDate() {
            return gracePeriodExpiresDate;
        }

        public void setGracePeriodExpiresDate(Object gracePeriodExpiresDate) {
            this.gracePeriodExpiresDate = gracePeriodExpiresDate;
        }

        /**
         * Returns the boxed value as stored, so it may be null.
         */
        public Boolean getIsSandbox() {
            return isSandbox;
        }

        public void setIsSandbox(Boolean isSandbox) {
            this.isSandbox = isSandbox;
        }

        public String getOriginalPurchaseDate() {
            return originalPurchaseDate;
        }

        public void setOriginalPurchaseDate(String originalPurchaseDate) {
            this.originalPurchaseDate = originalPurchaseDate;
        }

        public String getOwnershipType() {
            return ownershipType;
        }

        public void setOwnershipType(String ownershipType) {
            this.ownershipType = ownershipType;
        }

        public String getPeriodType() {
            return periodType;
        }

        public void setPeriodType(String periodType) {
            this.periodType = periodType;
        }

        public String getPurchaseDate() {
            return purchaseDate;
        }

        public void setPurchaseDate(String purchaseDate) {
            this.purchaseDate = purchaseDate;
        }

        public String getStore() {
            return store;
        }

        public void setStore(String store) {
            this.store = store;
        }

        public String getUnsubscribeDetectedAt() {
            return unsubscribeDetectedAt;
        }

        public void setUnsubscribeDetectedAt(String unsubscribeDetectedAt) {
            this.unsubscribeDetectedAt = unsubscribeDetectedAt;
        }

    }

    /**
     * Same ten keys as ComLanroTraMonth, used for the yearly product keys. Only
     * unsubscribeDetectedAt differs in type, so code shared between the two entry types must treat
     * that field separately.
     */
    public static class ComLanroTraYear {

        @SerializedName("billing_issues_detected_at")
        @Expose
        private Object billingIssuesDetectedAt;
        @SerializedName("expires_date")
        @Expose
        private String expiresDate;
        @SerializedName("grace_period_expires_date")
        @Expose
        private Object gracePeriodExpiresDate;
        @SerializedName("is_sandbox")
        @Expose
        private Boolean isSandbox;
        @SerializedName("original_purchase_date")
        @Expose
        private String originalPurchaseDate;
        @SerializedName("ownership_type")
        @Expose
        private String ownershipType;
        @SerializedName("period_type")
        @Expose
        private String periodType;
        @SerializedName("purchase_date")
        @Expose
        private String purchaseDate;
        @SerializedName("store")
        @Expose
        private String store;
        /**
         * Object, so any JSON value or null parses. Reading it as text needs a type check, or
         * toString on a non-null value.
         */
        @SerializedName("unsubscribe_detected_at")
        @Expose
        private Object unsubscribeDetectedAt;

        public Object getBillingIssuesDetectedAt() {
            return billingIssuesDetectedAt;
        }

        public void setBillingIssuesDetectedAt(Object billingIssuesDetectedAt) {
            this.billingIssuesDetectedAt = billingIssuesDetectedAt;
        }

        public String getExpiresDate() {
            return expiresDate;
        }

        public void setExpiresDate(String expiresDate) {
            this.expiresDate = expiresDate;
        }

        public Object getGracePeriodExpiresDate() {
            return gracePeriodExpiresDate;
        }

        public void setGracePeriodExpiresDate(Object gracePeriodExpiresDate) {
            this.gracePeriodExpiresDate = gracePeriodExpiresDate;
        }

        public Boolean getIsSandbox() {
            return isSandbox;
        }

        public void setIsSandbox(Boolean isSandbox) {
            this.isSandbox = isSandbox;
        }

        public String getOriginalPurchaseDate() {
            return originalPurchaseDate;
        }

        public void setOriginalPurchaseDate(String originalPurchaseDate) {
            this.originalPurchaseDate = originalPurchaseDate;
        }

        public String getOwnershipType() {
            return ownershipType;
        }

        public void setOwnershipType(String ownershipType) {
            this.ownershipType = ownershipType;
        }

        public String getPeriodType() {
            return periodType;
        }

        public void setPeriodType(String periodType) {
            this.periodType = periodType;
        }

        public String getPurchaseDate() {
            return purchaseDate;
        }

        public void setPurchaseDate(String purchaseDate) {
            this.purchaseDate = purchaseDate;
        }

        public String getStore() {
            return store;
        }

        public void setStore(String store) {
            this.store = store;
        }

        public Object getUnsubscribeDetectedAt() {
            return unsubscribeDetectedAt;
        }

        public void setUnsubscribeDetectedAt(Object unsubscribeDetectedAt) {
            this.unsubscribeDetectedAt = unsubscribeDetectedAt;
        }

    }

    /**
     * Entitlement record holding only the expiry, grace period, product identifier and purchase
     * time. The productIdentifier is a plain string, and nothing in code links it to the keys in
     * Subscriptions.
     */
    public static class PremiumMembership {

        @SerializedName("expires_date")
        @Expose
        private String expiresDate;
        /**
         * Object, like the other grace period fields, so it holds a String, number, map or null as
         * the JSON gives it.
         */
        @SerializedName("grace_period_expires_date")
        @Expose
        private Object gracePeriodExpiresDate;
        @SerializedName("product_identifier")
        @Expose
        private String productIdentifier;
        @SerializedName("purchase_date")
        @Expose
        private String purchaseDate;

        /**
         * Raw string: null means the key was absent or null, and callers must parse any non-null
         * value themselves.
         */
        public String getExpiresDate() {
            return expiresDate;
        }

        public void setExpiresDate(String expiresDate) {
            this.expiresDate = expiresDate;
        }

        public Object getGracePeriodExpiresDate() {
            return gracePeriodExpiresDate;
        }

        public void setGracePeriodExpiresDate(Object gracePeriodExpiresDate) {
            this.gracePeriodExpiresDate = gracePeriodExpiresDate;
        }

        public String getProductIdentifier() {
            return productIdentifier;
        }

        public void setProductIdentifier(String productIdentifier) {
            this.productIdentifier = productIdentifier;
        }

        public String getPurchaseDate() {
            return purchaseDate;
        }

        public void setPurchaseDate(String purchaseDate) {
            this.purchaseDate = purchaseDate;
        }

    }

}
