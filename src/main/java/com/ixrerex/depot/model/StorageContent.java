/*
 * Pairs a warehouse's numeric key with its name in a value with final fields; the factory forwards
 * to the constructor, and toString returns the name, so a printed list of items shows warehouse
 * names.
 */
package com.ixrerex.depot.model;

/**
 * A warehouse, as the pickers list it.
 */
public class StorageContent {

    public static DummyItem createDummyItem(final int id, final int StorageID, final String StorageName) {
        return new DummyItem(id, StorageID, StorageName);
    }

    public static class DummyItem {
        public final int id;
        public final int StorageID;
        public final String StorageName;

        public DummyItem(final int id, final int StorageID, final String StorageName) {
            this.id = id;
            this.StorageID = StorageID;
            this.StorageName = StorageName;
        }

        @Override
        public String toString() {
            return StorageName;
        }
    }
}
