/*
 * Checks the home screen after login: the app name, today's date, the in and out totals, the menu
 * entries a user's rights give, and the screen each entry opens. menu reads the labels straight
 * from the grid's adapter, while opened taps each position and records the short class name of the
 * intent it queues. Member 100191 gets sale query entries in place of some of the standard ones,
 * and all of them open the same query screen with a different flag.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.ixrerex.depot.activity.CheckActivity;
import com.ixrerex.depot.activity.CheckQueryActivity;
import com.ixrerex.depot.activity.CustomerQueryActivity;
import com.ixrerex.depot.activity.MoveActivity;
import com.ixrerex.depot.activity.MoveQueryActivity;
import com.ixrerex.depot.activity.OutboundDetailQueryActivity;
import com.ixrerex.depot.activity.OutboundListQueryActivity;
import com.ixrerex.depot.activity.ProductQueryActivity;
import com.ixrerex.depot.activity.StockInActivity;
import com.ixrerex.depot.activity.StockOutActivity;
import com.ixrerex.depot.activity.StorageListQueryActivity;
import com.ixrerex.depot.activity.StorageQueryActivity;
import com.ixrerex.depot.activity.VendorQueryActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class IndexTest extends DepotTestBase {

    private static List<String> menu(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.gv_sys_menu);
        // The grid has no adapter until the menu reply is in, so reading before that would fail.
        await(() -> grid.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(grid.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /** Taps each entry of the menu and returns the screens they open. */
    private static List<String> opened(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.gv_sys_menu);
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, 0);
            screens.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
            // Runs the main looper so the work of one tap is done before the next position is
            // tapped.
            await(() -> true);
        }
        return screens;
    }

    @Test
    public void homeShowsTheNameTodaysTotalsAndTheMenuOfTheUsersRights() throws Exception {
        MainActivity main = login("100100", "admin");
        // Waiting for the out total makes sure the totals reply has arrived before the other
        // fields are read.
        await(() -> text(main, R.id.tv_OutCol).equals("2"));
        assertEquals("云仓库管理软件", text(main, R.id.tv_app_name));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(main, R.id.tv_Today));
        assertEquals("10", text(main, R.id.tv_InCol));
        // Changing the stored quantity and tapping the totals area shows that the in total is
        // fetched again, 10 becoming 25.
        service.db().createStatement().execute("UPDATE StorageListDetail SET Quantity = 25 WHERE Quantity = 10");
        click(main, R.id.ll_col);
        await(() -> !text(main, R.id.tv_InCol).equals("10"));
        assertEquals("25", text(main, R.id.tv_InCol));

        assertEquals(Arrays.asList("入库登记", "出库登记", "入库查询", "出库查询", "库存调拨", "库存盘点", "调拨查询", "盘点查询",
                "商品查询", "供应商查询", "客户查询", "库房查询"), menu(main));
        // getShortClassName drops the package prefix and keeps a leading dot, so the expected
        // names strip the package the same way, leaving for instance .activity.StockInActivity.
        assertEquals(Arrays.asList(StockInActivity.class, StockOutActivity.class, StorageListQueryActivity.class,
                OutboundListQueryActivity.class, MoveActivity.class, CheckActivity.class, MoveQueryActivity.class,
                CheckQueryActivity.class, ProductQueryActivity.class, VendorQueryActivity.class, CustomerQueryActivity.class,
                StorageQueryActivity.class).stream().map(c -> c.getName().replace("com.ixrerex.depot", "")).toList(), opened(main));

        click(main, R.id.rb_my);
        assertEquals("云仓库管理软件    v3.0.2", text(main, R.id.tv_soft_version));
    }

    @Test
    public void fewerRightsFewerEntriesAndMember100191GetsTheSaleQueries() {
        assertEquals(Arrays.asList("入库登记", "出库登记", "商品查询"), menu(login("100100", "clerk")));
        MainActivity vip = login("100191", "vip");
        assertEquals(Arrays.asList("入库登记", "出库登记", "入库查询", "出库查询", "库存调拨", "库存盘点", "调拨查询", "盘点查询",
                "已完工查询", "未完工查询", "报表查询", "库房查询"), menu(vip));
        GridView grid = (GridView) vip.findViewById(R.id.gv_sys_menu);
        // Positions 8 to 10 hold the three sale query entries; each passes Flag 9 - i, so 1, 0 and
        // -1, and the default 99 shows up if the extra is missing.
        for (int i = 8; i <= 10; i++) {
            grid.performItemClick(null, i, 0);
            android.content.Intent next = shadowOf(vip).getNextStartedActivity();
            assertEquals(OutboundDetailQueryActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(9 - i, next.getIntExtra("Flag", 99));
        }
    }
}
