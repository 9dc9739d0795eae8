/*
 * Part of the depot web service stand-in (see DepotService): stock in. The open purchase-order
 * lines of a vendor, the save of a stock-in document (which raises on-hand stock and lowers what
 * is still open on the order lines it receives), and the query of the documents and their lines.
 */
package depotservice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

public class StockInMethods {
    public static String[] PoLinesGetCanStorage(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, l.UnitPrice AS UNIT_PRICE,"
                + " l.Quantity - l.ReceivedQuantity AS AllowQuantity, l.PO_HEADER_ID, l.PO_LINE_ID, l.Remark"
                + " FROM PoLine l JOIN PoHeader h ON h.PO_HEADER_ID = l.PO_HEADER_ID JOIN Product p ON p.ProductID = l.ProductID"
                + " WHERE h.VendorID = ? AND l.Quantity > l.ReceivedQuantity ORDER BY l.PO_LINE_ID", c.i("Vendor_ID")));
    }

    /** Records the document and its lines in one transaction; any bad line leaves nothing behind. */
    public static String[] InvStorageListAddForApp(Call c) throws Exception {
        Map<String, String> user = c.user();
        if (user == null) {
            return Call.denied();
        }
        Map<String, String> h = c.signed("StorageHeader");
        if (h == null) {
            return Call.fail("签名错误");
        }
        c.db.setAutoCommit(false);
        try {
            JSONArray lines = new JSONArray(c.s("StorageDetail"));
            if (lines.length() == 0) {
                return Call.fail("请选择入库明细");
            }
            int storageId = Integer.parseInt(h.get("StorageID"));
            long type = MasterMethods.num(h.get("StorageTypeID"));
            long id = c.update("INSERT INTO StorageList (StorageListSN, StorageTypeID, StorageID, VendorID, StorageDate, UserID, HasOrder, Remark)"
                            + " VALUES ('', ?, ?, ?, ?, ?, ?, ?)", type == 0 ? 11 : type, storageId, Integer.parseInt(h.get("VendorID")),
                    Call.at(h.get("StorageDate")), user.get("UserID"), "1".equals(h.get("HasOrder")) ? "1" : "0", MasterMethods.nz(h.get("Remark")));
            c.update("UPDATE StorageList SET StorageListSN = 'RK' || LPAD(StorageListID, 4, '0') WHERE StorageListID = ?", id);
            for (int k = 0; k < lines.length(); k++) {
                JSONObject line = lines.getJSONObject(k);
                int productId = Integer.parseInt(line.getString("ProductID"));
                BigDecimal quantity = new BigDecimal(line.getString("Quantity"));
                String text = line.optString("UnitPrice").trim();
                BigDecimal price = text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
                Map<String, String> onhand = c.row("SELECT Quantity FROM Onhand WHERE StorageID = ? AND ProductID = ?", storageId, productId);
                BigDecimal before = onhand == null ? BigDecimal.ZERO : new BigDecimal(onhand.get("Quantity"));
                c.addOnhand(storageId, productId, quantity, price);
                int poLine = (int) MasterMethods.num(line.optString("LineID"));
                c.update("INSERT INTO StorageListDetail (StorageListID, ProductID, Quantity, UnitPrice, PO_LINE_ID, OnhandQuantity, StockQuantity)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", id, productId, quantity, price, poLine, before, before.add(quantity));
                if (poLine > 0) {
                    c.update("UPDATE PoLine SET ReceivedQuantity = ReceivedQuantity + ? WHERE PO_LINE_ID = ?", quantity, poLine);
                }
            }
            c.db.commit();
            return Call.ok(String.valueOf(id));
        } catch (Exception e) {
            c.db.rollback();
            return Call.fail("入库单数据有误：" + e.getMessage());
        } finally {
            c.db.setAutoCommit(true);
        }
    }

    /** Newest first; a type or status of 0 means all; the key matches number, warehouse, vendor or department, remark. */
    public static String[] InvStorageListGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        String org = "COALESCE(CASE WHEN l.StorageTypeID = 11 THEN v.VendorName ELSE t.DeptName END, '')";
        return c.paged("SELECT l.StorageListID, l.StorageListSN, l.StorageDate, s.StorageName, " + org + " AS OrgName,"
                        + " (SELECT COALESCE(SUM(d.Quantity), 0) FROM StorageListDetail d WHERE d.StorageListID = l.StorageListID) AS Quantity,"
                        + " (SELECT COALESCE(SUM(d.Quantity * d.UnitPrice), 0) FROM StorageListDetail d WHERE d.StorageListID = l.StorageListID) AS Amount,"
                        + " l.Status, l.Remark FROM StorageList l JOIN Storage s ON s.StorageID = l.StorageID"
                        + " LEFT JOIN Vendor v ON v.VendorID = l.VendorID LEFT JOIN SysDept t ON t.DeptID = l.VendorID"
                        + " WHERE (? = 0 OR l.StorageTypeID = ?) AND (? = 0 OR l.Status = ?)"
                        + " AND (l.StorageListSN LIKE ? OR s.StorageName LIKE ? OR " + org + " LIKE ? OR l.Remark LIKE ?) ORDER BY l.StorageDate DESC, l.StorageListID DESC",
                c.i("StorageTypeID"), c.i("StorageTypeID"), c.i("Status"), String.valueOf(c.i("Status")),
                c.like("Key"), c.like("Key"), c.like("Key"), c.like("Key"));
    }

    /** The lines of one document, with the warehouse's stock before and after each was received. */
    public static String[] InvStorageDetailGetForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, d.UnitPrice, d.Quantity,"
                + " d.OnhandQuantity, d.StockQuantity, p.Color, '' AS Remark FROM StorageListDetail d JOIN Product p ON p.ProductID = d.ProductID"
                + " WHERE d.StorageListID = ? ORDER BY d.LineID", c.i("StorageListID")));
    }
}
