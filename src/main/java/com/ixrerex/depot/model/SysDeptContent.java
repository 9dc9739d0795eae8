package com.ixrerex.depot.model;

/**
 * A department, for stock in and stock out of finished goods, miscellaneous goods and consumption.
 */
public class SysDeptContent {

    public static DummyItem createDummyItem(final int id, final int DeptID, final String DeptName) {
        return new DummyItem(id, DeptID, DeptName);
    }

    public static class DummyItem {
        public final int id;
        public final int DeptID;
        public final String DeptName;

        public DummyItem(final int id, final int DeptID, final String DeptName) {
            this.id = id;
            this.DeptID = DeptID;
            this.DeptName = DeptName;
        }

        @Override
        public String toString() {
            return DeptName;
        }
    }
}
