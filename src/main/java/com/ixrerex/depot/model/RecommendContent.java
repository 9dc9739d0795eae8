/*
 * Holds one recommended product as a value with final String fields, built by a factory that
 * forwards its nine arguments in order; toString returns the main title.
 */
package com.ixrerex.depot.model;

/**
 * A recommended product whose picture the Me tab shares.
 */
public class RecommendContent {

    public static DummyItem createDummyItem(final int id, final String DetailID, final String RecommendID, final String ProductID, final String Title, final String Title2, final String Title3, final String OriImage, final String LinkUrl) {
        return new DummyItem(id, DetailID, RecommendID, ProductID, Title, Title2, Title3, OriImage, LinkUrl);
    }

    public static class DummyItem {
        public final int id;
        public final String DetailID;
        public final String RecommendID;
        public final String ProductID;
        /**
         * Three title lines are kept apart rather than joined; only Title appears through
         * toString.
         */
        public final String Title;
        public final String Title2;
        public final String Title3;
        /**
         * OriImage and LinkUrl are plain strings with no checks here, so a bad address only shows
         * up when a caller uses it.
         */
        public final String OriImage;
        public final String LinkUrl;

        public DummyItem(final int id, final String DetailID, final String RecommendID, final String ProductID, final String Title, final String Title2, final String Title3, final String OriImage, final String LinkUrl) {
            this.id = id;
            this.DetailID = DetailID;
            this.RecommendID = RecommendID;
            this.ProductID = ProductID;
            this.Title = Title;
            this.Title2 = Title2;
            this.Title3 = Title3;
            this.OriImage = OriImage;
            this.LinkUrl = LinkUrl;
        }

        @Override
        public String toString() {
            return Title;
        }
    }
}
