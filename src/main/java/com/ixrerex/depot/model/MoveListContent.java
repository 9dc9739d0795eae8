/*
 * Holds one move order as a value with final fields, every field but id a String. The factory
 * forwards its eleven arguments in order, and toString returns the order's serial number rather
 * than its title.
 */
package com.ixrerex.depot.model;

/**
 * A move order of the move query list: the text the service sends, Status already as its label.
 */
public class MoveListContent {

    /**
     * Ten String arguments follow id in a row; a swapped pair, such as the source and destination
     * storage names, compiles without warning, so the order must match the constructor's exactly.
     */
    public static DummyItem createDummyItem(final int id, final String MoveID, final String MoveSN, final String MoveTitle, final String MoveDate, final String SourceStorageName, final String DestStorageName, final String MakeBillMan, final String UserName, final String Status, final String Remark) {
        return new DummyItem(id, MoveID, MoveSN, MoveTitle, MoveDate, SourceStorageName, DestStorageName, MakeBillMan, UserName, Status, Remark);
    }

    public static class DummyItem {
        public final int id;
        public final String MoveID;
        public final String MoveSN;
        public final String MoveTitle;
        public final String MoveDate;
        public final String SourceStorageName;
        public final String DestStorageName;
        public final String MakeBillMan;
        public final String UserName;
        /**
         * Since Status is a label, any test against it compares text and stops matching if the
         * wording changes.
         */
        public final String Status;
        public final String Remark;

        public DummyItem(final int id, final String MoveID, final String MoveSN, final String MoveTitle, final String MoveDate, final String SourceStorageName, final String DestStorageName, final String MakeBillMan, final String UserName, final String Status, final String Remark) {
            this.id = id;
            this.MoveID = MoveID;
            this.MoveSN = MoveSN;
            this.MoveTitle = MoveTitle;
            this.MoveDate = MoveDate;
            this.SourceStorageName = SourceStorageName;
            this.DestStorageName = DestStorageName;
            this.MakeBillMan = MakeBillMan;
            this.UserName = UserName;
            this.Status = Status;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            // MoveSN, the serial number, is what a view that prints the item shows.
            return MoveSN;
        }
    }
}
