/*
 * Holds one right as a value with final String fields, built by a factory that forwards its five
 * arguments in order; toString returns the right's name.
 */
package com.ixrerex.depot.model;

/**
 * The user's rights from the service, and the home menu entries made from them.
 */
public class SysRightContent {

    public static DummyItem createDummyItem(final int id, final String RightID, final String RightName, final String RightImage, final String Remark) {
        return new DummyItem(id, RightID, RightName, RightImage, Remark);
    }

    public static class DummyItem {
        public final int id;
        public final String RightID;
        public final String RightName;
        /**
         * RightImage is kept as text; turning it into an icon is left to whatever builds the menu.
         */
        public final String RightImage;
        public final String Remark;

        public DummyItem(final int id, final String RightID, final String RightName, final String RightImage, final String Remark) {
            this.id = id;
            this.RightID = RightID;
            this.RightName = RightName;
            this.RightImage = RightImage;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            return RightName;
        }
    }
}
