/*
 * Robolectric tests drive the stock-out form, the outbound document query and the sale-lines query
 * against a running service, and read or alter that service's database directly with SQL. The
 * helpers near the top read list sizes and row views through the RecyclerView adapters, add lines
 * through the on-hand picker, open a line's edit dialog and confirm a submit. Each test logs in,
 * fills the form or opens a query, and then checks toasts, shown texts and stored rows. Tests that
 * stop the service restart it in a finally block, so later steps always find it running. The
 * assertions expect 18 documents before a submit, so the new document gets id 19.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.activity.OutboundDetailQueryActivity;
import com.ixrerex.depot.activity.OutboundListQueryActivity;
import com.ixrerex.depot.activity.StockOutActivity;
import com.ixrerex.depot.adapter.OutboundDetailAdapter;
import com.ixrerex.depot.adapter.OutboundSaleDetailAdapter;
import com.ixrerex.depot.model.OutboundDetailContent;
import com.ixrerex.depot.model.OutboundSaleDetailContent;
import com.ixrerex.depot.utils.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.List;

/** On a phone's screen, so that the form leaves room for its lines. */
@Config(qualifiers = "w360dp-h780dp")
public class StockOutTest extends DepotTestBase {

    static int rows(Activity a, int list) {
        // Counts the items of the adapter wrapped inside the header-and-footer adapter, so header
        // and footer views are left out of the count. The casts throw ClassCastException if the
        // list holds any other adapter.
        return ((HeaderAndFooterRecyclerViewAdapter) ((RecyclerView) a.findViewById(list)).getAdapter()).getInnerAdapter().getItemCount();
    }

