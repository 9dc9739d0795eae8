/*
 * Holds a warehouse's full record as a value with final fields; the factory forwards its five
 * arguments in order, and toString returns the name, not the code.
 */
package com.ixrerex.depot.model;

/**
 * A warehouse with every field of its form.
 */
public class StorageInfoContent {

    public static DummyItem createDummyItem(final int id, final int StorageID, final String StorageCode, final String StorageName, final String Remark) {
        return new DummyItem(id, StorageID, StorageCode, StorageName, Remark);
    }

    public static class DummyItem {
        public final int id;
        public final int StorageID;
        public final String StorageCode;
        public final String StorageName;
        /**
         * Remark may be any text; nothing here trims or checks it.
         */
        public final String Remark;

        public DummyItem(final int id, final int StorageID, final String StorageCode, final String StorageName, final String Remark) {
            this.id = id;
            this.StorageID = StorageID;
            this.StorageCode = StorageCode;
            this.StorageName = StorageName;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            return StorageName;
        }
    }
}
