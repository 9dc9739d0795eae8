/*
 * Tests the stock-in screens under Robolectric on a 360 x 640 dp screen: the plain stock-in form,
 * the stock-in against a vendor's open order lines, and the stock-in query with its detail screen.
 * Private helpers open a screen started for a result, work it and hand its result back (via), tap
 * views inside list rows (tap), edit or delete a line through its dialog (edit), and read lines
 * and database rows back as compact strings (lines, sql). Tests build a document by barcode, scan,
 * picker and new-product screen, submit it, and compare the saved StorageList, StorageListDetail,
 * Onhand and PoLine rows; the new document is expected as StorageListID 19. Failure paths stop the
 * service and restart it in finally.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.activity.StockInActivity;
import com.ixrerex.depot.activity.StockInOrderActivity;
import com.ixrerex.depot.activity.StorageListQueryActivity;
import com.ixrerex.depot.adapter.MulSelProductAdapter;
import com.ixrerex.depot.adapter.StockInOrderAdapter;
import com.ixrerex.depot.adapter.StorageDetailAdapter;
import com.ixrerex.depot.adapter.StorageListAdapter;
import com.ixrerex.depot.model.StorageListContent;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

/** On a phone of 360 x 640 dp, where the document screens show their form and several lines. */
@Config(qualifiers = "w360dp-h640dp")
public class StockInTest extends DepotTestBase {

    /**
     * The lists are wrapped in a header-and-footer adapter, so item counts and items are read from
     * the inner adapter, whose positions exclude header and footer.
     */
    private static RecyclerView.Adapter<?> inner(Activity a, int list) {
        return ((HeaderAndFooterRecyclerViewAdapter) ((RecyclerView) a.findViewById(list)).getAdapter()).getInnerAdapter();
    }

