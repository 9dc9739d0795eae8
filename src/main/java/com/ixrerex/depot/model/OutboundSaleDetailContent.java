/*
 * Describes outbound sale detail rows as DummyItem objects built by createDummyItem and exposed
 * through a public static list and a map keyed by the id as a string. Each item bundles detail and
 * product identifiers, customer and date, price, quantities, amount, a flag and a remark, all held
 * as final strings. A built item never changes, and its text form is the product name.
 */
package com.ixrerex.depot.model;

import com.ixrerex.depot.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutboundSaleDetailContent {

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
     * Captured once at class initialisation, so it holds whatever BaseApplication.baseApplication
     * referred to at that moment, null included, and does not follow later changes.
     */
    public static BaseApplication myApp = BaseApplication.baseApplication;

    private static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(String.valueOf(item.id), item);
    }

    public static DummyItem createDummyItem(final int id, final String DetailID, final String ProductID,final String OutboundDate,final String ProductCode, final String CustomerName,final String ProductName, final String ProductSpec,final String ProductModal,final String OnhandDetailID, final String UnitPrice,final String Quntity,final String OnhandQuntity,final String StockQuntity, final String Amount,final String Flag, final String Remark) {
        // Passes seventeen arguments to the constructor in the same positional order, with no
        // defaults or validation. Swapping two of the many adjacent String parameters compiles
        // silently and stores the values in the wrong fields.
        return new DummyItem(id, DetailID, ProductID,OutboundDate,ProductCode,CustomerName,ProductName,ProductSpec,ProductModal, OnhandDetailID, UnitPrice, Quntity,OnhandQuntity, StockQuntity, Amount,Flag,Remark);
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
        public final String DetailID;
        public final String ProductID;
        public final String OutboundDate;
        public final String ProductCode;
        public final String CustomerName;
        public final String ProductName;
        public final String ProductSpec;
        public final String ProductModal;
        public final String OnhandDetailID;
        /**
         * UnitPrice, Quntity and Amount are independent text values. Amount is stored exactly as
         * supplied and is not computed from the other two, so for "2.50" and "4" the item holds
         * whatever Amount string was passed, not a derived 10.
         */
        public final String UnitPrice;
        public final String Quntity;
        public final String OnhandQuntity;
        public final String StockQuntity;
        public final String Amount;
        public final String Flag;
        public final String Remark;

        /**
         * Only assigns the final fields, so after this constructor returns no field of the item
         * can change.
         */
        public DummyItem(final int id, final String DetailID, final String ProductID, final String OutboundDate,final String ProductCode,final String CustomerName, final String ProductName, final String ProductSpec, final String ProductModal,final String OnhandDetailID,final String UnitPrice,final String Quntity,final String OnhandQuntity, final String StockQuntity,final String Amount, final String Flag, final String Remark) {
            this.id = id;
            this.DetailID = DetailID;
            this.ProductID = ProductID;
            this.OutboundDate = OutboundDate;
            this.ProductCode = ProductCode;
            this.CustomerName = CustomerName;
            this.ProductName = ProductName;
            this.ProductSpec = ProductSpec;
            this.ProductModal = ProductModal;
            this.OnhandDetailID = OnhandDetailID;
            this.UnitPrice = UnitPrice;
            this.Quntity = Quntity;
            this.OnhandQuntity = OnhandQuntity;
            this.StockQuntity = StockQuntity;
            this.Amount = Amount;
            this.Flag = Flag;
            this.Remark = Remark;
        }

        @Override
        public String toString() {
            // Returns the product name, so the displayed text for a sale line omits the customer
            // and the quantities.
            return ProductName;
        }
    }
}
