/*
 * Represents stock-transfer rows as DummyItem objects built by createDummyItem and exposed through
 * a public static list and an id-keyed map. Each item stores product identity, unit, stock and
 * move quantities, pricing, colour and location text as final strings, so only IsSel can change
 * later. The constructor receives no selection value, so IsSel starts at 0 until a caller sets it.
 */
package com.ixrerex.depot.model;

import com.ixrerex.depot.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoveDetailContent {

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
     * Read once when the class is initialised, so it keeps the value
     * BaseApplication.baseApplication had then, null included; later assignments there are not
     * reflected.
     */
    public static BaseApplication myApp = BaseApplication.baseApplication;

    private static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(String.valueOf(item.id), item);
    }

    public static DummyItem createDummyItem(final int id, final String ProductID, final String ProductCode,final String ProductName,final String ProductSpec, final String ProductModal,final String GoodsUnitName, final String StockQuantity,final String MoveQuantity,final String Formula, final String OnhandDetailID,final String GoodsSection,final String StockPrice,final String SalePrice, final String Color, final String Remark) {
        // Passes sixteen arguments through in constructor order. Unlike the product factories,
        // there is no short form with defaults, so the caller must supply every value, and nulls
        // are stored as given.
        return new DummyItem(id, ProductID, ProductCode,ProductName,ProductSpec,ProductModal, GoodsUnitName,StockQuantity,MoveQuantity, Formula, OnhandDetailID,GoodsSection,StockPrice,SalePrice,Color,Remark);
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
        public final String ProductModal;
        public final String GoodsUnitName;
        /**
         * StockQuantity and MoveQuantity are stored as text. Nothing here parses or compares them,
         * so any relation between the two values is left to the caller.
         */
        public final String StockQuantity;
        public final String MoveQuantity;
        public final String Formula;
        public final String OnhandDetailID;
        public final String GoodsSection;
        public final String StockPrice;
        public final String SalePrice;
        public final String Color;
        public final String Remark;
        /**
         * Not a constructor parameter, so it holds the int default 0 until a caller assigns it.
         */
        public int IsSel;

        public DummyItem(final int id, final String ProductID, final String ProductCode,final String ProductName,final String ProductSpec, final String ProductModal,final String GoodsUnitName, final String StockQuantity,final String MoveQuantity,final String Formula, final String OnhandDetailID,final String GoodsSection,final String StockPrice,final String SalePrice, final String Color, final String Remark) {
            this.id = id;
            this.ProductID = ProductID;
            this.ProductCode = ProductCode;
            this.ProductName = ProductName;
            this.ProductSpec = ProductSpec;
            this.ProductModal = ProductModal;
            this.GoodsUnitName = GoodsUnitName;
            this.StockQuantity = StockQuantity;
            this.MoveQuantity = MoveQuantity;
            this.Formula = Formula;
            this.OnhandDetailID = OnhandDetailID;
            this.GoodsSection = GoodsSection;
            this.StockPrice = StockPrice;
            this.SalePrice = SalePrice;
            this.Color = Color;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            // Returns only the product name, so items that share a name look alike when printed.
            return ProductName;
        }
    }
}
