/*
 * Holds one pending application as a value with final fields, built by a factory that forwards its
 * arguments in order; toString returns ContactManName.
 */
package com.ixrerex.depot.model;

/**
 * An application waiting for approval: its kind (OperType), the contact or record count, who sent it and when.
 */
public class FlowMainContent {

    public static DummyItem createDummyItem(final int id, final int OperType, final String ContactManName, final String UserName, final String SubmitDate) {
        return new DummyItem(id, OperType, ContactManName, UserName, SubmitDate);
    }

    public static class DummyItem {
        public final int id;
        /**
         * OperType is kept as a raw int; this class gives its values no meaning, so any reading of
         * them lives with the code that shows the item.
         */
        public final int OperType;
        public final String ContactManName;
        public final String UserName;
        /**
         * SubmitDate is a String, not a date type, so comparing two of them compares text.
         */
        public final String SubmitDate;

        public DummyItem(final int id, final int OperType, final String ContactManName, final String UserName, final String SubmitDate) {
            this.id = id;
            this.OperType = OperType;
            this.ContactManName = ContactManName;
            this.UserName = UserName;
            this.SubmitDate = SubmitDate;
        }

        @Override
        public String toString() {
            return ContactManName;
        }
    }
}
