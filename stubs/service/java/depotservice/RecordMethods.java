/*
 * Part of the depot web service stand-in (see DepotService): the records that the app keeps
 * (products' details, vendors, customers, contacts, warehouses) and the approval of applications.
 * A detail answers caption and value rows: the captions come from FieldDef, the values from the
 * record's columns of the same names.
 */
package depotservice;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RecordMethods {
    static final String VENDOR = "SELECT VendorID, VendorName, VendorCode, ContactMan, ContactTitle, ContactPhone, MobilePhone, Address, Email,"
            + " AccountBank, AccountNo, Remark FROM Vendor";
    static final String[] VENDOR_COLS = {"VendorName", "VendorCode", "ContactMan", "ContactTitle", "ContactPhone", "MobilePhone", "Address",
            "Email", "AccountBank", "AccountNo", "Remark"};
    static final String CUSTOMER = "SELECT CustomerID, CustomerName, CustomerCode, ContactMan, CustomerShortName, ContactPhone, MobilePhone,"
            + " Address, Email, Remark FROM Customer";
    static final String[] CUSTOMER_COLS = {"CustomerName", "CustomerCode", "ContactMan", "CustomerShortName", "ContactPhone", "MobilePhone",
            "Address", "Email", "Remark"};
    static final String STORAGE = "SELECT StorageID, StorageCode, StorageName, Remark FROM Storage";
    static final String[] STORAGE_COLS = {"StorageName", "StorageCode", "Remark"};

    // ---- products ----

    public static String[] ProductInfoGetDetailForApp(Call c) throws Exception {
        return fields(c, "Product", "SELECT p.*, COALESCE(s.SortName, '') AS SortName, COALESCE(u.GoodsUnitName, '') AS GoodsUnitName,"
                + " COALESCE(st.StorageName, '') AS StorageName FROM Product p LEFT JOIN ProductSort s ON s.SortID = p.SortID"
                + " LEFT JOIN GoodsUnit u ON u.GoodsUnitID = p.GoodsUnitID LEFT JOIN Storage st ON st.StorageID = p.StorageID"
                + " WHERE p.ProductID = ?", c.i("ProductID"));
    }

    // ---- vendors ----

    public static String[] VendorInfoGetForApp(Call c) throws Exception {
        return c.user() == null ? Call.denied() : Call.list(c.rows(VENDOR + " WHERE VendorID = ?", c.i("VendorID")));
    }

    public static String[] VendorInfoGetDetailForApp(Call c) throws Exception {
        return fields(c, "Vendor", "SELECT * FROM Vendor WHERE VendorID = ?", c.i("VendorID"));
    }

    public static String[] VendorInfoAddForApp(Call c) throws Exception {
        return save(c, "VendorInfo", "Vendor", "VendorID", VENDOR_COLS, VENDOR);
    }

    /** Refuses a vendor that purchase orders or purchase stock-ins name. */
    public static String[] VendorInfoDeleteForApp(Call c) throws Exception {
        int id = c.i("VendorID");
        return delete(c, "SELECT 1 AS n FROM PoHeader WHERE VendorID = ? UNION ALL SELECT 1 FROM StorageList WHERE StorageTypeID = 11 AND VendorID = ?",
                new Object[]{id, id}, "该供应商已有单据，不能删除", "Vendor", "VendorID", id);
    }

    // ---- customers and contacts ----

    public static String[] CustomerInfoGetForApp(Call c) throws Exception {
        return c.user() == null ? Call.denied() : Call.list(c.rows(CUSTOMER + " WHERE CustomerID = ?", c.i("CustomerID")));
    }

    public static String[] CustomerInfoGetDetailForApp(Call c) throws Exception {
        return fields(c, "Customer", "SELECT * FROM Customer WHERE CustomerID = ?", c.i("CustomerID"));
    }

    public static String[] CustomerInfoAddForApp(Call c) throws Exception {
        return save(c, "CustomerInfo", "Customer", "CustomerID", CUSTOMER_COLS, CUSTOMER);
    }

    /** Refuses a customer that sales stock-outs name. */
    public static String[] CustomerInfoDeleteForApp(Call c) throws Exception {
        int id = c.i("CustomerID");
        return delete(c, "SELECT 1 AS n FROM OutboundList WHERE OutboundTypeID = 31 AND CustomerID = ?", new Object[]{id},
                "该客户已有出库单，不能删除", "Customer", "CustomerID", id);
    }

    public static String[] ContactInfoGetForApp(Call c) throws Exception {
        return fields(c, "ContactMan", "SELECT * FROM ContactMan WHERE ContactManID = ?", c.i("ContactManID"));
    }

    // ---- warehouses ----

    public static String[] InvStorageInfoGetByIDForApp(Call c) throws Exception {
        return c.user() == null ? Call.denied() : Call.list(c.rows(STORAGE + " WHERE StorageID = ?", c.i("StorageID")));
    }

    public static String[] InvStorageInfoUpdateForApp(Call c) throws Exception {
        return save(c, "StorageInfo", "Storage", "StorageID", STORAGE_COLS, STORAGE);
    }

    /** Refuses a warehouse that still holds stock or that documents name; its empty stock rows go with it. */
    public static String[] InvStorageInfoDeleteForApp(Call c) throws Exception {
        int id = c.i("StorageID");
        if (c.user() != null && c.row("SELECT 1 AS n FROM Onhand WHERE StorageID = ? AND Quantity <> 0", id) != null) {
            return Call.fail("该库房还有库存，不能删除");
        }
        return delete(c, "SELECT 1 AS n FROM StorageList WHERE StorageID = ? UNION ALL SELECT 1 FROM OutboundListDetail WHERE StorageID = ?"
                        + " UNION ALL SELECT 1 FROM MoveList WHERE ? IN (SourStorageID, DestStorageID) UNION ALL SELECT 1 FROM CheckList WHERE StorageID = ?",
                new Object[]{id, id, id, id}, "该库房已有单据，不能删除", "Onhand", "StorageID", id, "Storage");
    }

    // ---- approvals: Status 2 waits, 3 passed, 1 returned ----

    public static String[] ContactInfoInterfaceGetForApp(Call c) throws Exception {
        return fields(c, "ContactMan", "SELECT * FROM ContactManInterface WHERE InterfaceID = ?", c.i("InterfaceID"));
    }

    public static String[] ContactManInfoInterfaceGetListByFlowMainIDForApp(Call c) throws Exception {
        return c.user() == null ? Call.denied() : Call.list(c.rows("SELECT ContactManName, BirthDay, BirthDay2, CustomField1, CustomField2,"
                + " CustomField3, CustomField4, CustomField5 FROM ContactManInterface WHERE FlowMainID = ? ORDER BY InterfaceID", c.i("FlowMainID")));
    }

    public static String[] ContactManInfoInterfaceExam(Call c) throws Exception {
        return exam(c, "ContactManInterface", "InterfaceID", c.i("InterfaceID"));
    }

    public static String[] FlowMainExam(Call c) throws Exception {
        return exam(c, "FlowMain", "FlowMainID", c.i("MainID"));
    }

    /** Records the status and opinion of an application that still waits. */
    private static String[] exam(Call c, String table, String key, int id) throws SQLException {
        Map<String, String> user = c.user();
        if (user == null) {
            return Call.denied();
        }
        if (c.i("Status") != 1 && c.i("Status") != 3) {
            return Call.fail("审批状态错误");
        }
        long n = c.update("UPDATE " + table + " SET Status = ?, ExamIdea = ?, ExamUserID = ?, ExamDate = CURRENT_TIMESTAMP WHERE " + key
                + " = ? AND Status = '2'", c.s("Status"), c.s("ExamIdea"), user.get("UserID"), id);
        return n > 0 ? Call.ok("审批成功") : Call.fail("申请不存在或已审批");
    }

    // ---- shared ----

    /** The record's caption and value rows, in FieldDef's order for the table. */
    private static String[] fields(Call c, String table, String sql, int id) throws SQLException {
        if (c.user() == null) {
            return Call.denied();
        }
        Map<String, String> record = c.row(sql, id);
        if (record == null) {
            return Call.fail("记录不存在");
        }
        List<Map<String, String>> rows = c.rows("SELECT FieldID, FieldName, FieldTitle, FieldCustomTitle FROM FieldDef WHERE TableName = ? ORDER BY FieldID", table);
        for (Map<String, String> row : rows) {
            row.put("FieldValue", record.getOrDefault(row.get("FieldName"), ""));
        }
        return Call.list(rows);
    }

    /** Adds the signed record (id "0" or "") or changes the one its id names; answers the saved row. cols[0] may not be empty. */
    private static String[] save(Call c, String payload, String table, String key, String[] cols, String select) throws SQLException {
        if (c.user() == null) {
            return Call.denied();
        }
        Map<String, String> f = c.signed(payload);
        if (f == null) {
            return Call.fail("签名错误");
        }
        if (MasterMethods.nz(f.get(cols[0])).trim().isEmpty()) {
            return Call.fail("名称不能为空");
        }
        Object[] values = new Object[cols.length + 1];
        for (int k = 0; k < cols.length; k++) {
            values[k] = MasterMethods.nz(f.get(cols[k]));
        }
        long id = MasterMethods.num(f.get(key));
        if (id > 0) {
            values[cols.length] = id;
            if (c.update("UPDATE " + table + " SET " + String.join(" = ?, ", cols) + " = ? WHERE " + key + " = ?", values) == 0) {
                return Call.fail("记录不存在");
            }
        } else {
            id = c.update("INSERT INTO " + table + " (" + String.join(", ", cols) + ") VALUES (?" + ", ?".repeat(cols.length - 1) + ")",
                    Arrays.copyOf(values, cols.length));
        }
        return Call.list(c.rows(select + " WHERE " + key + " = ?", id));
    }

    /** Deletes by key from each table, unless the check query finds a row: then the refusal. */
    private static String[] delete(Call c, String check, Object[] args, String refusal, String table, String key, int id, String... more) throws SQLException {
        if (c.user() == null) {
            return Call.denied();
        }
        if (c.row(check, args) != null) {
            return Call.fail(refusal);
        }
        long n = c.update("DELETE FROM " + table + " WHERE " + key + " = ?", id);
        for (String t : more) {
            n = c.update("DELETE FROM " + t + " WHERE " + key + " = ?", id);
        }
        return n > 0 ? Call.ok("删除成功") : Call.fail("记录不存在");
    }
}
