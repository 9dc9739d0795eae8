/*
 * Keeps the few customer fields a list row needs (key, code and name) in a value with final
 * fields, built by a factory that forwards its arguments unchanged.
 */
package com.ixrerex.depot.model;

/**
 * A customer as the customer lists show it.
 */
public class CustomerInfoContent {

    public static DummyItem createDummyItem(final int id, final int CustomerID, final String CustomerCode, final String CustomerName) {
        return new DummyItem(id, CustomerID, CustomerCode, CustomerName);
    }

    public static class DummyItem {
        public final int id;
        public final int CustomerID;
        public final String CustomerCode;
        public final String CustomerName;

        public DummyItem(final int id, final int CustomerID, final String CustomerCode, final String CustomerName) {
            this.id = id;
            this.CustomerID = CustomerID;
            this.CustomerCode = CustomerCode;
            this.CustomerName = CustomerName;
        }

        @Override
        public String toString() {
            // The name alone, so any widget that renders the item as text shows neither the code
            // nor the id.
            return CustomerName;
        }
    }
}
