/*
 * Holds one outbound document's list row as a value with final fields, all but id Strings; the
 * factory forwards its ten arguments in order, and toString returns the document's serial number.
 */
package com.ixrerex.depot.model;

/**
 * An outbound document as the outbound list shows it.
 */
public class OutboundListContent {

    public static DummyItem createDummyItem(final int id, final String OutboundListID, final String OutboundListSN, final String OutboundDate, final String OrgName, final String Quantity, final String Amount, final String Status, final String Flag, final String Remark) {
        return new DummyItem(id, OutboundListID, OutboundListSN, OutboundDate, OrgName, Quantity, Amount, Status, Flag, Remark);
    }

    public static class DummyItem {
        public final int id;
        public final String OutboundListID;
        public final String OutboundListSN;
        public final String OutboundDate;
        public final String OrgName;
        /**
         * Quantity and Amount are text, so totals across rows need each value parsed first.
         */
        public final String Quantity;
        public final String Amount;
        /**
         * Status and Flag are two separate text fields; this class gives neither a meaning and
         * checks neither.
         */
        public final String Status;
        public final String Flag;
        public final String Remark;

        public DummyItem(final int id, final String OutboundListID, final String OutboundListSN, final String OutboundDate, final String OrgName, final String Quantity, final String Amount, final String Status, final String Flag, final String Remark) {
            this.id = id;
            this.OutboundListID = OutboundListID;
            this.OutboundListSN = OutboundListSN;
            this.OutboundDate = OutboundDate;
            this.OrgName = OrgName;
            this.Quantity = Quantity;
            this.Amount = Amount;
            this.Status = Status;
            this.Flag = Flag;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            return OutboundListSN;
        }
    }
}
