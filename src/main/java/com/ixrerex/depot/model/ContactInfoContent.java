/*
 * Holds one caption and value row as a value with final fields; the factory passes its six
 * arguments unchanged to the nested item's constructor, and toString returns FieldValue, so any
 * view that prints the item as text shows only the value, never a caption.
 */
package com.ixrerex.depot.model;

/**
 * One caption and value row of a record's details (a product, vendor, customer, contact or application).
 */
public class ContactInfoContent {

    public static DummyItem createDummyItem(final int id, final int FieldID, final String FieldName, final String FieldTitle, final String FieldCustomTitle, final String FieldValue) {
        return new DummyItem(id, FieldID, FieldName, FieldTitle, FieldCustomTitle, FieldValue);
    }

    public static class DummyItem {
        public final int id;
        /**
         * FieldID is an int; VendorDetailActivity parses it from the service's text with
         * Integer.valueOf before it builds the item.
         */
        public final int FieldID;
        public final String FieldName;
        public final String FieldTitle;
        public final String FieldCustomTitle;
        public final String FieldValue;

        public DummyItem(final int id, final int FieldID, final String FieldName, final String FieldTitle, final String FieldCustomTitle, final String FieldValue) {
            this.id = id;
            this.FieldID = FieldID;
            this.FieldName = FieldName;
            this.FieldTitle = FieldTitle;
            this.FieldCustomTitle = FieldCustomTitle;
            this.FieldValue = FieldValue;
        }

        @Override
        public String toString() {
            return FieldValue;
        }
    }
}
