/*
 * Holds one purchase-order line as a value whose fields are final except Quntity and IsSel. Those
 * two stay writable so the screen can change them in place on the same object. The factory
 * forwards its thirteen arguments in order, and toString returns the product name.
 */
package com.ixrerex.depot.model;

/**
 * An open purchase-order line offered for receipt; the quantity received and the tick change on the screen.
 */
public class OrderStorageDetailContent {

    public static DummyItem createDummyItem(final int id, final String ProductID, final String ProductCode, final String ProductName, final String ProductSpec, final String ProductModal, final String UnitPrice, final String PoQuantity, final String Quntity, final String HeaderID, final String LineID, final String Remark, final int IsSel) {
        return new DummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, UnitPrice, PoQuantity, Quntity, HeaderID, LineID, Remark, IsSel);
    }

    public static class DummyItem {
        public final int id;
        public final String ProductID;
        public final String ProductCode;
        public final String ProductName;
        public final String ProductSpec;
        public final String ProductModal;
        public final String UnitPrice;
        /**
         * PoQuantity stays fixed while Quntity below can change. Both are text, so any comparison
         * between them needs parsing first.
         */
        public final String PoQuantity;
        /**
         * Not final: a write here changes the one shared object, so every holder of this reference
         * sees the new value.
         */
        public String Quntity;
        public final String HeaderID;
        public final String LineID;
        public final String Remark;
        /**
         * Also writable; it keeps the tick as an int, and this class sets no meaning for its
         * values beyond what callers store.
         */
        public int IsSel;

        public DummyItem(final int id, final String ProductID, final String ProductCode, final String ProductName, final String ProductSpec, final String ProductModal, final String UnitPrice, final String PoQuantity, final String Quntity, final String HeaderID, final String LineID, final String Remark, final int IsSel) {
            this.id = id;
            this.ProductID = ProductID;
            this.ProductCode = ProductCode;
            this.ProductName = ProductName;
            this.ProductSpec = ProductSpec;
            this.ProductModal = ProductModal;
            this.UnitPrice = UnitPrice;
            this.PoQuantity = PoQuantity;
            this.Quntity = Quntity;
            this.HeaderID = HeaderID;
            this.LineID = LineID;
            this.Remark = Remark;
            this.IsSel = IsSel;
        }

        @Override
        public String toString() {
            return ProductName;
        }
    }
}