    /** The row view at this position of the list, once it is laid out. */
    static View row(Activity a, int list, int pos) {
        RecyclerView rv = (RecyclerView) a.findViewById(list);
        // A RecyclerView only has view holders for positions it has laid out, so the list scrolls
        // first. Without the scroll, a far position would never get a holder and the wait would
        // not end.
        rv.scrollToPosition(pos);
        await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        // The lambda's result is not kept, so the holder is looked up a second time once the wait
        // has passed.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The texts of the stock-out's lines, "code    name" each, in order. */
    static String lines(Activity a) {
        StringBuilder s = new StringBuilder();
        // The loop reads the row count on every pass and scrolls to each row in turn. Each name
        // ends with ';', so an empty list gives an empty string.
        for (int i = 0; i < rows(a, R.id.rv_storage_detail); i++) {
            s.append(((TextView) row(a, R.id.rv_storage_detail, i).findViewById(R.id.tv_product_name)).getText()).append(';');
        }
        return s.toString();
    }

    /** Picks these rows (by position) in the on-hand picker and brings them back. */
    static void pickOnhand(Activity a, int... positions) {
        click(a, R.id.btn_select_product);
        // The request is peeked before the picker starts, so the same intent can be passed to
        // receiveResult below. Robolectric uses it to find the request code and deliver the result
        // to onActivityResult.
        Intent request = shadowOf(a).peekNextStartedActivity();
        Activity picker = startNext(a);
        // The picker fills its list from the service, so the clicks wait until at least one row is
        // there.
        await(() -> rows(picker, R.id.rv_product_list) > 0);
        for (int p : positions) {
            // Positions count from 0 in the picker's list, and one radio button is clicked for
            // each position given.
            row(picker, R.id.rv_product_list, p).findViewById(R.id.rb_sel).performClick();
        }
        click(picker, R.id.ll_submit);
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens a line's edit dialog and returns it. */
    static Dialog edit(Activity a, int pos) {
        row(a, R.id.rv_storage_detail, pos).performClick();
        await(() -> true);
        // The latest dialog is the line's edit dialog that the row click opened.
        return ShadowDialog.getLatestDialog();
    }

    static void submit(Activity a) {
        click(a, R.id.ll_submit_storage);
        // In the checks test, the first submit comes before any other dialog has opened. So the
        // confirmation shows even for an incomplete form, and the check toasts appear after its
        // positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    static int documents() throws Exception {
        // COUNT(*) always returns exactly one row, so a single next() is enough before reading
        // column 1.
        ResultSet rs = service.db().createStatement().executeQuery("SELECT COUNT(*) FROM OutboundList");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void registersASaleToACustomerAndLowersStock() throws Exception {
        login("100100", "admin");
        StockOutActivity out = start(StockOutActivity.class);
        click(out, R.id.et_outboundtype);
        pick("销售出库");
        click(out, R.id.et_customer);
        Intent request = shadowOf(out).peekNextStartedActivity();
        Activity customers = startNext(out);
        // The customer picker is expected to list 18 customers. Position 2 is the third one, and
        // its name is read back into the field.
        await(() -> rows(customers, R.id.rv_customer_list) == 18);
        row(customers, R.id.rv_customer_list, 2).performClick();
        shadowOf(out).receiveResult(request, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        assertEquals("客户3商行", ((TextView) out.findViewById(R.id.et_customer)).getText().toString());
        // The dealer, sale order, manager and remark fields are only used after the expand icon is
        // clicked.
        click(out, R.id.iv_expand);
        click(out, R.id.et_dealer);
        pick("华南经销商");
        type(out, R.id.et_saleordersn, "XS-77");
        type(out, R.id.et_manager, "李四");
        type(out, R.id.et_remark, "加急");

        barcode(out, "6901000000011");
        // Each code adds one line, and the wait makes sure the first line is in before the second
        // is scanned.
        await(() -> rows(out, R.id.rv_storage_detail) == 1);
        scan(out, "6901000000028");
        await(() -> rows(out, R.id.rv_storage_detail) == 2);
        // Picker positions 2 and 3 come back as P003 and P004 and are added after the two scanned
        // lines.
        pickOnhand(out, 2, 3);
        assertEquals("P001    矿泉水;P002    纯净水;P003    橙汁;P004    绿茶;", lines(out));

        Dialog d = edit(out, 2);
        ((EditText) d.findViewById(R.id.et_storage_quantity)).setText("4");
        ((EditText) d.findViewById(R.id.et_storage_price)).setText("7.5");
        d.findViewById(R.id.btn_ok).performClick();
        edit(out, 3).findViewById(R.id.btn_delete).performClick();
        assertEquals("6.0", ((TextView) out.findViewById(R.id.tv_total_quantity)).getText().toString());

        submit(out);
        await(out::isFinishing);
        assertEquals("出库提交成功！", ShadowToast.getTextOfLatestToast());
        // 18 documents already exist, so the submitted one is number 19.
        ResultSet o = service.db().createStatement().executeQuery("SELECT * FROM OutboundList WHERE OutboundListID = 19");
        o.next();
        // Only the first 10 characters of OutboundDate are compared, so the time of day is
        // ignored. The customer id 3 matches the third customer picked at position 2.
        assertEquals("CK0019 31 3 2 XS-77 李四 加急 " + StringUtil.getCurrDate("yyyy-MM-dd"), o.getString("OutboundListSN") + " " + o.getInt("OutboundTypeID") + " "
                + o.getInt("CustomerID") + " " + o.getInt("DealerID") + " " + o.getString("SaleOrderSN") + " " + o.getString("Manager") + " "
                + o.getString("Remark") + " " + o.getString("OutboundDate").substring(0, 10));
        // The join on OnhandDetailID reads the stock left in each line's on-hand row. LineID keeps
        // the lines in the order they were entered.
        ResultSet l = service.db().createStatement().executeQuery("SELECT d.ProductID, d.Quantity, d.UnitPrice, h.Quantity FROM OutboundListDetail d"
                + " JOIN Onhand h ON h.DetailID = d.OnhandDetailID WHERE d.OutboundListID = 19 ORDER BY d.LineID");
        StringBuilder s = new StringBuilder();
        while (l.next()) {
            // stripTrailingZeros with toPlainString turns 2.00 into "2" and keeps 100 as "100"
            // rather than "1E+2", so the expected string does not depend on scale.
            s.append(l.getInt(1)).append(' ').append(l.getBigDecimal(2).stripTrailingZeros().toPlainString()).append(' ')
                    .append(l.getBigDecimal(3).stripTrailingZeros().toPlainString()).append(' ').append(l.getBigDecimal(4).stripTrailingZeros().toPlainString()).append(';');
        }
        // Per line: product, quantity, unit price, stock left. For example, P003 went out 4 at 7.5
        // and its on-hand row now holds 99.
        assertEquals("1 1 2 100;2 1 3.5 101;3 4 7.5 99;", s.toString());
    }

    @Test
    public void eachCheckStopsTheSubmitAndAnIssueGoesToTheDepartment() throws Exception {
        login("100100", "clerk");
        StockOutActivity out = start(StockOutActivity.class);
        submit(out);
        // The checks run one at a time: outbound type first, then customer or department, then
        // lines. Each submit stops at the first check that fails.
        assertEquals("请选择出库方式！", ShadowToast.getTextOfLatestToast());
        click(out, R.id.et_outboundtype);
        pick("领用出库");
        submit(out);
        assertEquals("请选择客户或部门！", ShadowToast.getTextOfLatestToast());
        // The department field gets its click listener only some time after the issue type is
        // picked, so the click waits for that listener.
        await(() -> out.findViewById(R.id.et_dept).hasOnClickListeners());
        click(out, R.id.et_dept);
        pick("行政部");
        submit(out);
        assertEquals("请选择出库明细！", ShadowToast.getTextOfLatestToast());

        barcode(out, "123");
        // An unknown code and a code with no product each give their own toast. Neither adds a
        // line, since the later wait expects exactly one row.
        await(() -> "条码123不存在".equals(ShadowToast.getTextOfLatestToast()));
        barcode(out, "6901000000219");
        await(() -> "没查到该条码的商品！".equals(ShadowToast.getTextOfLatestToast()));
        barcode(out, "6901000000066");
        await(() -> rows(out, R.id.rv_storage_detail) == 1);
        Dialog d = edit(out, 0);
        ((EditText) d.findViewById(R.id.et_storage_quantity)).setText("");
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入出库数量！", ShadowToast.getTextOfLatestToast());
        // The empty quantity is refused and the dialog stays open, so the same dialog is reused
        // below. Nothing has been stored yet.
        assertEquals(18, documents());

        ((EditText) d.findViewById(R.id.et_storage_quantity)).setText("6");
        d.findViewById(R.id.btn_ok).performClick();
        submit(out);
        await(out::isFinishing);
        ResultSet o = service.db().createStatement().executeQuery("SELECT o.OutboundTypeID, o.CustomerID, o.UserID, d.Quantity, d.UnitPrice, h.Quantity"
                + " FROM OutboundList o JOIN OutboundListDetail d ON d.OutboundListID = o.OutboundListID JOIN Onhand h ON h.DetailID = d.OnhandDetailID WHERE o.OutboundListID = 19");
        o.next();
        // CustomerID is read back as 2 even though only a department was chosen. UserID is the
        // clerk's. Quantity 6 at price 6 leaves 100 on hand.
        assertEquals("32 2 2 6 6 100", o.getInt(1) + " " + o.getInt(2) + " " + o.getInt(3) + " " + o.getInt(4) + " " + o.getInt(5) + " " + o.getInt(6));
    }

    /** With the service out of reach, the lists, the barcode and the submit each tell so; the submit's dialog closes. */
    @Test
    public void eachStepTellsWhenTheServiceIsOutOfReach() throws Exception {
        login("100100", "clerk");
        // The service is stopped before the form starts, so the department and dealer lists it
        // loads on opening both fail. The finally block restarts the service even if the wait
        // fails.
        service.stop();
        try {
            start(StockOutActivity.class);
            await(() -> ShadowToast.showedToast("部门列表获取出错！") && ShadowToast.showedToast("经销商列表获取出错！"));
        } finally {
            service.start();
        }
        // A new form is opened after the restart, so its lists load from the running service.
        StockOutActivity out = start(StockOutActivity.class);
        click(out, R.id.et_outboundtype);
        pick("领用出库");
        choose(out, R.id.et_dept, "行政部");
        barcode(out, "6901000000066");
        await(() -> rows(out, R.id.rv_storage_detail) == 1);
        service.stop();
        try {
            barcode(out, "6901000000011");
            await(() -> "条码查询出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
            submit(out);
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog shown while the submit is pending cannot be cancelled by the
            // user. The wait then checks that it closes once the failure is reported.
            assertFalse(shadowOf(progress).isCancelable());
            await(() -> "出库提交出错，请重试！".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
        } finally {
            service.start();
        }
        // The failed submit stored no document, so the count is still 18.
        assertEquals(18, documents());
    }

    @Test
    public void aLineAddedAfterADeleteKeepsTheLinesListed() {
        login("100100", "admin");
        StockOutActivity out = start(StockOutActivity.class);
        click(out, R.id.et_outboundtype);
        pick("销售出库");
        scan(out, "6901000000011");
        await(() -> rows(out, R.id.rv_storage_detail) == 1);
        scan(out, "6901000000028");
        await(() -> rows(out, R.id.rv_storage_detail) == 2);
        edit(out, 0).findViewById(R.id.btn_delete).performClick();
        pickOnhand(out, 4);
        assertEquals("P002    纯净水;P005    可乐;", lines(out));
    }

    @Test
    public void everyPickedProductIsAddedAndCounted() {
        login("100100", "admin");
        StockOutActivity out = start(StockOutActivity.class);
        click(out, R.id.et_outboundtype);
        pick("销售出库");
        pickOnhand(out, 8);
        // Position 8 is picked in both rounds, yet only three lines show while the total reads
        // 4.0. So a product picked again is counted on its existing line rather than listed twice.
        pickOnhand(out, 8, 9, 10);
        assertEquals("P009    食用油;P010    酱油;P011    牙膏;", lines(out));
        assertEquals("4.0", ((TextView) out.findViewById(R.id.tv_total_quantity)).getText().toString());
    }

    @Test
    public void queriesDocumentsByPageAndKeyAndOpensOne() {
        login("100100", "admin");
        OutboundListQueryActivity q = start(OutboundListQueryActivity.class);
        // The first load shows 15 documents. Scrolling to the end loads the remaining 3, for 18 in
        // all.
        await(() -> rows(q, R.id.rv_outbound_list) == 15);
        scrollToEnd((RecyclerView) q.findViewById(R.id.rv_outbound_list));
        await(() -> rows(q, R.id.rv_outbound_list) == 18);
        type(q, R.id.edt_search, "客户4");
        click(q, R.id.iv_search);
        await(() -> rows(q, R.id.rv_outbound_list) == 1);
        row(q, R.id.rv_outbound_list, 0).performClick();
        Activity d = startNext(q);
        View top = d.getWindow().getDecorView();
        // Only the first 8 characters of the dates are compared, that is year and month, so the
        // document's day does not matter.
        assertEquals("CK0003 客户4商行 2.00 7.00 已出库 " + StringUtil.getCurrDate("yyyy-MM-dd").substring(0, 8), text(top, R.id.tv_outboundlist_sn) + " "
                + text(top, R.id.tv_customer_name) + " " + text(top, R.id.tv_outbound_quantity) + " " + text(top, R.id.tv_outbound_amount) + " "
                + text(top, R.id.tv_status_name) + " " + text(top, R.id.tv_outbound_date).substring(0, 8));
        await(() -> rows(d, R.id.rv_outbound_detail) == 1);
        View line = row(d, R.id.rv_outbound_detail, 0);
        assertEquals("P004    绿茶 2.00 3.50", text(line, R.id.tv_product_name) + " " + text(line, R.id.tv_product_quantity) + " " + text(line, R.id.tv_product_price));
    }

    @Test
    public void queriesRetryAFailedPageKeepTheirKeyAndDropAReplacedPage() throws Exception {
        login("100191", "vip");
        OutboundListQueryActivity q = start(OutboundListQueryActivity.class);
        Paging.failsKeepsItsKeyAndDropsAReplacedPage(q, q.findViewById(R.id.rv_outbound_list), 15, 18, "客户4", 1);
        // Flag -1 is the value that, in the vip test, lists all 18 sale lines.
        Activity s = start(OutboundDetailQueryActivity.class, new Intent().putExtra("Flag", -1));
        Paging.failsKeepsItsKeyAndDropsAReplacedPage(s, s.findViewById(R.id.rv_outbound_detail), 15, 18, "客户4", 1);
    }

    @Test
    public void vipMarksADocumentDoneAndListsItsSaleLinesByFlagPageByPage() throws Exception {
        login("100191", "vip");
        OutboundListQueryActivity q = start(OutboundListQueryActivity.class);
        await(() -> rows(q, R.id.rv_outbound_list) == 15);
        row(q, R.id.rv_outbound_list, 0).performClick();
        Activity d = startNext(q);
        Switch done = (Switch) d.findViewById(R.id.switch_status);
        // For this user the status row is visible, and the switch starts unchecked for document 1.
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_status).getVisibility());
        assertEquals(false, done.isChecked());
        done.performClick();
        await(() -> flagOfFirst().equals("1"));
        // The result intent carries the new flag back to the list. The stored Flag is read until
        // it becomes "1".
        assertEquals(1, shadowOf(d).getResultIntent().getIntExtra("Flag", 0));

        // Each pair holds a flag and the expected number of sale lines. Flag -1 lists 10 + 8 = 18
        // lines.
        int[][] flags = {{1, 10}, {0, 8}, {-1, 18}};
        for (int[] f : flags) {
            Activity s = start(OutboundDetailQueryActivity.class, new Intent().putExtra("Flag", f[0]));
            // The first page holds at most 15 rows, so only flag -1 needs the scroll to load its
            // last 3 rows.
            await(() -> rows(s, R.id.rv_outbound_detail) == Math.min(f[1], 15));
            scrollToEnd((RecyclerView) s.findViewById(R.id.rv_outbound_detail));
            await(() -> rows(s, R.id.rv_outbound_detail) == f[1]);
            View first = row(s, R.id.rv_outbound_detail, 0);
            assertEquals(f[0] == 0 ? "绿茶 未完工" : "纯净水 已完工", text(first, R.id.tv_product_name) + " " + text(first, R.id.tv_complete) + text(first, R.id.tv_no));
        }
    }

    /** A document opened before the reply of the one opened first came lists only its own lines; a failed load says so. */
    @Test
    public void aDocumentOpenedAfterAnotherListsOnlyItsLinesAndAFailedLoadSaysSo() throws Exception {
        login("100100", "admin");
        // The insert adds a copy of each line of document 1, so any view that lists them would
        // show more rows than the single line expected at the end.
        service.db().createStatement().execute("INSERT INTO OutboundListDetail (OutboundListID, OnhandDetailID, ProductID, StorageID, Quantity, UnitPrice)"
                + " SELECT OutboundListID, OnhandDetailID, 1, StorageID, 1, 2 FROM OutboundListDetail WHERE OutboundListID = 1");
        OutboundListQueryActivity q = start(OutboundListQueryActivity.class);
        await(() -> rows(q, R.id.rv_outbound_list) == 15);
        row(q, R.id.rv_outbound_list, 0).performClick();
        // The second document is opened before the first one's reply has come back.
        Activity d = reopen(q, () -> row(q, R.id.rv_outbound_list, 1).performClick());
        await(() -> rows(d, R.id.rv_outbound_detail) > 0);
        // The count is checked again after settle(), so a late reply for the first document would
        // show up as extra rows.
        settle();
        assertEquals(1, rows(d, R.id.rv_outbound_detail));
        row(q, R.id.rv_outbound_list, 1).performClick();
        assertEquals("出库明细加载出错！", offline(q));
    }

    /** A flag that the service did not store puts the switch and the result back, and says so. */
    @Test
    public void aFlagTheServiceDidNotStoreIsSetBack() throws Exception {
        login("100191", "vip");
        OutboundListQueryActivity q = start(OutboundListQueryActivity.class);
        await(() -> rows(q, R.id.rv_outbound_list) == 15);
        row(q, R.id.rv_outbound_list, 0).performClick();
        Activity d = startNext(q);
        Switch done = (Switch) d.findViewById(R.id.switch_status);
        // With the service stopped, the flag cannot be stored. The finally block restarts it even
        // if the wait fails.
        service.stop();
        try {
            done.performClick();
            await(() -> "完工状态更新出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            service.start();
        }
        assertEquals(false, done.isChecked());
        // The default of 1 means a result with no Flag extra would fail, so the 0 must really have
        // been set back.
        assertEquals(0, shadowOf(d).getResultIntent().getIntExtra("Flag", 1));
        // Resetting the toasts stops the next wait from matching the toast left over from the
        // first failure.
        ShadowToast.reset();
        // With document 1 deleted, the running service has no row to update, so the flag must be
        // set back here too.
        service.db().createStatement().execute("DELETE FROM OutboundListDetail WHERE OutboundListID = 1");
        service.db().createStatement().execute("DELETE FROM OutboundList WHERE OutboundListID = 1");
        done.performClick();
        await(() -> "完工状态更新出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, done.isChecked());
        assertEquals(0, shadowOf(d).getResultIntent().getIntExtra("Flag", 1));
    }

    static String flagOfFirst() {
        try {
            // The SQL exception is wrapped in AssertionError so this method can be called inside
            // an await lambda, which cannot throw checked exceptions.
            ResultSet rs = service.db().createStatement().executeQuery("SELECT Flag FROM OutboundList WHERE OutboundListID = 1");
            rs.next();
            return rs.getString(1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A line added again with a new quantity is redrawn, in the stock-out and in the sale lines query. */
    @Test
    public void aLineAddedAgainWithANewQuantityIsRedrawn() {
        OutboundDetailAdapter out = new OutboundDetailAdapter(RuntimeEnvironment.getApplication());
        OutboundSaleDetailAdapter sale = new OutboundSaleDetailAdapter(RuntimeEnvironment.getApplication());
        // Both adapters' results are checked in one assertion, so a failure shows both outcomes at
        // once.
        assertEquals(List.of(true, true), List.of(redraws(out, out::addItems, outLine("1"), outLine("2")), redraws(sale, sale::addItems, saleLine("1"), saleLine("2"))));
    }

    private static OutboundDetailContent.DummyItem outLine(String quantity) {
        // outLine and saleLine differ between their two calls only in the quantity, so the second
        // add brings the same line back with a new quantity.
        return OutboundDetailContent.createDummyItem(1, "1", "P001", "矿泉水", "550ml", "KS-550", "1", "2.5", quantity, "100", "99", "", "");
    }

    private static OutboundSaleDetailContent.DummyItem saleLine(String quantity) {
        return OutboundSaleDetailContent.createDummyItem(1, "1", "1", "2026-12-17 10:00:00", "P001", "客户1商行", "矿泉水", "550ml", "KS-550", "1", "2.5", quantity, "100", "99", "2.5", "0", "");
    }
}
