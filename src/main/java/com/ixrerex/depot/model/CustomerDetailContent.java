/*
 * Carries one customer's full record as a value with final fields; the factory only forwards its
 * eleven arguments, in the same order, to the constructor, and toString returns the customer name.
 */
package com.ixrerex.depot.model;

/**
 * A customer with every field of its form.
 */
public class CustomerDetailContent {

    /**
     * Every argument but id and CustomerID is a String, so the code and phone numbers keep their
     * text form. The order here must match the constructor's, since most neighbours share the
     * String type and a swap would still compile.
     */
    public static DummyItem createDummyItem(final int id, final int CustomerID, final String CustomerCode, final String CustomerName, final String CustomerShortName, final String ContactMan, final String MobilePhone, final String ContactPhone, final String Address, final String Email, final String Remark) {
        return new DummyItem(id, CustomerID, CustomerCode, CustomerName, CustomerShortName, ContactMan, MobilePhone, ContactPhone, Address, Email, Remark);
    }

    public static class DummyItem {
        /**
         * id is supplied by the caller alongside CustomerID; nothing here ties the two together.
         */
        public final int id;
        public final int CustomerID;
        public final String CustomerCode;
        public final String CustomerName;
        public final String CustomerShortName;
        public final String ContactMan;
        public final String MobilePhone;
        public final String ContactPhone;
        public final String Address;
        public final String Email;
        public final String Remark;

        public DummyItem(final int id, final int CustomerID, final String CustomerCode, final String CustomerName, final String CustomerShortName, final String ContactMan, final String MobilePhone, final String ContactPhone, final String Address, final String Email, final String Remark) {
            this.id = id;
            this.CustomerID = CustomerID;
            this.CustomerCode = CustomerCode;
            this.CustomerName = CustomerName;
            this.CustomerShortName = CustomerShortName;
            this.ContactMan = ContactMan;
            this.MobilePhone = MobilePhone;
            this.ContactPhone = ContactPhone;
            this.Address = Address;
            this.Email = Email;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            // Returns CustomerName as given, which is null if the caller passed null; no field is
            // checked.
            return CustomerName;
        }
    }
}
