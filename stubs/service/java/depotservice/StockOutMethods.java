/*
 * Part of the depot web service stand-in (see DepotService): stock out - the barcode lookup in
 * stock, dealers, the stock-out document's save (which lowers on-hand stock), the outbound
 * document list with its lines, the completion flag and the sale lines by that flag.
 */
package depotservice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StockOutMethods {
    /** A document's customer, or for a consumption (type 32) its department. */
    static final String ORG = "COALESCE(CASE WHEN o.OutboundTypeID = 32 THEN (SELECT DeptName FROM SysDept WHERE DeptID = o.CustomerID)"
            + " ELSE (SELECT CustomerName FROM Customer WHERE CustomerID = o.CustomerID) END, '')";

    /** The on-hand rows of the product with this barcode; a barcode no product has is refused. */
    public static String[] InvOnhandDetailGetByBarcodeForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        if (c.row("SELECT ProductID FROM Product WHERE BarCode = ?", c.s("BarCode")) == null) {
            return Call.fail("条码" + c.s("BarCode") + "不存在");
        }
        return Call.list(c.rows("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, h.DetailID, s.StorageName, h.Quantity,"
                + " h.AvePrice, p.SalePrice, p.BarCode, p.Color, p.Remark FROM Onhand h JOIN Product p ON p.ProductID = h.ProductID"
                + " JOIN Storage s ON s.StorageID = h.StorageID WHERE p.BarCode = ? AND h.Quantity > 0 ORDER BY h.StorageID", c.s("BarCode")));
    }

    public static String[] DealerInfoGetListForApp(Call c) throws Exception {
        return c.user() == null ? Call.denied() : Call.list(c.rows("SELECT DealerID, DealerName FROM Dealer ORDER BY DealerID"));
    }

    /** Records the signed header and its lines (each from the on-hand row it names) and lowers that stock. */
    public static String[] InvOutboundListAddForApp(Call c) throws Exception {
        Map<String, String> user = c.user();
        if (user == null) {
            return Call.denied();
        }
        Map<String, String> h = c.signed("OutboundHeader");
        if (h == null) {
            return Call.fail("签名错误");
        }
        JSONArray lines = new JSONArray(c.s("OutboundDetail"));
        List<Object[]> rows = new ArrayList<>();
        for (int k = 0; k < lines.length(); k++) {
            JSONObject l = lines.getJSONObject(k);
            Map<String, String> onhand = c.row("SELECT DetailID, ProductID, StorageID, Quantity FROM Onhand WHERE DetailID = ? AND ProductID = ?",
                    MasterMethods.num(l.optString("OnhandDetailID")), MasterMethods.num(l.optString("ProductID")));
            BigDecimal q = decimal(l.optString("Quantity"));
            if (onhand == null || q == null || q.signum() <= 0) {
                return Call.fail("第" + (k + 1) + "行的库存或数量有误");
            }
            BigDecimal price = decimal(l.optString("UnitPrice"));
            rows.add(new Object[]{onhand.get("DetailID"), onhand.get("ProductID"), onhand.get("StorageID"), q,
                    price == null ? BigDecimal.ZERO : price, new BigDecimal(onhand.get("Quantity"))});
        }
        if (rows.isEmpty()) {
            return Call.fail("没有出库明细");
        }
        long id = c.update("INSERT INTO OutboundList (OutboundListSN, OutboundTypeID, CustomerID, DealerID, Flag, Manager, SaleOrderSN, OutboundDate, UserID, Remark)"
                        + " VALUES ('', ?, ?, ?, ?, ?, ?, ?, ?, ?)", MasterMethods.num(h.get("OutboundTypeID")), MasterMethods.num(h.get("CustomerID")),
                MasterMethods.num(h.get("DealerID")), "1".equals(h.get("Flag")) ? "1" : "0", MasterMethods.nz(h.get("Manager")),
                MasterMethods.nz(h.get("SaleOrderSN")), Call.at(h.get("OutboundDate")),
                user.get("UserID"), MasterMethods.nz(h.get("Remark")));
        c.update("UPDATE OutboundList SET OutboundListSN = ? WHERE OutboundListID = ?", String.format("CK%04d", id), id);
        for (Object[] r : rows) {
            c.update("INSERT INTO OutboundListDetail (OutboundListID, OnhandDetailID, ProductID, StorageID, Quantity, UnitPrice, OnhandQuantity)"
                    + " VALUES (?, ?, ?, ?, ?, ?, (SELECT Quantity FROM Onhand WHERE DetailID = ?))", id, r[0], r[1], r[2], r[3], r[4], r[0]);
            c.update("UPDATE Onhand SET Quantity = Quantity - ? WHERE DetailID = ?", r[3], r[0]);
        }
        return Call.ok("出库单已保存");
    }

    /** The documents, newest first, by a key in the number, the customer or department, or the remark. */
    public static String[] InvOutboundListGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return c.paged("SELECT * FROM (SELECT o.OutboundListID, o.OutboundListSN, o.OutboundDate, " + ORG + " AS OrgName,"
                + " (SELECT COALESCE(SUM(Quantity), 0) FROM OutboundListDetail d WHERE d.OutboundListID = o.OutboundListID) AS Quantity,"
                + " (SELECT COALESCE(SUM(Quantity * UnitPrice), 0) FROM OutboundListDetail d WHERE d.OutboundListID = o.OutboundListID) AS Amount,"
                + " o.Status, o.Flag, o.Remark FROM OutboundList o) t WHERE OutboundListSN LIKE ? OR OrgName LIKE ? OR Remark LIKE ?"
                + " ORDER BY OutboundDate DESC, OutboundListID DESC", c.like("Key"), c.like("Key"), c.like("Key"));
    }

    /** A document's lines; OnhandQuantity is the stock before the line went out, StockQuantity after. */
    public static String[] InvInvOutboundListsDetailGetForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, d.UnitPrice, d.Quantity,"
                + " d.OnhandQuantity, d.OnhandQuantity - d.Quantity AS StockQuantity, p.Color, p.Remark"
                + " FROM OutboundListDetail d JOIN Product p ON p.ProductID = d.ProductID WHERE d.OutboundListID = ? ORDER BY d.LineID",
                c.i("OutboundListID")));
    }

    public static String[] InvOutboundListUpdateFlag(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        long n = c.update("UPDATE OutboundList SET Flag = ? WHERE OutboundListID = ?", c.i("Flag") == 1 ? "1" : "0", c.i("OutboundListID"));
        return n == 0 ? Call.fail("出库单不存在") : Call.ok("已更新");
    }

    /** The lines of sale documents, newest first, whose document has Flag 1 or 0, or any (-1), by a key. */
    public static String[] InvOutboundListGetSaleDetailForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return c.paged("SELECT d.LineID AS DetailID, d.ProductID, o.OutboundDate, COALESCE(cu.CustomerName, '') AS CustomerName, p.ProductCode,"
                        + " p.ProductName, p.ProductSpec, p.ProductModal, d.UnitPrice, d.Quantity, d.OnhandQuantity, d.OnhandQuantity - d.Quantity AS StockQuantity,"
                        + " d.Quantity * d.UnitPrice AS Amount, o.Flag, o.Remark FROM OutboundListDetail d JOIN OutboundList o ON o.OutboundListID = d.OutboundListID"
                        + " JOIN Product p ON p.ProductID = d.ProductID LEFT JOIN Customer cu ON cu.CustomerID = o.CustomerID"
                        + " WHERE o.OutboundTypeID = 31 AND (? = -1 OR o.Flag = ?) AND (p.ProductCode LIKE ? OR p.ProductName LIKE ? OR COALESCE(cu.CustomerName, '') LIKE ?)"
                        + " ORDER BY o.OutboundDate DESC, d.LineID DESC",
                c.i("Flag"), String.valueOf(c.i("Flag")), c.like("Key"), c.like("Key"), c.like("Key"));
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
