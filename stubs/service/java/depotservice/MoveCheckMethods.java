/*
 * Part of the depot web service stand-in (see DepotService): stock moves between warehouses and
 * stock checks, with their lookups and queries.
 */
package depotservice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

public class MoveCheckMethods {

    /** The on-hand row of a product in one warehouse, found by the product's barcode. */
    public static String[] InvOnhandDetailGetByStorageIDAndBarcode(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, h.DetailID, s.StorageName, h.Quantity,"
                        + " p.StockPrice, p.SalePrice, COALESCE(u.GoodsUnitName, '') AS GoodsUnitName, p.Remark"
                        + " FROM Onhand h JOIN Product p ON p.ProductID = h.ProductID JOIN Storage s ON s.StorageID = h.StorageID"
                        + " LEFT JOIN GoodsUnit u ON u.GoodsUnitID = p.GoodsUnitID WHERE h.StorageID = ? AND p.BarCode = ? ORDER BY p.ProductID",
                c.i("StorageID"), c.s("BarCode")));
    }

    /** Records the move and takes its quantities from the source's on-hand stock to the destination's. */
    public static String[] InvMoveListAddForApp(Call c) throws Exception {
        Map<String, String> user = c.user();
        if (user == null) {
            return Call.denied();
        }
        Map<String, String> h = c.signed("MoveHeader");
        if (h == null) {
            return Call.fail("签名错误");
        }
        long source = MasterMethods.num(h.get("SourStorageID"));
        long dest = MasterMethods.num(h.get("DestStorageID"));
        if (source == dest || c.row("SELECT StorageID FROM Storage WHERE StorageID = ?", source) == null
                || c.row("SELECT StorageID FROM Storage WHERE StorageID = ?", dest) == null) {
            return Call.fail("调出库房或调入库房错误");
        }
        JSONArray lines = new JSONArray(c.s("MoveDetail"));
        if (lines.length() == 0) {
            return Call.fail("没有调拨明细");
        }
        BigDecimal[] quantities = new BigDecimal[lines.length()];
        Map<String, String>[] stocks = new Map[lines.length()];
        for (int k = 0; k < lines.length(); k++) {
            JSONObject line = lines.getJSONObject(k);
            quantities[k] = new BigDecimal(line.getString("MoveQuantity").trim());
            stocks[k] = c.row("SELECT DetailID, Quantity, AvePrice FROM Onhand WHERE StorageID = ? AND ProductID = ?", source, line.getString("ProductID"));
            if (quantities[k].signum() <= 0 || stocks[k] == null || quantities[k].compareTo(new BigDecimal(stocks[k].get("Quantity"))) > 0) {
                return Call.fail("调拨数量超出库存");
            }
        }
        long id = c.update("INSERT INTO MoveList (MoveSN, MoveDate, SourStorageID, DestStorageID, Status, UserID) VALUES ('', ?, ?, ?, '9', ?)",
                Call.at(h.get("MoveDate")), source, dest, user.get("UserID"));
        String sn = String.format("DB%04d", id);
        c.update("UPDATE MoveList SET MoveSN = ? WHERE MoveID = ?", sn, id);
        for (int k = 0; k < lines.length(); k++) {
            String product = lines.getJSONObject(k).getString("ProductID");
            c.update("INSERT INTO MoveDetail (MoveID, ProductID, StockQuantity, Quantity) VALUES (?, ?, ?, ?)",
                    id, product, stocks[k].get("Quantity"), quantities[k]);
            c.update("UPDATE Onhand SET Quantity = Quantity - ? WHERE DetailID = ?", quantities[k], stocks[k].get("DetailID"));
            c.addOnhand(dest, product, quantities[k], stocks[k].get("AvePrice"));
        }
        return Call.ok(sn);
    }

    public static String[] InvMoveGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return c.paged("SELECT m.MoveID, m.MoveSN, m.MoveTitle, m.MoveDate, s.StorageName AS SourceStorageName, d.StorageName AS DestStorageName,"
                        + " u.UserName AS MakeBillMan, u.UserName, m.Status, m.Remark FROM MoveList m JOIN Storage s ON s.StorageID = m.SourStorageID"
                        + " JOIN Storage d ON d.StorageID = m.DestStorageID LEFT JOIN SysUser u ON u.UserID = m.UserID"
                        + " WHERE (? = 0 OR m.Status = ?) AND (m.MoveSN LIKE ? OR m.MoveTitle LIKE ? OR s.StorageName LIKE ? OR d.StorageName LIKE ? OR m.Remark LIKE ?)"
                        + " ORDER BY m.MoveDate DESC, m.MoveID DESC",
                c.i("Status"), c.s("Status"), c.like("Key"), c.like("Key"), c.like("Key"), c.like("Key"), c.like("Key"));
    }

    public static String[] InvMoveDetailGetByMoveIDForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, COALESCE(u.GoodsUnitName, '') AS GoodsUnitName,"
                        + " d.StockQuantity AS InvQuantity, d.Quantity, p.Remark FROM MoveDetail d JOIN Product p ON p.ProductID = d.ProductID"
                        + " LEFT JOIN GoodsUnit u ON u.GoodsUnitID = p.GoodsUnitID WHERE d.MoveID = ? ORDER BY d.LineID",
                c.i("MoveID")));
    }

    /** Records the counted quantity of each line against the warehouse's book quantity; stock stays as it is. */
    public static String[] InvCheckAddForApp(Call c) throws Exception {
        Map<String, String> user = c.user();
        if (user == null) {
            return Call.denied();
        }
        Map<String, String> h = c.signed("CheckHeader");
        if (h == null) {
            return Call.fail("签名错误");
        }
        long storage = MasterMethods.num(h.get("StorageID"));
        JSONArray lines = new JSONArray(c.s("CheckDetail"));
        if (c.row("SELECT StorageID FROM Storage WHERE StorageID = ?", storage) == null || lines.length() == 0) {
            return Call.fail("盘点库房或明细错误");
        }
        long id = c.update("INSERT INTO CheckList (CheckCode, CheckDate, StorageID, Status, UserID, Remark) VALUES ('', ?, ?, '2', ?, ?)",
                Call.at(h.get("CheckDate")), storage, user.get("UserID"), MasterMethods.nz(h.get("Remark")));
        String code = String.format("PD%04d", id);
        c.update("UPDATE CheckList SET CheckCode = ? WHERE CheckID = ?", code, id);
        for (int k = 0; k < lines.length(); k++) {
            JSONObject line = lines.getJSONObject(k);
            Map<String, String> book = c.row("SELECT DetailID, Quantity FROM Onhand WHERE StorageID = ? AND ProductID = ?", storage, line.getString("ProductID"));
            c.update("INSERT INTO CheckDetail (CheckID, ProductID, OnhandDetailID, InvQuantity, RealQuantity) VALUES (?, ?, ?, ?, ?)",
                    id, line.getString("ProductID"), book == null ? "0" : book.get("DetailID"), book == null ? "0" : book.get("Quantity"),
                    new BigDecimal(line.getString("CheckQuantity").trim()));
        }
        return Call.ok(code);
    }

    public static String[] InvCheckGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return c.paged("SELECT k.CheckID, k.CheckCode, k.CheckTitle, k.CheckDate, s.StorageName, u.UserName AS MakeBillMan, u.UserName, k.Status, k.Remark"
                        + " FROM CheckList k JOIN Storage s ON s.StorageID = k.StorageID LEFT JOIN SysUser u ON u.UserID = k.UserID"
                        + " WHERE (? = 0 OR k.Status = ?) AND (k.CheckCode LIKE ? OR k.CheckTitle LIKE ? OR s.StorageName LIKE ? OR k.Remark LIKE ?)"
                        + " ORDER BY k.CheckDate DESC, k.CheckID DESC",
                c.i("Status"), c.s("Status"), c.like("Key"), c.like("Key"), c.like("Key"), c.like("Key"));
    }

    /** The lines of a check; Quantity is the balance, counted less book. */
    public static String[] InvCheckDetailGetByCheckIDForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, d.OnhandDetailID, d.InvQuantity,"
                        + " d.RealQuantity, d.RealQuantity - d.InvQuantity AS Quantity, p.Remark FROM CheckDetail d JOIN Product p ON p.ProductID = d.ProductID"
                        + " WHERE d.CheckID = ? ORDER BY d.LineID",
                c.i("CheckID")));
    }
}
