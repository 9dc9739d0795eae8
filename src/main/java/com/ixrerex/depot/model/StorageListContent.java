/*
 * Holds one stock-in document's list row as a value with final fields, all but id Strings; the
 * factory forwards its ten arguments in order, and toString returns the document's serial number.
 */
package com.ixrerex.depot.model;

/**
 * A stock-in document as the query lists it.
 */
public class StorageListContent {

    public static DummyItem createDummyItem(final int id, final String StorageListID, final String StorageListSN, final String StorageDate, final String StorageName, final String OrgName, final String Quantity, final String Amount, final String Status, final String Remark) {
        return new DummyItem(id, StorageListID, StorageListSN, StorageDate, StorageName, OrgName, Quantity, Amount, Status, Remark);
    }

    public static class DummyItem {
        public final int id;
        public final String StorageListID;
        public final String StorageListSN;
        public final String StorageDate;
        /**
         * StorageName and OrgName sit side by side as Strings, so a swap in a call still compiles;
         * keep the order the constructor uses.
         */
        public final String StorageName;
        public final String OrgName;
        /**
         * Quantity and Amount are text, so summing rows means parsing each value first.
         */
        public final String Quantity;
        public final String Amount;
        public final String Status;
        public final String Remark;

        public DummyItem(final int id, final String StorageListID, final String StorageListSN, final String StorageDate, final String StorageName, final String OrgName, final String Quantity, final String Amount, final String Status, final String Remark) {
            this.id = id;
            this.StorageListID = StorageListID;
            this.StorageListSN = StorageListSN;
            this.StorageDate = StorageDate;
            this.StorageName = StorageName;
            this.OrgName = OrgName;
            this.Quantity = Quantity;
            this.Amount = Amount;
            this.Status = Status;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            return StorageListSN;
        }
    }
}
