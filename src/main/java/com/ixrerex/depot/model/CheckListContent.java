package com.ixrerex.depot.model;

/**
 * A stock check of the check query list: the text the service sends, Status already as its label.
 */
public class CheckListContent {

    public static DummyItem createDummyItem(final int id, final String CheckID, final String CheckSN, final String CheckTitle, final String CheckDate, final String StorageName, final String MakeBillMan, final String UserName, final String Status, final String Remark) {
        return new DummyItem(id, CheckID, CheckSN, CheckTitle, CheckDate, StorageName, MakeBillMan, UserName, Status, Remark);
    }

    public static class DummyItem {
        public final int id;
        public final String CheckID;
        public final String CheckSN;
        public final String CheckTitle;
        public final String CheckDate;
        public final String StorageName;
        public final String MakeBillMan;
        public final String UserName;
        public final String Status;
        public final String Remark;

        public DummyItem(final int id, final String CheckID, final String CheckSN, final String CheckTitle, final String CheckDate, final String StorageName, final String MakeBillMan, final String UserName, final String Status, final String Remark) {
            this.id = id;
            this.CheckID = CheckID;
            this.CheckSN = CheckSN;
            this.CheckTitle = CheckTitle;
            this.CheckDate = CheckDate;
            this.StorageName = StorageName;
            this.MakeBillMan = MakeBillMan;
            this.UserName = UserName;
            this.Status = Status;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            return CheckSN;
        }
    }
}
