/*
 * Holds one vendor's full record as a value with final fields, built by a factory that forwards
 * its fourteen arguments in order; toString returns the vendor name.
 */
package com.ixrerex.depot.model;

/**
 * A vendor with every field of its form.
 */
public class VendorDetailContent {

    /**
     * Twelve Strings follow the two ints. Runs such as ContactPhone, MobilePhone or AccountBank,
     * AccountNo are easy to swap without a compile error, so keep the order identical here and in
     * the constructor.
     */
    public static DummyItem createDummyItem(final int id, final int VendorID, final String VendorCode, final String VendorName, final String ContactMan, final String ContactTitle, final String ContactPhone, final String MobilePhone, final String Address, final String Email, final String Fax, final String AccountBank, final String AccountNo, final String Remark) {
        return new DummyItem(id, VendorID, VendorCode, VendorName, ContactMan, ContactTitle, ContactPhone, MobilePhone, Address, Email, Fax, AccountBank, AccountNo, Remark);
    }

    public static class DummyItem {
        public final int id;
        /**
         * VendorID is an int, like the VendorID that VendorDetailActivity reads from its extras.
         */
        public final int VendorID;
        public final String VendorCode;
        public final String VendorName;
        public final String ContactMan;
        public final String ContactTitle;
        public final String ContactPhone;
        public final String MobilePhone;
        public final String Address;
        public final String Email;
        public final String Fax;
        /**
         * The bank and account number are plain text; nothing here checks them.
         */
        public final String AccountBank;
        public final String AccountNo;
        public final String Remark;

        public DummyItem(final int id, final int VendorID, final String VendorCode, final String VendorName, final String ContactMan, final String ContactTitle, final String ContactPhone, final String MobilePhone, final String Address, final String Email, final String Fax, final String AccountBank, final String AccountNo, final String Remark) {
            this.id = id;
            this.VendorID = VendorID;
            this.VendorCode = VendorCode;
            this.VendorName = VendorName;
            this.ContactMan = ContactMan;
            this.ContactTitle = ContactTitle;
            this.ContactPhone = ContactPhone;
            this.MobilePhone = MobilePhone;
            this.Address = Address;
            this.Email = Email;
            this.Fax = Fax;
            this.AccountBank = AccountBank;
            this.AccountNo = AccountNo;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            return VendorName;
        }
    }
}
