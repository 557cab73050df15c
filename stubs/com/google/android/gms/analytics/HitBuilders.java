// Stand-in for Google Analytics' hit builders: each builds the hit's parameters (Measurement Protocol names).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Only the setters used here exist; the real builders also carry custom dimensions, custom
     * metrics and e-commerce products.
     */
    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> map = new HashMap<>();

        HitBuilder(String hitType) {
            map.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        public final T set(String name, String value) {
            map.put(name, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            super("transaction");
        }

        public TransactionBuilder setTransactionId(String transactionId) {
            return set("&ti", transactionId);
        }

        public TransactionBuilder setRevenue(double revenue) {
            return set("&tr", Double.toString(revenue));
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            return set("&ti", transactionId);
        }

        public ItemBuilder setName(String name) {
            return set("&in", name);
        }

        public ItemBuilder setSku(String sku) {
            return set("&ic", sku);
        }

        public ItemBuilder setCategory(String category) {
            return set("&iv", category);
        }

        public ItemBuilder setPrice(double price) {
            return set("&ip", Double.toString(price));
        }

        public ItemBuilder setQuantity(long quantity) {
            return set("&iq", Long.toString(quantity));
        }
    }
}
