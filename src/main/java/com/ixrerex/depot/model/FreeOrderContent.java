/*
 * Models order rows as DummyItem objects created through createDummyItem and exposed through a
 * public static list and a map keyed by the id as a string. Every field except the int id is a
 * final String, so amounts, quantities and dates stay as text. An item cannot change once it is
 * built; a changed order needs a new item. The text form of an item is its order serial number.
 */
package com.ixrerex.depot.model;

import com.ixrerex.depot.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeOrderContent {

    /**
     * An array of sample (dummy) items.
     */
    public static final List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    /**
     * A map of sample (dummy) items, by ID.
     */
    public static final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    /**
     * Read once at class initialisation, so it holds whatever BaseApplication.baseApplication
     * contained then, null included; later changes to that field are not seen here.
     */
    public static BaseApplication myApp = BaseApplication.baseApplication;

    private static void addItem(DummyItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(String.valueOf(item.id), item);
    }

    /**
     * Passes its seventeen arguments to the constructor in the same order, with no defaults or
     * checks, so null or empty strings are stored as given. The lower-case parameters Taopass and
     * areadID end up in the fields TaoPass and AreadID.
     */
    public static DummyItem createDummyItem(final int id, final String orderID, final String orderSn,final String goodsName,final String goodsImg, final String Taopass, final String goodsUrl, final String endDate,final String orderStatus,final String userName, final String mobilePhone,final String aliOrderNo,final String orderAmount,final String returnAmount, final String quantity, final String areadID, final String addDate) {
        return new DummyItem(id, orderID, orderSn,goodsName,goodsImg, Taopass,goodsUrl,endDate,orderStatus,userName,mobilePhone,aliOrderNo,orderAmount,returnAmount,quantity,areadID,addDate);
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
        public final String OrderID;
        public final String OrderSn;
        public final String GoodsName;
        public final String GoodsImg;
        public final String TaoPass;
        public final String GoodsUrl;
        public final String EndDate;
        public final String OrderStatus;
        public final String UserName;
        public final String MobilePhone;
        public final String AliOrderNo;
        /**
         * Amounts are kept as text. Nothing here parses them or relates ReturnAmount to
         * OrderAmount, so any arithmetic needs the caller to parse the values first.
         */
        public final String OrderAmount;
        public final String ReturnAmount;
        public final String Quantity;
        public final String AreadID;
        public final String AddDate;

        /**
         * Only assigns fields; because all of them are final, this is the one place their values
         * can be set.
         */
        public DummyItem(final int id, final String OrderID, final String OrderSn,final String GoodsName,final String GoodsImg, final String TaoPass, final String GoodsUrl, final String EndDate,final String OrderStatus, final String UserName,final String MobilePhone,final String AliOrderNo,final String OrderAmount,final String ReturnAmount,final String Quantity, final String AreadID, final String AddDate) {
            this.id = id;
            this.OrderID = OrderID;
            this.OrderSn = OrderSn;
            this.GoodsName = GoodsName;
            this.GoodsImg = GoodsImg;
            this.TaoPass = TaoPass;
            this.GoodsUrl = GoodsUrl;
            this.EndDate = EndDate;
            this.OrderStatus = OrderStatus;
            this.UserName = UserName;
            this.MobilePhone = MobilePhone;
            this.AliOrderNo = AliOrderNo;
            this.OrderAmount = OrderAmount;
            this.ReturnAmount = ReturnAmount;
            this.Quantity = Quantity;
            this.AreadID = AreadID;
            this.AddDate = AddDate;
        }

        @Override
        public String toString() {
            // Yields the serial number rather than the goods name, so any text built from toString
            // identifies the order.
            return OrderSn;
        }
    }
}
