/*
 * Pairs a dealer's numeric key with its name in a value with final fields; the factory just
 * forwards to the constructor, and toString returns the name, so any view that prints the items as
 * text shows dealer names.
 */
package com.ixrerex.depot.model;

/**
 * A dealer (sales channel) that a stock-out can name.
 */
public class DealerContent {

    public static DummyItem createDummyItem(final int id, final int DealerID, final String DealerName) {
        return new DummyItem(id, DealerID, DealerName);
    }

    public static class DummyItem {
        public final int id;
        public final int DealerID;
        public final String DealerName;

        public DummyItem(final int id, final int DealerID, final String DealerName) {
            this.id = id;
            this.DealerID = DealerID;
            this.DealerName = DealerName;
        }

        @Override
        public String toString() {
            return DealerName;
        }
    }
}
