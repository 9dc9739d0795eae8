/*
 * Holds product rows as DummyItem objects, with a public static list and an id-keyed map shared by
 * every user of the class. Items come from two createDummyItem overloads: the short one stores
 * empty strings for the on-hand detail, storage name and on-hand quantity, and the long one takes
 * them as arguments. Each item keeps its product, price, bar code, colour and remark data final,
 * and only the IsSel selection value can change later.
 */
package com.ixrerex.depot.model;

import com.ixrerex.depot.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductContent {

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
     * Read once at class initialisation, so it keeps whatever BaseApplication.baseApplication held
     * then, null included; a later assignment there is not seen.
     */
    public static BaseApplication myApp = BaseApplication.baseApplication;

    private static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(String.valueOf(item.id), item);
    }

    public static DummyItem createDummyItem(final int id, final String ProductID, final String ProductCode,final String ProductName,final String ProductSpec, final String ProductModal,final String StockPrice, final String SalePrice,final String BarCode,final String Color, final String Remark, final int IsSel) {
        // Short form taking ten strings plus id and IsSel. It fills OnhandDetailID, StorageName
        // and OnhandQuantity with "" so that readers never meet null in them; the thirteen-string
        // overload is chosen by argument count.
        return new DummyItem(id, ProductID, ProductCode,ProductName,ProductSpec,ProductModal, "","","", StockPrice, SalePrice,BarCode,Color,Remark,IsSel);
    }

    public static DummyItem createDummyItem(final int id, final String ProductID, final String ProductCode,final String ProductName,final String ProductSpec, final String ProductModal,final String OnhandDetailID, final String StorageName,final String OnhandQuantity,final String StockPrice, final String SalePrice,final String BarCode,final String Color,final String Remark, final int IsSel) {
        // Full form: each argument goes to the constructor in the same order. Misordering adjacent
        // strings such as StockPrice and SalePrice still compiles and swaps the stored values.
        return new DummyItem(id, ProductID, ProductCode,ProductName,ProductSpec,ProductModal, OnhandDetailID,StorageName,OnhandQuantity, StockPrice, SalePrice,BarCode,Color,Remark,IsSel);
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
        public final String OnhandDetailID;
        public final String StorageName;
        public final String OnhandQuantity;
        public final String StockPrice;
        public final String SalePrice;
        public final String BarCode;
        public final String Color;
        public final String Remark;
        /**
         * Set by the constructor and the only writable field of an item, so selection can change
         * while product data stays fixed.
         */
        public int IsSel;

        /**
         * Assigns every field, including the initial IsSel, so the selection value comes from the
         * caller rather than a default.
         */
        public DummyItem(final int id, final String ProductID, final String ProductCode,final String ProductName,final String ProductSpec, final String ProductModal,final String OnhandDetailID, final String StorageName,final String OnhandQuantity,final String StockPrice, final String SalePrice,final String BarCode,final String Color,final String Remark, final int IsSel) {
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
            this.Color = Color;
            this.Remark = Remark;
            this.IsSel = IsSel;
        }

        @Override
        public String toString() {
            // Returns only the product name, so items sharing a name print the same.
            return ProductName;
        }
    }
}
