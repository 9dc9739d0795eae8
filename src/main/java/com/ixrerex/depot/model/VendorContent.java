/*
 * Keeps the vendor fields a list row needs (numeric key, code and name) as a value with final
 * fields; the factory forwards them together with the caller's id, and toString returns the name.
 */
package com.ixrerex.depot.model;

/**
 * A vendor as the vendor lists show it.
 */
public class VendorContent {

    public static DummyItem createDummyItem(final int id, final int VendorID, final String VendorCode, final String VendorName) {
        return new DummyItem(id, VendorID, VendorCode, VendorName);
    }

    public static class DummyItem {
        public final int id;
        public final int VendorID;
        public final String VendorCode;
        public final String VendorName;

        public DummyItem(final int id, final int VendorID, final String VendorCode, final String VendorName) {
            this.id = id;
            this.VendorID = VendorID;
            this.VendorCode = VendorCode;
            this.VendorName = VendorName;
        }

        @Override
        public String toString() {
            return VendorName;
        }
    }
}
