/*
 * Pairs a unit's numeric key with its display name in a value with final fields; the factory
 * forwards both together with the caller's id, and toString returns the name, so a printed list of
 * these items reads as unit names.
 */
package com.ixrerex.depot.model;

/**
 * A unit of measure for products.
 */
public class GoodsUnitContent {

    public static DummyItem createDummyItem(final int id, final int GoodsUnitID, final String GoodsUnitName) {
        return new DummyItem(id, GoodsUnitID, GoodsUnitName);
    }

    public static class DummyItem {
        public final int id;
        public final int GoodsUnitID;
        public final String GoodsUnitName;

        public DummyItem(final int id, final int GoodsUnitID, final String GoodsUnitName) {
            this.id = id;
            this.GoodsUnitID = GoodsUnitID;
            this.GoodsUnitName = GoodsUnitName;
        }

        @Override
        public String toString() {
            return GoodsUnitName;
        }
    }
}