    /** Taps the view of this id in the row at this position once the row is shown. */
    private static void tap(Activity a, int list, int pos, int id) {
        // Scrolling first makes the row bound even when it lies below the screen; the wait then
        // holds until a holder exists for that position.
        RecyclerView rv = a.findViewById(list);
        rv.scrollToPosition(pos);
        await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id).performClick();
        await(() -> true);
    }

    /** Opens the screen that `open` starts for a result, works it, and hands its result back. */
    private static void via(Activity from, Runnable open, Consumer<Activity> work) {
        // The request intent is peeked before startNext takes it, since receiveResult needs the
        // very intent the screen was started with.
        open.run();
        await(() -> true);
        Intent request = shadowOf(from).peekNextStartedActivity();
        Activity next = startNext(from);
        work.accept(next);
        // The result is handed back only after the opened screen is finishing, so its result code
        // and intent are final.
        await(next::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        await(() -> true);
    }

    /** Ticks the products at these rows of the multi-product picker and confirms. */
    private static void pickProducts(Activity a, int... rows) {
        // The picker is expected to load all 21 products before rows are ticked by position;
        // confirming closes it and via hands the picks back.
        via(a, () -> click(a, R.id.btn_select_product), p -> {
            await(() -> inner(p, R.id.rv_product_list).getItemCount() == 21);
            for (int row : rows) {
                tap(p, R.id.rv_product_list, row, R.id.rb_sel);
            }
            click(p, R.id.ll_submit);
        });
    }

    /**
     * Renders each line as code x quantity, space separated, e.g. "P001x2.0 P002x1"; a quantity
     * shows as 2.0 after being raised and as 1 when first added.
     */
    private static String lines(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inner(a, R.id.rv_storage_detail).getItemCount(); i++) {
            var line = ((StorageDetailAdapter) inner(a, R.id.rv_storage_detail)).getItem(i);
            sb.append(line.ProductCode).append('x').append(line.Quntity).append(' ');
        }
        return sb.toString().trim();
    }

    /** Opens the line's edit dialog, types into it and taps one of its buttons. */
    private static void edit(Activity a, int pos, String quantity, String price, int button) {
        // Tapping the line opens its edit dialog; the latest dialog is taken as that one, and both
        // fields are set even when a delete is tapped.
        tap(a, R.id.rv_storage_detail, pos, R.id.ll_storage_item);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_storage_quantity)).setText(quantity);
        ((EditText) d.findViewById(R.id.et_storage_price)).setText(price);
        d.findViewById(button).performClick();
        await(() -> true);
    }

    /** Taps the positive button of the alert dialog on show. */
    private static void confirm() {
        // Waits until an alert dialog is both created and showing, since a submit shows its
        // confirmation only after its own checks.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    /**
     * Every submit goes through the confirmation dialog; a failing check then shows its toast
     * instead of sending.
     */
    private static void submit(Activity a) {
        click(a, R.id.ll_submit_storage);
        confirm();
    }

    private static String sql(String query) throws Exception {
        var rs = service.db().createStatement().executeQuery(query);
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                // Columns are joined with "," and rows with ";", the separator chosen from the
                // column index and whether anything was written yet. Decimals lose trailing zeros
                // in plain form, so 1.20 gives 1.2, 5.00 gives 5 and 100 stays 100 rather than
                // 1E+2.
                sb.append(c > 1 ? "," : sb.length() > 0 ? ";" : "").append(rs.getObject(c) instanceof java.math.BigDecimal
                        ? ((java.math.BigDecimal) rs.getObject(c)).stripTrailingZeros().toPlainString() : rs.getString(c));
            }
        }
        return sb.toString();
    }

    @Test
    public void registersAStockInFromBarcodesThePickerAndANewProduct() throws Exception {
        login("100100", "admin");
        StockInActivity a = start(StockInActivity.class);
        choose(a, R.id.et_storage, "门店仓");
        // Row 0 of the vendor picker is expected to be 清泉饮品有限公司.
        via(a, () -> click(a, R.id.et_vendor), v -> tap(v, R.id.rv_vendor_list, 0, R.id.ll_vendorname));
        assertEquals("清泉饮品有限公司", text(a, R.id.et_vendor));

        // A typed barcode adds a line and clears the field; scanning the same code then raises
        // that line from 1 to 2.0 instead of adding another.
        barcode(a, "6901000000011");
        await(() -> inner(a, R.id.rv_storage_detail).getItemCount() == 1);
        assertEquals("", text(a, R.id.et_barcode));
        scan(a, "6901000000011");
        await(() -> lines(a).equals("P001x2.0"));
        pickProducts(a, 1, 2);
        barcode(a, "6909999999999");
        // An unknown barcode asks to create the product; confirming opens the new-product screen
        // with the barcode shown, and its save adds a line P100x1.
        via(a, StockInTest::confirm, p -> {
            assertEquals("6909999999999", text(p, R.id.tv_barcode));
            choose(p, R.id.et_storage, "门店仓");
            type(p, R.id.et_product_code, "P100");
            type(p, R.id.et_product_name, "新品");
            click(p, R.id.ll_submit);
        });
        assertEquals("P001x2.0 P002x1 P003x1 P100x1", lines(a));
        edit(a, 1, "5", "3", R.id.btn_ok);
        edit(a, 2, "", "", R.id.btn_delete);
        assertEquals("P001x2.0 P002x5 P100x1", lines(a));
        assertEquals("8.0", text(a, R.id.tv_total_quantity));

        type(a, R.id.et_remark, "到货");
        submit(a);
        await(() -> "入库提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, a.isFinishing());
        // The new document is 19: type 11, store 2 (门店仓), vendor 1, status 9, and the remark
        // typed.
        assertEquals("11,2,1,9,到货", sql("SELECT StorageTypeID, StorageID, VendorID, Status, Remark FROM StorageList WHERE StorageListID = 19"));
        // Lines in order: product 1 at 2 for 1.2, product 2 at 5 for 3, the new product 100 at 1
        // for 0.
        assertEquals("1,2,1.2;2,5,3;100,1,0", sql("SELECT ProductID, Quantity, UnitPrice FROM StorageListDetail WHERE StorageListID = 19 ORDER BY LineID"));
        // On-hand in store 2 rises by the line quantities: 10 + 2 = 12, 10 + 5 = 15, and product
        // 100 gets a new row of 1.
        assertEquals("1,12;2,15;100,1", sql("SELECT ProductID, Quantity FROM Onhand WHERE StorageID = 2 AND ProductID IN (1, 2, 100) ORDER BY ProductID"));
    }

    @Test
    public void eachCheckShowsItsToastAndSendsNothing() throws Exception {
        // User clerk is used here; each empty submit is expected to name the first missing field,
        // and the loop fills that field before the next submit.
        login("100100", "clerk");
        StockInActivity a = start(StockInActivity.class);
        String[] toasts = {"请选择库房！", "请选择供应商！", "请选择部门！", "请选择入库明细！"};
        for (String toast : toasts) {
            submit(a);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            if (toast.equals(toasts[0])) {
                choose(a, R.id.et_storage, "总仓");
            } else if (toast.equals(toasts[1])) {
                // With 完工入库 the vendor row is hidden, and a department is asked for instead.
                choose(a, R.id.et_storagetype, "完工入库");
                assertEquals(View.GONE, a.findViewById(R.id.tr_vendor).getVisibility());
            } else if (toast.equals(toasts[2])) {
                choose(a, R.id.et_dept, "生产部");
            }
        }
        barcode(a, "6901000000028");
        await(() -> inner(a, R.id.rv_storage_detail).getItemCount() == 1);
        // An empty quantity and then an empty price each stop the dialog with their toast; the
        // line stays P002x1 and no document is saved, leaving 18.
        edit(a, 0, "", "2.1", R.id.btn_ok);
        assertEquals("请输入入库数量！", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        edit(a, 0, "4", "", R.id.btn_ok);
        assertEquals("请输入入库价格！", ShadowToast.getTextOfLatestToast());
        assertEquals("P002x1", lines(a));
        assertEquals("18", sql("SELECT COUNT(*) FROM StorageList"));

        // the service out of reach: the screen tells so, and back cannot hide the running submit
        service.stop();
        try {
            submit(a);
            // While the submit runs the progress dialog cannot be cancelled, so back cannot
            // dismiss it.
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
            await(() -> "入库提交出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            service.start();
        }
        // After the service is back the same form submits; the saved document has type 12 (完工入库)
        // in store 1 (总仓).
        submit(a);
        await(a::isFinishing);
        assertEquals("12,1,1", sql("SELECT StorageTypeID, StorageID, VendorID FROM StorageList WHERE StorageListID = 19"));
        assertEquals("103", sql("SELECT Quantity FROM Onhand WHERE StorageID = 1 AND ProductID = 2"));
    }

    /** Adding 1 to a listed product raises the total; a line added after a delete gets an id of its own. */
    @Test
    public void linesKeepTheirOwnIdsAndTheTotalFollows() {
        login("100100", "admin");
        StockInActivity a = start(StockInActivity.class);
        // P001 is scanned twice around P002, so its line is raised to 2.0 and the total is 2.0 + 1
        // = 3.0.
        barcode(a, "6901000000011");
        await(() -> inner(a, R.id.rv_storage_detail).getItemCount() == 1);
        barcode(a, "6901000000028");
        await(() -> inner(a, R.id.rv_storage_detail).getItemCount() == 2);
        scan(a, "6901000000011");
        await(() -> lines(a).equals("P001x2.0 P002x1"));
        assertEquals("3.0", text(a, R.id.tv_total_quantity));
        // After P001's line is deleted, P003 from the picker is appended as a line of its own and
        // the total drops to 1 + 1 = 2.0.
        edit(a, 0, "", "", R.id.btn_delete);
        pickProducts(a, 2);
        assertEquals("P002x1 P003x1", lines(a));
        assertEquals("2.0", text(a, R.id.tv_total_quantity));
    }

    /** Every picked product counts: a listed one gets 1 more, the others are appended under ids of their own. */
    @Test
    public void everyPickedProductIsAdded() {
        login("100100", "admin");
        StockInActivity a = start(StockInActivity.class);
        barcode(a, "6901000000011");
        await(() -> inner(a, R.id.rv_storage_detail).getItemCount() == 1);
        // Row 0 of the picker is P001, already listed, so it rises to 2.0; rows 6 and 7 add P007
        // and P008; the later barcode appends P002, giving 2 + 1 + 1 + 1 = 5.0.
        pickProducts(a, 0, 6, 7);
        barcode(a, "6901000000028");
        await(() -> inner(a, R.id.rv_storage_detail).getItemCount() == 4);
        assertEquals("P001x2.0 P007x1 P008x1 P002x1", lines(a));
        assertEquals("5.0", text(a, R.id.tv_total_quantity));
    }

    /** A department chosen for another type is not saved as the vendor; the new stock-in heads the list. */
    @Test
    public void theVendorChosenIsTheVendorSavedAndHeadsTheList() throws Exception {
        login("100100", "admin");
        StockInActivity a = start(StockInActivity.class);
        choose(a, R.id.et_storage, "总仓");
        via(a, () -> click(a, R.id.et_vendor), v -> tap(v, R.id.rv_vendor_list, 0, R.id.ll_vendorname));
        // A department is chosen under 完工入库, then the type is switched back to 采购入库, so the
        // submitted vendor must still be vendor 1, not the department.
        choose(a, R.id.et_storagetype, "完工入库");
        choose(a, R.id.et_dept, "行政部");
        submit(a);
        assertEquals("请选择入库明细！", ShadowToast.getTextOfLatestToast());
        choose(a, R.id.et_storagetype, "采购入库");
        barcode(a, "6901000000011");
        await(() -> inner(a, R.id.rv_storage_detail).getItemCount() == 1);
        submit(a);
        await(a::isFinishing);
        assertEquals("11,1", sql("SELECT StorageTypeID, VendorID FROM StorageList WHERE StorageListID = 19"));

        StorageListQueryActivity q = start(StorageListQueryActivity.class);
        // The query's first page holds 15 documents, newest first, so the new RK0019 heads it.
        await(() -> inner(q, R.id.rv_storage_list).getItemCount() == 15);
        assertEquals("RK0019", ((StorageListAdapter) inner(q, R.id.rv_storage_list)).getItem(0).StorageListSN);
    }

    /** Choosing another vendor shows only that vendor's open lines. */
    @Test
    public void receivesTickedOrderLinesAndLowersWhatIsOpen() throws Exception {
        login("100100", "admin");
        StockInOrderActivity a = start(StockInOrderActivity.class);
        choose(a, R.id.et_storage, "总仓");
        // Choosing vendor 0, then 1, then 0 again must show 2, then 1, then 2 lines, so no line of
        // another vendor stays listed.
        for (int vendor : new int[]{0, 1, 0}) {
            via(a, () -> click(a, R.id.et_vendor), v -> tap(v, R.id.rv_vendor_list, vendor, R.id.ll_vendorname));
            int count = vendor == 0 ? 2 : 1;
            await(() -> inner(a, R.id.rv_storage_detail).getItemCount() == count);
        }
        StockInOrderAdapter lines = (StockInOrderAdapter) inner(a, R.id.rv_storage_detail);
        assertEquals("矿泉水 橙汁", lines.getItem(0).ProductName + " " + lines.getItem(1).ProductName);
        tap(a, R.id.rv_storage_detail, 1, R.id.rb_selectcart);
        RecyclerView rv = a.findViewById(R.id.rv_storage_detail);
        // The ticked order line's quantity field starts at 30 and is lowered to 25 before sending.
        EditText quantity = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.et_storage_quantity);
        assertEquals("30", quantity.getText().toString());
        quantity.setText("25");
        service.stop();
        try {
            submit(a);
            await(() -> "入库提交出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            service.start();
        }
        submit(a);
        await(() -> "入库提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        // HasOrder 1 marks the document as received against an order; its one line links
        // PO_LINE_ID 2 at the order price 5.5.
        assertEquals("11,1,1,1", sql("SELECT StorageTypeID, StorageID, VendorID, HasOrder FROM StorageList WHERE StorageListID = 19"));
        assertEquals("3,25,5.5,2", sql("SELECT ProductID, Quantity, UnitPrice, PO_LINE_ID FROM StorageListDetail WHERE StorageListID = 19"));
        // Only the received order line's ReceivedQuantity changes; the other two stay 0.
        assertEquals("0;45;0", sql("SELECT ReceivedQuantity FROM PoLine ORDER BY PO_LINE_ID"));
        assertEquals("128", sql("SELECT Quantity FROM Onhand WHERE StorageID = 1 AND ProductID = 3"));
    }

    /** With the service out of reach, the lists, a barcode and a vendor's order lines each tell so. */
    @Test
    public void eachLoadTellsWhenTheServiceIsOutOfReach() throws Exception {
        login("100100", "admin");
        service.stop();
        try {
            StockInActivity a = start(StockInActivity.class);
            // Both list loads fail as the screen starts; showedToast checks every toast shown, not
            // only the latest.
            await(() -> ShadowToast.showedToast("库房列表获取出错！") && ShadowToast.showedToast("部门列表获取出错！"));
            barcode(a, "6901000000011");
            await(() -> "条码查询出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
            start(StockInOrderActivity.class);
            await(() -> "库房列表获取出错！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            service.start();
        }
        StockInOrderActivity o = start(StockInOrderActivity.class);
        via(o, () -> click(o, R.id.et_vendor), v -> tap(v, R.id.rv_vendor_list, 0, R.id.ll_vendorname));
        await(() -> inner(o, R.id.rv_storage_detail).getItemCount() == 2);
        try {
            via(o, () -> click(o, R.id.et_vendor), v -> {
                tap(v, R.id.rv_vendor_list, 1, R.id.ll_vendorname);
                // The service is stopped after vendor 1 is tapped but before its order lines load,
                // so that load fails.
                service.stop();
            });
            await(() -> "订单明细获取出错！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            service.start();
        }
        // the first vendor's lines are not left to be sent under the second
        assertEquals(0, inner(o, R.id.rv_storage_detail).getItemCount());
    }

    @Test
    public void queriesStockInsByPageAndKeyAndOpensOne() {
        login("100100", "admin");
        StorageListQueryActivity a = start(StorageListQueryActivity.class);
        RecyclerView list = a.findViewById(R.id.rv_storage_list);
        await(() -> inner(a, R.id.rv_storage_list).getItemCount() == 15);
        // Scrolling to the end loads the second page, 15 + 3 = 18, and a further scroll leaves the
        // footer in its end state.
        scrollToEnd(list);
        await(() -> inner(a, R.id.rv_storage_list).getItemCount() == 18);
        scrollToEnd(list);
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(list));

        type(a, R.id.edt_search, "RK0005");
        click(a, R.id.iv_search);
        await(() -> inner(a, R.id.rv_storage_list).getItemCount() == 1);
        tap(a, R.id.rv_storage_list, 0, R.id.rl_storagelist);
        Activity d = startNext(a);
        // Document texts are joined with spaces: number, status, vendor, store, total quantity
        // 10.00, total amount 15.00.
        assertEquals("RK0005 待审核 清泉饮品有限公司 总仓 10.00 15.00", text(d, R.id.tv_storagelist_sn) + " " + text(d, R.id.tv_status_name) + " "
                + text(d, R.id.tv_vender_name) + " " + text(d, R.id.tv_storage_name) + " " + text(d, R.id.tv_storage_quantity) + " " + text(d, R.id.tv_storage_amount));
        assertEquals("P006    苏打饼干|400gBG-400||10.00|1.50", line(d));
    }

    @Test
    public void queryRetriesAFailedPageKeepsItsKeyAndDropsAReplacedPage() throws Exception {
        login("100100", "admin");
        StorageListQueryActivity a = start(StorageListQueryActivity.class);
        // Hands over the list, the expected 15 and 18 rows of the first two pages, and key RK0005
        // expected to match 1 row.
        Paging.failsKeepsItsKeyAndDropsAReplacedPage(a, a.findViewById(R.id.rv_storage_list), 15, 18, "RK0005", 1);
    }

    /** Member 100191 sees each line's stock before and after it was received instead of spec, colour and price. */
    @Test
    public void aFactoryMemberSeesTheStockBeforeAndAfterEachLine() {
        // For member 100191 the headings read 原库存, 商品名称 and 现库存, and the colour column is hidden.
        login("100191", "vip");
        StorageListQueryActivity a = start(StorageListQueryActivity.class);
        tap(a, R.id.rv_storage_list, 0, R.id.rl_storagelist);
        Activity d = startNext(a);
        assertEquals("原库存 商品名称 现库存 " + View.GONE, text(d, R.id.tv_product_name) + " " + text(d, R.id.tv_spec) + " " + text(d, R.id.tv_price)
                + " " + d.findViewById(R.id.tv_color).getVisibility());
        // The first line of that member shows 92.00 before and 102.00 after receiving 10.00.
        assertEquals("P002    纯净水|92.00|纯净水|10.00|102.00", line(d));
    }

    /** A stock-in opened before the reply of the one opened first came lists only its own lines; a failed load says so. */
    @Test
    public void aStockInOpenedAfterAnotherListsOnlyItsLinesAndAFailedLoadSaysSo() throws Exception {
        login("100100", "admin");
        // An extra detail line is added to RK0001 so that document has more than one line.
        service.db().createStatement().execute("INSERT INTO StorageListDetail (StorageListID, ProductID, Quantity, UnitPrice)"
                + " SELECT StorageListID, 1, 10, 1.5 FROM StorageList WHERE StorageListSN = 'RK0001'");
        StorageListQueryActivity a = start(StorageListQueryActivity.class);
        await(() -> inner(a, R.id.rv_storage_list).getItemCount() == 15);
        tap(a, R.id.rv_storage_list, 0, R.id.rl_storagelist);
        // reopen opens the second document before the first document's reply has come; its detail
        // list must end with exactly 1 line.
        Activity d = reopen(a, () -> tap(a, R.id.rv_storage_list, 1, R.id.rl_storagelist));
        await(() -> inner(d, R.id.rv_storage_detail).getItemCount() > 0);
        // settle lets the first document's late reply land; the count staying 1 shows it added
        // nothing.
        settle();
        assertEquals(1, inner(d, R.id.rv_storage_detail).getItemCount());
        tap(a, R.id.rv_storage_list, 1, R.id.rl_storagelist);
        // offline is expected to return the toast of a detail load that failed.
        assertEquals("入库明细加载出错！", offline(a));
    }

    /** The texts of the first line of a document's detail screen. */
    private static String line(Activity d) {
        RecyclerView rv = d.findViewById(R.id.rv_storage_detail);
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View v = rv.findViewHolderForAdapterPosition(0).itemView;
        StringBuilder sb = new StringBuilder();
        // Joins the name, spec, colour, quantity and price texts of the first line with "|"; an
        // empty colour leaves two bars together.
        for (int id : new int[]{R.id.tv_product_name, R.id.tv_product_spec, R.id.tv_product_color, R.id.tv_product_quantity, R.id.tv_product_price}) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v.findViewById(id)).getText());
        }
        return sb.toString();
    }

    /** A ticked line with a typed quantity keeps both when holders trade rows, as scrolling does, and after a delete. */
    @Test
    public void aTickedLineKeepsItsTickAndQuantityWhenRowsAreRebound() throws Exception {
        login("100100", "admin");
        StockInOrderActivity a = start(StockInOrderActivity.class);
        choose(a, R.id.et_storage, "总仓");
        via(a, () -> click(a, R.id.et_vendor), v -> tap(v, R.id.rv_vendor_list, 0, R.id.ll_vendorname));
        await(() -> inner(a, R.id.rv_storage_detail).getItemCount() == 2);
        tap(a, R.id.rv_storage_detail, 1, R.id.rb_selectcart);
        RecyclerView rv = a.findViewById(R.id.rv_storage_detail);
        // Both holders are kept so they can be bound to each other's rows, as recycling does while
        // scrolling.
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0), second = rv.findViewHolderForAdapterPosition(1);
        ((EditText) second.itemView.findViewById(R.id.et_storage_quantity)).setText("25");
        StockInOrderAdapter lines = (StockInOrderAdapter) inner(a, R.id.rv_storage_detail);
        // After the swap, the holder now at row 0 must show no tick, while the holder now at row 1
        // shows the tick and the typed 25; the selection map keeps its rows by position.
        lines.bindViewHolder(second, 0);
        lines.bindViewHolder(first, 1);
        assertEquals("false true 25 {0=false, 1=true}", ((CheckBox) second.itemView.findViewById(R.id.rb_selectcart)).isChecked() + " "
                + ((CheckBox) first.itemView.findViewById(R.id.rb_selectcart)).isChecked() + " " + text(first.itemView, R.id.et_storage_quantity)
                + " " + lines.getIsSelected());
        lines.removeItem(0);
        assertEquals("{0=true}", lines.getIsSelected().toString());
        submit(a);
        await(() -> "入库提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3,25,5.5,2", sql("SELECT ProductID, Quantity, UnitPrice, PO_LINE_ID FROM StorageListDetail WHERE StorageListID = 19"));
    }

    /** Ticking one product and then all leaves every product selected, in its box and in the picker's selection. */
    @Test
    public void selectingAllAfterOneSelectsEveryProduct() {
        login("100100", "admin");
        StockInActivity a = start(StockInActivity.class);
        click(a, R.id.btn_select_product);
        Activity p = startNext(a);
        await(() -> inner(p, R.id.rv_product_list).getItemCount() == 21);
        // One product is ticked before select-all, so all 21 entries of the selection map must end
        // true, not just the unticked ones.
        tap(p, R.id.rv_product_list, 0, R.id.rb_sel);
        click(p, R.id.rb_cart_select_all);
        await(() -> true);
        assertEquals(Collections.nCopies(21, true), new ArrayList<>(((MulSelProductAdapter) inner(p, R.id.rv_product_list)).getIsSelected().values()));
    }

    /** A tap on a row that a new search is taking away is ignored: in the stock-in query and in the product picker. */
    @Test
    public void aTapOnARowThatASearchTookAwayIsIgnored() {
        login("100100", "admin");
        StorageListQueryActivity q = start(StorageListQueryActivity.class);
        await(() -> inner(q, R.id.rv_storage_list).getItemCount() == 15);
        View row = ((RecyclerView) q.findViewById(R.id.rv_storage_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_storagelist);
        // The search is tapped and the old row clicked before the new reply arrives; no screen may
        // start.
        q.findViewById(R.id.iv_search).performClick();
        row.performClick();
        assertNull(shadowOf(q).getNextStartedActivity());

        StockInActivity a = start(StockInActivity.class);
        click(a, R.id.btn_select_product);
        Activity p = startNext(a);
        await(() -> inner(p, R.id.rv_product_list).getItemCount() == 21);
        row = ((RecyclerView) p.findViewById(R.id.rv_product_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_productname);
        // The latest dialog is kept before the search; the same dialog still being latest shows
        // the tap on the old row opened nothing.
        Dialog shown = ShadowDialog.getLatestDialog();
        p.findViewById(R.id.iv_search).performClick();
        row.performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    /** A stock-in listed again with a new status is redrawn. */
    @Test
    public void aStockInListedAgainWithANewStatusIsRedrawn() {
        StorageListAdapter a = new StorageListAdapter(RuntimeEnvironment.getApplication());
        // The same document is added twice with only its status changed, 待审核 then 已审核.
        assertTrue(redraws(a, a::addItems, StorageListContent.createDummyItem(1, "1", "RK0001", "2026-12-17 10:00:00", "总仓", "清泉饮品有限公司", "10", "15", "待审核", ""),
                StorageListContent.createDummyItem(1, "1", "RK0001", "2026-12-17 10:00:00", "总仓", "清泉饮品有限公司", "10", "15", "已审核", "")));
    }
}
