/*
 * Part of the depot web service stand-in (see DepotService): the main screen's totals, rights,
 * warehouses, on-hand stock and the pictures to share.
 */
package depotservice;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeMethods {
    /** [1] today, [2] today's stock-in quantity, [3] today's stock-out quantity. */
    public static String[] InvOutboundListTodayColForApp(Call c) throws Exception {
        if (c.user() == null) {
            return new String[]{"0", "", "", "", "E", "用户验证失败，请重新登录"};
        }
        String in = c.row("SELECT COALESCE(SUM(d.Quantity), 0) AS n FROM StorageListDetail d JOIN StorageList s ON s.StorageListID = d.StorageListID"
                + " WHERE CAST(s.StorageDate AS DATE) = CURRENT_DATE").get("n");
        String out = c.row("SELECT COALESCE(SUM(d.Quantity), 0) AS n FROM OutboundListDetail d JOIN OutboundList o ON o.OutboundListID = d.OutboundListID"
                + " WHERE CAST(o.OutboundDate AS DATE) = CURRENT_DATE").get("n");
        return new String[]{"1", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), in, out, "S", ""};
    }

    public static String[] SysRightGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT r.RightID, r.RightName FROM SysUserRight u JOIN SysRight r ON r.RightID = u.RightID"
                + " WHERE u.UserID = ? ORDER BY r.RightID", c.user().get("UserID")));
    }

    public static String[] InvStorageInfoGetListForLicenseForApp(Call c) throws Exception {
        return InvStorageInfoGetListForApp(c);
    }

    public static String[] InvStorageInfoGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT StorageID, StorageCode, StorageName, Remark FROM Storage ORDER BY StorageID"));
    }

    /** On-hand quantity a product, in one warehouse or (StorageID 0) all; zero stock only with ShowZero 1. */
    public static String[] InvOnhandGetListForApp(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        return c.paged("SELECT p.ProductID, p.ProductCode, p.ProductName, p.ProductSpec, p.ProductModal, SUM(h.Quantity) AS Quantity,"
                        + " p.BarCode, p.Color, COALESCE(u.GoodsUnitName, '') AS GoodsUnitName"
                        + " FROM Onhand h JOIN Product p ON p.ProductID = h.ProductID LEFT JOIN GoodsUnit u ON u.GoodsUnitID = p.GoodsUnitID"
                        + " WHERE (? = 0 OR h.StorageID = ?) AND (p.ProductCode LIKE ? OR p.ProductName LIKE ? OR p.BarCode LIKE ? OR p.ProductSpec LIKE ?)"
                        + " GROUP BY p.ProductID, u.GoodsUnitName HAVING ? = 1 OR SUM(h.Quantity) <> 0 ORDER BY p.ProductID",
                c.i("StorageID"), c.i("StorageID"), c.like("Key"), c.like("Key"), c.like("Key"), c.like("Key"), c.i("ShowZero"));
    }

    /** The guest call of the Me tab: the pictures of one recommendation list. */
    public static String[] ShopRecommendConListsGetList(Call c) throws Exception {
        if (!"guest".equals(c.s("VerifyCode1"))) {
            return Call.denied();
        }
        return Call.list(c.rows("SELECT DetailID, RecommendID, ProductID, Title, Title2, Title3, OriImage, LinkUrl FROM Recommend"
                + " WHERE RecommendID = ? ORDER BY DetailID", c.i("RecommendID")));
    }
}
