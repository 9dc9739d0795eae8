/*
 * Holds one outbound line as a value with final fields, built by a factory that forwards its
 * thirteen arguments in order; toString returns the product name. Three quantities travel side by
 * side as text: Quntity, OnhandQuntity and StockQuntity. Nothing here adds them up or checks them
 * against each other.
 */
package com.ixrerex.depot.model;

/**
 * A line of an outbound document: the product, the on-hand row it leaves, price and quantities.
 */
public class OutboundDetailContent {

    /**
     * Twelve String arguments follow id. UnitPrice, Quntity, OnhandQuntity and StockQuntity sit
     * next to each other, and a swap among them compiles, so keep the order identical to the
     * constructor's.
     */
    public static DummyItem createDummyItem(final int id, final String ProductID, final String ProductCode, final String ProductName, final String ProductSpec, final String ProductModal, final String OnhandDetailID, final String UnitPrice, final String Quntity, final String OnhandQuntity, final String StockQuntity, final String Color, final String Remark) {
        return new DummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, OnhandDetailID, UnitPrice, Quntity, OnhandQuntity, StockQuntity, Color, Remark);
    }

    public static class DummyItem {
        public final int id;
        public final String ProductID;
        public final String ProductCode;
        public final String ProductName;
        public final String ProductSpec;
        public final String ProductModal;
        /**
         * The on-hand row's key is kept as text, with no parsing.
         */
        public final String OnhandDetailID;
        public final String UnitPrice;
        public final String Quntity;
        public final String OnhandQuntity;
        public final String StockQuntity;
        public final String Color;
        public final String Remark;

        public DummyItem(final int id, final String ProductID, final String ProductCode, final String ProductName, final String ProductSpec, final String ProductModal, final String OnhandDetailID, final String UnitPrice, final String Quntity, final String OnhandQuntity, final String StockQuntity, final String Color, final String Remark) {
            this.id = id;
            this.ProductID = ProductID;
            this.ProductCode = ProductCode;
            this.ProductName = ProductName;
            this.ProductSpec = ProductSpec;
            this.ProductModal = ProductModal;
            this.OnhandDetailID = OnhandDetailID;
            this.UnitPrice = UnitPrice;
            this.Quntity = Quntity;
            this.OnhandQuntity = OnhandQuntity;
            this.StockQuntity = StockQuntity;
            this.Color = Color;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            return ProductName;
        }
    }
}
