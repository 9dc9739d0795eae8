/*
 * Drives the stock-check screens through Robolectric against the depot service that DepotTestBase
 * runs: counting the stock of a warehouse and submitting it, the refusals that stop a submit, the
 * toasts shown when the service is down, and the paged query of checks with its detail screen.
 * Most tests log in first so the screens have a session, then act through helpers of DepotTestBase
 * and MoveTest. Results are read back from the screen, the toasts and the service database through
 * num. Tests that stop the service start it again in finally, since one service instance serves
 * every test.
 */
package com.ixrerex.depot;

import static com.ixrerex.depot.MoveTest.edit;
import static com.ixrerex.depot.MoveTest.list;
import static com.ixrerex.depot.MoveTest.num;
import static com.ixrerex.depot.MoveTest.pickOnhand;
import static com.ixrerex.depot.MoveTest.submit;
import static com.ixrerex.depot.MoveTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrerex.depot.activity.CheckActivity;
import com.ixrerex.depot.activity.CheckQueryActivity;
import com.ixrerex.depot.adapter.CheckAdapter;
import com.ixrerex.depot.model.CheckDetailContent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Fixes the device configuration to a 360 by 800 dp screen, so the screens and lists are laid out
 * at that size.
 */
@Config(qualifiers = "w360dp-h800dp")
public class CheckTest extends DepotTestBase {

    /** The row of the line that shows this product name. */
    private static View line(RecyclerView lines, String name) {
        // find returns the TextView that holds the name; the row is two parents up, so this
        // depends on the nesting of the line layout.
        return (View) find(lines, name).getParent().getParent();
    }

    @Test
    public void checksStockOfAWarehouse() throws Exception {
        login("100100", "admin");
        CheckActivity check = start(CheckActivity.class);
        choose(check, R.id.et_storage, "门店仓");
        RecyclerView lines = list(check, R.id.rv_storage_detail);
        // Scanning the water barcode adds its line; the await keeps the next steps from running
        // before the barcode reply has filled the list.
        scan(check, "6901000000011");
        await(() -> rows(lines) == 1);
        // The biscuit comes from the on-hand picker, giving the second line.
        pickOnhand(check, "苏打饼干400gBG-400");
        edit(lines, "矿泉水", "8");
        edit(lines, "苏打饼干", "3");
        View water = line(lines, "矿泉水");
        // Water has 10 on hand and is counted 8, so its balance is 8 - 10 = -2.00, drawn in
        // 0xFF0099CC; the biscuit has none on hand and is counted 3, so its balance is 3.00, drawn
        // in red; the total is 8 + 3 = 11.0.
        assertEquals("-2.00", text(water, R.id.tv_balance));
        assertEquals(0xFF0099CC, ((TextView) water.findViewById(R.id.tv_balance)).getCurrentTextColor());
        View biscuit = line(lines, "苏打饼干");
        assertEquals("3.00", text(biscuit, R.id.tv_balance));
        assertEquals(0xFFFF0000, ((TextView) biscuit.findViewById(R.id.tv_balance)).getCurrentTextColor());
        assertEquals("11.0", text(check, R.id.tv_total_quantity));
        type(check, R.id.et_remark, "月末");

        submit(check);
        await(check::isFinishing);
        assertEquals("盘点提交成功！", ShadowToast.getTextOfLatestToast());
        // Shared tail of the queries: each num call puts a column in front and a product id
        // behind, so the rows read back are the lines of check PD0019 with its storage, status and
        // remark.
        String doc = " FROM CheckDetail d JOIN CheckList c ON c.CheckID = d.CheckID WHERE c.CheckCode = 'PD0019' AND c.StorageID = 2"
                + " AND c.Status = '2' AND c.Remark = '月末' AND d.ProductID = ";
        assertEquals("10", num("SELECT d.InvQuantity" + doc + 1));
        assertEquals("8", num("SELECT d.RealQuantity" + doc + 1));
        assertEquals("0", num("SELECT d.InvQuantity" + doc + 6));
        assertEquals("3", num("SELECT d.RealQuantity" + doc + 6));
        // The stock of water stays 10, so submitting the check records the counts without changing
        // the on-hand quantity.
        assertEquals("10", num("SELECT Quantity FROM Onhand WHERE StorageID = 2 AND ProductID = 1"));
    }

