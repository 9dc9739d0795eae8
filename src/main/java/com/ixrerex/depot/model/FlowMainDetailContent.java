/*
 * Holds one contact of a batch application as a value whose fields, apart from id, are all final
 * Strings. A factory builds it by forwarding its ten arguments in order, and toString returns the
 * contact's name.
 */
package com.ixrerex.depot.model;

/**
 * One contact of a batch application.
 */
public class FlowMainDetailContent {

    /**
     * All nine data arguments share the String type, so the compiler cannot catch two of them
     * swapped; keep the order BirthDay, BirthDay2, then CustomField1 to CustomField5, the same
     * here and in the constructor.
     */
    public static DummyItem createDummyItem(final int id, final String ContactManID, final String ContactManName, final String BirthDay, final String BirthDay2, final String CustomField1, final String CustomField2, final String CustomField3, final String CustomField4, final String CustomField5) {
        return new DummyItem(id, ContactManID, ContactManName, BirthDay, BirthDay2, CustomField1, CustomField2, CustomField3, CustomField4, CustomField5);
    }

    public static class DummyItem {
        public final int id;
        /**
         * ContactManID is a String, not an int, so no parsing happens here and a non-numeric key
         * is kept as given.
         */
        public final String ContactManID;
        public final String ContactManName;
        /**
         * Both birthday fields are plain text; nothing here checks their format or how they relate
         * to each other.
         */
        public final String BirthDay;
        public final String BirthDay2;
        public final String CustomField1;
        public final String CustomField2;
        public final String CustomField3;
        public final String CustomField4;
        public final String CustomField5;

        public DummyItem(final int id, final String ContactManID, final String ContactManName, final String BirthDay, final String BirthDay2, final String CustomField1, final String CustomField2, final String CustomField3, final String CustomField4, final String CustomField5) {
            this.id = id;
            this.ContactManID = ContactManID;
            this.ContactManName = ContactManName;
            this.BirthDay = BirthDay;
            this.BirthDay2 = BirthDay2;
            this.CustomField1 = CustomField1;
            this.CustomField2 = CustomField2;
            this.CustomField3 = CustomField3;
            this.CustomField4 = CustomField4;
            this.CustomField5 = CustomField5;
        }

        @Override
        public String toString() {
            return ContactManName;
        }
    }
}
