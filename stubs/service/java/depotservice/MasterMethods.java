/*
 * Part of the depot web service stand-in (see DepotService): the lists that several screens pick
 * from (departments, categories, units, vendors, customers, products, on-hand stock) and the
 * product form's save.
 */
package depotservice;

import java.util.List;
import java.util.Map;

public class MasterMethods {
    static final String PRODUCT = "SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, p.StockPrice, p.SalePrice,"
            + " p.BarCode, p.Color, p.Remark, COALESCE(u.GoodsUnitName, '') AS GoodsUnitName FROM Product p LEFT JOIN GoodsUnit u ON u.GoodsUnitID = p.GoodsUnitID";

    public static String[] SysDeptInfoGetListForApp(Call c) throws Exception {
        return c.user() == null ? Call.denied() : Call.list(c.rows("SELECT DeptID, DeptName FROM SysDept ORDER BY DeptID"));
    }

    public static String[] ProductSortGetList(Call c) throws Exception {
        return c.user() == null ? Call.denied() : Call.list(c.rows("SELECT SortID, SortName FROM ProductSort ORDER BY SortID"));
    }

    /** The categories of the products that belong to one warehouse, or every category (0). */
    public static String[] InvStorageSortGetListByStorageIDForApp(Call c) throws Exception {
        return c.user() == null ? Call.denied() : Call.list(c.rows("SELECT SortID, SortName FROM ProductSort"
                + " WHERE ? = 0 OR SortID IN (SELECT SortID FROM Product WHERE StorageID = ?) ORDER BY SortID", c.i("StorageID"), c.i("StorageID")));
    }

    public static String[] InvGoodsUnitGetListForApp(Call c) throws Exception {
        return c.user() == null ? Call.denied() : Call.list(c.rows("SELECT GoodsUnitID, GoodsUnitName FROM GoodsUnit ORDER BY GoodsUnitID"));
    }

    public static String[] PoVendorsGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT VendorID, VendorCode, VendorName FROM Vendor WHERE VendorCode LIKE ? OR VendorName LIKE ? ORDER BY VendorID",
                c.like("Key"), c.like("Key")));
    }

    public static String[] CustomerInfoGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return c.paged("SELECT CustomerID, CustomerCode, CustomerName FROM Customer WHERE CustomerCode LIKE ? OR CustomerName LIKE ?"
                + " ORDER BY CustomerID", c.like("Key"), c.like("Key"));
    }

    /** Products by a key, of one category or all (0). */
    public static String[] ProductInfoGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows(PRODUCT + " WHERE (? = 0 OR p.SortID = ?) AND (p.ProductCode LIKE ? OR p.ProductName LIKE ? OR p.BarCode LIKE ?)"
                + " ORDER BY p.ProductID", c.i("SortID"), c.i("SortID"), c.like("Key"), c.like("Key"), c.like("Key")));
    }

    /** By ProductID when it is sent (an unknown one is refused, "0" of a new one is none), else by BarCode (none found: an empty list). */
    public static String[] ProductInfoGetForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        if (!c.s("ProductID").isEmpty()) {
            List<Map<String, String>> rows = c.rows(PRODUCT + " WHERE p.ProductID = ?", c.i("ProductID"));
            return rows.isEmpty() && c.i("ProductID") != 0 ? Call.fail("商品不存在") : Call.list(rows);
        }
        return Call.list(c.rows(PRODUCT + " WHERE p.BarCode = ? ORDER BY p.ProductID", c.s("BarCode")));
    }

    /** Adds the product, or changes the one that ProductID names (a category, unit or warehouse of 0 keeps its own); answers the saved row. */
    public static String[] ProductInfoAddForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        Map<String, String> p = c.signed("ProductInfo");
        if (p == null) {
            return Call.fail("签名错误");
        }
        Object[] values = {p.get("ProductCode"), p.get("ProductName"), nz(p.get("ProductSpec")), nz(p.get("ProductModal")), nz(p.get("BarCode")),
                nz(p.get("Remark")), num(p.get("SortID")), num(p.get("GoodsUnitID")), num(p.get("StorageID"))};
        long id = num(p.get("ProductID"));
        if (id > 0) {
            Object[] args = java.util.Arrays.copyOf(values, values.length + 1);
            args[values.length] = id;
            c.update("UPDATE Product SET ProductCode = ?, ProductName = ?, ProductSpec = ?, ProductModal = ?, BarCode = ?, Remark = ?,"
                    + " SortID = COALESCE(NULLIF(?, 0), SortID), GoodsUnitID = COALESCE(NULLIF(?, 0), GoodsUnitID), StorageID = COALESCE(NULLIF(?, 0), StorageID)"
                    + " WHERE ProductID = ?", args);
        } else {
            id = c.update("INSERT INTO Product (ProductCode, ProductName, ProductSpec, ProductModal, BarCode, Remark, SortID, GoodsUnitID, StorageID)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
        }
        return Call.list(c.rows(PRODUCT + " WHERE p.ProductID = ?", id));
    }

    /** On-hand rows with stock, in one warehouse or all (0), of one category or all (0), by a key. */
    public static String[] InvOnhandDetailGetForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, COALESCE(u.GoodsUnitName, '') AS GoodsUnitName,"
                        + " h.Quantity, h.DetailID, s.StorageName, h.AvePrice, p.SalePrice, p.Color, p.BarCode"
                        + " FROM Onhand h JOIN Product p ON p.ProductID = h.ProductID JOIN Storage s ON s.StorageID = h.StorageID"
                        + " LEFT JOIN GoodsUnit u ON u.GoodsUnitID = p.GoodsUnitID"
                        + " WHERE h.Quantity > 0 AND (? = 0 OR h.StorageID = ?) AND (? = 0 OR p.SortID = ?)"
                        + " AND (p.ProductCode LIKE ? OR p.ProductName LIKE ? OR p.BarCode LIKE ?) ORDER BY h.StorageID, p.ProductID",
                c.i("StorageID"), c.i("StorageID"), c.i("SortID"), c.i("SortID"), c.like("Key"), c.like("Key"), c.like("Key")));
    }

    /** Every product with its stock in one warehouse, those with none at 0 (a check counts them too). */
    public static String[] InvOnhandDetailGetZeroStockForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, COALESCE(u.GoodsUnitName, '') AS GoodsUnitName,"
                        + " COALESCE(h.Quantity, 0) AS Quantity, COALESCE(h.DetailID, 0) AS DetailID, COALESCE(h.AvePrice, p.StockPrice) AS AvePrice,"
                        + " p.SalePrice, p.Color FROM Product p LEFT JOIN Onhand h ON h.ProductID = p.ProductID AND h.StorageID = ?"
                        + " LEFT JOIN GoodsUnit u ON u.GoodsUnitID = p.GoodsUnitID"
                        + " WHERE (? = 0 OR p.SortID = ?) AND (p.ProductCode LIKE ? OR p.ProductName LIKE ? OR p.BarCode LIKE ?) ORDER BY p.ProductID",
                c.i("StorageID"), c.i("SortID"), c.i("SortID"), c.like("Key"), c.like("Key"), c.like("Key")));
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