    /**
     * Walks the refusals in the order the screen checks them; each step clears the last complaint
     * so the next one shows.
     */
    @Test
    public void eachCheckCheckStopsTheSubmit() throws Exception {
        login("100100", "admin");
        CheckActivity check = start(CheckActivity.class);
        // Waits for the storage choices to wire the field, so the refusals below come from having
        // no storage chosen and not from a screen still loading.
        await(() -> check.findViewById(R.id.et_storage).hasOnClickListeners());
        click(check, R.id.btn_scan);
        assertEquals("请先选择库房！", ShadowToast.getTextOfLatestToast());
        click(check, R.id.btn_select_product);
        // With no storage chosen the product picker must not open.
        assertNull(shadowOf(check).getNextStartedActivity());
        submit(check);
        assertEquals("请选择盘点库房！", ShadowToast.getTextOfLatestToast());
        choose(check, R.id.et_storage, "总仓");
        submit(check);
        assertEquals("请选择盘点明细！", ShadowToast.getTextOfLatestToast());
        RecyclerView lines = list(check, R.id.rv_storage_detail);
        scan(check, "6901000000011");
        await(() -> rows(lines) == 1);
        submit(check);
        // A scanned line whose count was never changed is refused by product name.
        assertEquals("请修改矿泉水的盘点数量！", ShadowToast.getTextOfLatestToast());
        // None of the refused submits added a check; 18 is also the count the paged query below
        // reaches.
        assertEquals("18", num("SELECT COUNT(*) FROM CheckList"));

        // the service out of reach: the screen tells so, and back cannot hide the running submit
        edit(lines, "矿泉水", "8");
        // With the service stopped the submit fails; the progress dialog must stay non-cancelable
        // while the request runs, and the error toast comes once it fails.
        service.stop();
        try {
            submit(check);
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
            await(() -> "盘点提交出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Started again in finally so later tests find the shared service up even if an
            // assertion fails.
            service.start();
        }
    }

    /** With the service out of reach, the storage list and a scan each tell so. */
    @Test
    public void theListAndAScanTellWhenTheServiceIsOutOfReach() throws Exception {
        login("100100", "admin");
        service.stop();
        try {
            // Only the storage-list request of this first screen fails; a second screen is started
            // after the restart because the scan needs a storage chosen from a loaded list.
            start(CheckActivity.class);
            await(() -> "库房列表获取出错！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            service.start();
        }
        CheckActivity check = start(CheckActivity.class);
        choose(check, R.id.et_storage, "总仓");
        // Stopped again after choosing, so only the barcode lookup fails.
        service.stop();
        try {
            scan(check, "6901000000011");
            await(() -> "条码查询出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            service.start();
        }
    }

    @Test
    public void queriesChecksByPageAndKeyAndOpensOne() {
        login("100100", "admin");
        CheckQueryActivity query = start(CheckQueryActivity.class);
        RecyclerView l = list(query, R.id.rv_storage_list);
        // The first page holds 15 checks; scrolling to the end loads the rest, 18 in all.
        await(() -> rows(l) == 15);
        scrollToEnd(l);
        await(() -> rows(l) == 18);
        type(query, R.id.edt_search, "PD0002");
        click(query, R.id.iv_search);
        await(() -> rows(l) == 1);
        tap(l, "PD0002");
        // The detail screen is started from the intent that the tap queued.
        Activity detail = startNext(query);
        assertEquals("总仓", text(detail, R.id.tv_storage_name));
        assertEquals("已审核", text(detail, R.id.tv_status_name));
        RecyclerView lines = list(detail, R.id.rv_storage_detail);
        await(() -> rows(lines) == 1);
        assertEquals("橙汁", text(lines, R.id.tv_product_name));
        assertEquals("103", text(lines, R.id.tv_product_modal));
        assertEquals("102.00", text(lines, R.id.tv_quantity));
    }

    /** A line added again with a new stock quantity is redrawn with its new balance and colour. */
    @Test
    public void aLineAddedAgainWithNewQuantitiesIsRedrawn() {
        // No login is needed: the adapter works on the application context alone. Both items have
        // product id 1 and differ in one figure, 15 then 12; redraws adds the first, then the
        // second, and is true only if the adapter reports a changed range for that row.
        CheckAdapter a = new CheckAdapter(RuntimeEnvironment.getApplication());
        assertTrue(redraws(a, a::addItems, CheckDetailContent.createDummyItem(1, "1", "P001", "矿泉水", "550ml", "", "", "", "15", "", "", "", "", 0),
                CheckDetailContent.createDummyItem(1, "1", "P001", "矿泉水", "550ml", "", "", "", "12", "", "", "", "", 0)));
    }

    @Test
    public void queryRetriesAFailedPageKeepsItsKeyAndDropsAReplacedPage() throws Exception {
        login("100100", "admin");
        CheckQueryActivity query = start(CheckQueryActivity.class);
        // The numbers match the paged query above: a first page of 15, 18 in all, and the key
        // PD0002 matching 1 check.
        Paging.failsKeepsItsKeyAndDropsAReplacedPage(query, list(query, R.id.rv_storage_list), 15, 18, "PD0002", 1);
    }

    /** A check opened before the reply of the one opened first came lists only its own lines; a failed load says so. */
    @Test
    public void aCheckOpenedAfterAnotherListsOnlyItsLinesAndAFailedLoadSaysSo() throws Exception {
        login("100100", "admin");
        // Gives PD0002 a detail line, so its reply landing on the PD0003 screen would show up as
        // an extra row.
        service.db().createStatement().execute("INSERT INTO CheckDetail (CheckID, ProductID, InvQuantity, RealQuantity)"
                + " SELECT CheckID, 1, 5, 5 FROM CheckList WHERE CheckCode = 'PD0002'");
        CheckQueryActivity query = start(CheckQueryActivity.class);
        RecyclerView l = list(query, R.id.rv_storage_list);
        await(() -> rows(l) == 15);
        tap(l, "PD0002");
        // reopen holds the service while the PD0002 screen opens and closes and PD0003 is tapped,
        // so the PD0002 reply is still pending when the PD0003 screen comes up.
        RecyclerView lines = list(reopen(query, () -> tap(l, "PD0003")), R.id.rv_storage_detail);
        await(() -> rows(lines) > 0);
        // settle lets that late reply arrive before the count is read; one row means only the
        // PD0003 line is listed.
        settle();
        assertEquals(1, rows(lines));
        // Tapping again queues a fresh detail intent, which offline opens with the service down.
        tap(l, "PD0003");
        assertEquals("盘点明细加载出错！", offline(query));
    }
}
