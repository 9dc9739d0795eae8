/*
 * Holds stock-check product rows as DummyItem objects, with a public static list and an id-keyed
 * map that every user of the class shares. Items are built through two createDummyItem overloads,
 * which differ only in whether on-hand data is supplied. When it is not supplied, the three
 * on-hand fields become empty strings rather than null. Each item keeps its product data final and
 * leaves Quantity, CheckQuantity, ProductModal and IsSel writable, so callers can update them
 * after construction.
 */
package com.ixrerex.depot.model;

import com.ixrerex.depot.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckDetailContent {

    /**
     * An array of sample (dummy) items.
     */
    public static final List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    private static final int COUNT = 25;
    /**
     * Read once when the class is initialised, so it keeps whatever
     * BaseApplication.baseApplication held at that moment, null included; a later assignment to
     * that field is not seen here.
     */
    public static BaseApplication myApp = BaseApplication.baseApplication;

    private static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(String.valueOf(item.id), item);
    }

    /**
     * Short form without on-hand data: it passes empty strings for OnhandDetailID, StorageName and
     * OnhandQuantity, so readers of those fields get "" instead of null. It takes nine strings,
     * and Java tells it apart from the twelve-string overload by argument count.
     */
    public static DummyItem createDummyItem(final int id, final String ProductID, final String ProductCode,final String ProductName,final String ProductSpec, final String ProductModal,final String StockPrice, final String SalePrice,final String BarCode,final String Remark, final int IsSel) {
        return new DummyItem(id, ProductID, ProductCode,ProductName,ProductSpec,ProductModal, "","","", StockPrice, SalePrice,BarCode,Remark,IsSel);
    }

    /**
     * Full form: every argument goes straight into the constructor in the same order. Swapping two
     * adjacent String arguments still compiles and stores the values in the wrong fields.
     */
    public static DummyItem createDummyItem(final int id, final String ProductID, final String ProductCode,final String ProductName,final String ProductSpec, final String ProductModal,final String OnhandDetailID, final String StorageName,final String OnhandQuantity,final String StockPrice, final String SalePrice,final String BarCode,final String Remark, final int IsSel) {
        return new DummyItem(id, ProductID, ProductCode,ProductName,ProductSpec,ProductModal, OnhandDetailID,StorageName,OnhandQuantity, StockPrice, SalePrice,BarCode,Remark,IsSel);
    }

    private static String makeDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class DummyItem {
        public final int id;
        public final String ProductID;
        public final String ProductCode;
        public final String ProductName;
        public final String ProductSpec;
        /**
         * Unlike the surrounding product fields, this one is not final, so it can be replaced
         * after the item is built.
         */
        public String ProductModal;
        public final String OnhandDetailID;
        public final String StorageName;
        public final String OnhandQuantity;
        public final String StockPrice;
        public final String SalePrice;
        public final String BarCode;
        public final String Remark;
        /**
         * Neither this field nor CheckQuantity is a constructor parameter, so both stay null until
         * a caller assigns them.
         */
        public String Quantity;//输入的数量
        public String CheckQuantity;//点击更新的盘点数量
        /**
         * Set from the constructor but left writable, so the selection value can change after
         * construction.
         */
        public int IsSel;

        public DummyItem(final int id, final String ProductID, final String ProductCode,final String ProductName,final String ProductSpec, final String ProductModal,final String OnhandDetailID, final String StorageName,final String OnhandQuantity,final String StockPrice, final String SalePrice,final String BarCode,final String Remark, final int IsSel) {
            this.id = id;
            this.ProductID = ProductID;
            this.ProductCode = ProductCode;
            this.ProductName = ProductName;
            this.ProductSpec = ProductSpec;
            this.ProductModal = ProductModal;
            this.OnhandDetailID = OnhandDetailID;
            this.StorageName = StorageName;
            this.OnhandQuantity = OnhandQuantity;
            this.StockPrice = StockPrice;
            this.SalePrice = SalePrice;
            this.BarCode = BarCode;
            this.Remark = Remark;
            this.IsSel = IsSel;
        }

        @Override
        public String toString() {
            // Returns only the product name, so two items with the same name print identically
            // even when their id differs.
            return ProductName;
        }
    }
}
