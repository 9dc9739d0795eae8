/*
 * Holds one named parameter as a value with final fields; the factory forwards its four arguments
 * in order.
 */
package com.ixrerex.depot.model;

/**
 * System parameters read from the service at login and on the home screen.
 */
public class SystemParamContent {

    public static DummyItem createDummyItem(final int id, final int ParamID, final String ParamName, final String ParamValue) {
        return new DummyItem(id, ParamID, ParamName, ParamValue);
    }

    public static class DummyItem {
        public final int id;
        public final int ParamID;
        public final String ParamName;
        /**
         * ParamValue is a String, so a reader of a numeric or yes/no parameter must convert it.
         */
        public final String ParamValue;

        public DummyItem(final int id, final int ParamID, final String ParamName, final String ParamValue) {
            this.id = id;
            this.ParamID = ParamID;
            this.ParamName = ParamName;
            this.ParamValue = ParamValue;
        }

        @Override
        public String toString() {
            // Returns the name, not the value.
            return ParamName;
        }
    }
}
