/*
 * Checks the warehouse move screens against the test service and its database. It builds a move
 * from a scan and the on-hand picker, runs each check that stops a submit, pages and searches the
 * move list and opens one move's detail. It also checks how the adapters redraw a line that is
 * added again. The static helpers drive the UI the same way each time: tap climbs from a row's
 * text to the view that takes clicks, and pickOnhand runs the picker by hand and feeds its result
 * back. edit and submit go through the dialogs, while num and onhand read the database to check
 * the outcome.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.activity.MoveActivity;
import com.ixrerex.depot.activity.MoveQueryActivity;
import com.ixrerex.depot.adapter.MoveAdapter;
import com.ixrerex.depot.adapter.MoveDetailAdapter;
import com.ixrerex.depot.adapter.MulOnhandProductAdapter;
import com.ixrerex.depot.model.MoveDetailContent;
import com.ixrerex.depot.pop.SelectMulOnhandProductActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** On a phone of common size, 360 x 800 dp, so that the lists show the rows the tests tap. */
@Config(qualifiers = "w360dp-h800dp")
public class MoveTest extends DepotTestBase {

    static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    /**
     * Reads column 1 of the first row as a decimal and drops trailing zeros: 96.00 gives "96", and
     * 100 gives "100" because toPlainString avoids 1E+2. The query must return at least one row,
     * with a non-null value.
     */
    static String num(String sql) throws Exception {
        ResultSet rs = service.db().createStatement().executeQuery(sql);
        rs.next();
        return rs.getBigDecimal(1).stripTrailingZeros().toPlainString();
    }

    /** Taps the row that shows this text, where the row listens for taps. */
    static void tap(RecyclerView list, String text) {
        // After the wait the view is looked up again. The loop then walks from the text view up
        // its parents to the first one with a click listener, such as the row layout around a
        // product name.
        await(() -> find(list, text) != null);
        View v = find(list, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // The settle lets the click's work run before the caller reads dialogs or started
        // activities.
        await(() -> true);
    }

    /** Scans a code: the scanner that the screen opened answers it. */
    /** Ticks these rows in the on-hand picker that the screen opens and returns them. */
    static void pickOnhand(Activity a, String... names) {
        // Robolectric records the started intent without launching it, so the picker is started
        // here with that same intent.
        click(a, R.id.btn_select_product);
        Intent request = shadowOf(a).getNextStartedActivity();
        Activity picker = start(SelectMulOnhandProductActivity.class, request);
        RecyclerView l = list(picker, R.id.rv_product_list);
        for (String name : names) {
            // The tick box is looked up in the parent of the name's view, so it must sit in the
            // same row group as the name.
            await(() -> find(l, name) != null);
            ((View) find(l, name).getParent()).findViewById(R.id.rb_sel).performClick();
        }
        click(picker, R.id.ll_submit);
        // The picker's result code and intent are handed back as the result of the move screen's
        // request. This is how the ticked rows reach the move lines.
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens a line's edit dialog, types the quantity and taps OK; returns the dialog. */
    static Dialog edit(RecyclerView lines, String name, String quantity) {
        // Returns the dialog so that a caller can dismiss it when a refused quantity leaves it
        // open, as with 102 further down.
        tap(lines, name);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_move_quantity)).setText(quantity);
        d.findViewById(R.id.btn_ok).performClick();
        await(() -> true);
        return d;
    }

    static void submit(Activity a) {
        click(a, R.id.ll_submit_storage);
        // Submitting asks for confirmation, and the positive button of the latest alert dialog
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    static String onhand(int storage, int product) throws Exception {
        // Sums all on-hand rows for the storage and product. COALESCE turns no rows into 0, so num
        // never reads a null.
        return num("SELECT COALESCE(SUM(Quantity), 0) FROM Onhand WHERE StorageID = " + storage + " AND ProductID = " + product);
    }

    @Test
    public void movesStockFromOneWarehouseToTheOther() throws Exception {
        login("100100", "admin");
        MoveActivity move = start(MoveActivity.class);
        choose(move, R.id.et_sour_storage, "总仓");
        choose(move, R.id.et_dest_storage, "门店仓");
        RecyclerView lines = list(move, R.id.rv_storage_detail);
        // The scanned code adds the first line, and the picker adds two more for 3. Deleting the
        // 橙汁 line then leaves 2.
        scan(move, "6901000000066");
        await(() -> rows(lines) == 1);
        pickOnhand(move, "矿泉水550mlKS-550", "橙汁1LCZ-1");
        assertEquals(3, rows(lines));
        tap(lines, "橙汁");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertEquals(2, rows(lines));
        edit(lines, "矿泉水", "5");
        edit(lines, "苏打饼干", "106");
        // The total is the sum of the two move quantities, 5 + 106 = 111, shown with one decimal.
        assertEquals("111.0", text(move, R.id.tv_total_quantity));

        submit(move);
        await(move::isFinishing);
        assertEquals("调拨提交成功！", ShadowToast.getTextOfLatestToast());
        // The move is stored with 2 detail lines under DB0019, which follows the 18 moves already
        // in the list.
        assertEquals("2", num("SELECT COUNT(*) FROM MoveDetail d JOIN MoveList m ON m.MoveID = d.MoveID"
                + " WHERE m.SourStorageID = 1 AND m.DestStorageID = 2 AND m.MoveSN = 'DB0019'"));
        // Storage 1 held 101 of product 1, so moving 5 leaves 96 there and raises storage 2 from
        // 10 to 15. All 106 of product 6 leave storage 1. Product 3, whose line was deleted, stays
        // at 103.
        assertEquals("96", onhand(1, 1));
        assertEquals("15", onhand(2, 1));
        assertEquals("0", onhand(1, 6));
        assertEquals("106", onhand(2, 6));
        assertEquals("103", onhand(1, 3));
    }

    @Test
    public void eachMoveCheckStopsTheSubmit() throws Exception {
        login("100100", "admin");
        MoveActivity move = start(MoveActivity.class);
        // Waits until the destination field takes taps before the checks start.
        await(() -> move.findViewById(R.id.et_dest_storage).hasOnClickListeners());
        // Without a source warehouse, the picker is refused and no screen starts.
        click(move, R.id.btn_select_product);
        assertEquals("请先选择调出库房！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(move).getNextStartedActivity());
        // Each submit from here fails one check in turn: no source, then no destination, then the
        // same warehouse on both sides.
        submit(move);
        assertEquals("请选择调出库房！", ShadowToast.getTextOfLatestToast());
        choose(move, R.id.et_sour_storage, "总仓");
        submit(move);
        assertEquals("请选择调入库房！", ShadowToast.getTextOfLatestToast());
        choose(move, R.id.et_dest_storage, "总仓");
        submit(move);
        assertEquals("调出库房与调入库房不能相同！", ShadowToast.getTextOfLatestToast());

        // A fresh screen leaves the same-warehouse choice above behind.
        MoveActivity second = start(MoveActivity.class);
        choose(second, R.id.et_sour_storage, "总仓");
        choose(second, R.id.et_dest_storage, "门店仓");
        submit(second);
        assertEquals("请选择调拨明细！", ShadowToast.getTextOfLatestToast());
        RecyclerView lines = list(second, R.id.rv_storage_detail);
        scan(second, "6901000000011");
        await(() -> rows(lines) == 1);
        // A scanned line has no move quantity yet, which this submit refuses.
        submit(second);
        assertEquals("请输入调拨明细的调拨数量！", ShadowToast.getTextOfLatestToast());
        // 102 exceeds the 101 in stock. A toast appears, the dialog stays open and the line keeps
        // 0.00, so the test dismisses the dialog.
        Dialog d = edit(lines, "矿泉水", "102");
        assertEquals("调拨数量不能大于库存数量！", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", text(lines, R.id.tv_move_quantity));
        d.dismiss();

        // stock taken elsewhere after the pick: the service refuses, nothing moves
        edit(lines, "矿泉水", "101");
        // Lowering the stock to 100 after the line was set makes the service refuse the 101
        // requested. The screen stays open, and both counts are unchanged: 18 moves, and 10 in
        // storage 2.
        service.db().createStatement().execute("UPDATE Onhand SET Quantity = 100 WHERE StorageID = 1 AND ProductID = 1");
        submit(second);
        await(() -> "调拨提交出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        assertEquals("18", num("SELECT COUNT(*) FROM MoveList"));
        assertEquals("10", onhand(2, 1));

        // the service out of reach: the screen tells so, and back cannot hide the running submit
        ShadowToast.reset();
        // With the service stopped, the progress dialog of the submit cannot be cancelled, and the
        // error toast follows. The toast reset before this makes sure the awaited toast is a new
        // one, and the service restarts in finally for later tests.
        service.stop();
        try {
            submit(second);
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
            await(() -> "调拨提交出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            service.start();
        }
    }

    /** With the service out of reach, the storage lists and a scan each tell so. */
    @Test
    public void theListsAndAScanTellWhenTheServiceIsOutOfReach() throws Exception {
        login("100100", "admin");
        service.stop();
        try {
            MoveActivity move = start(MoveActivity.class);
            // With the service down, loading the storage lists fails first, then the scan's
            // barcode lookup.
            await(() -> "库房列表获取出错！".equals(ShadowToast.getTextOfLatestToast()));
            scan(move, "6901000000011");
            await(() -> "条码查询出错，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            service.start();
        }
    }

    @Test
    public void queriesMovesByPageAndKeyAndOpensOne() {
        login("100100", "admin");
        MoveQueryActivity query = start(MoveQueryActivity.class);
        RecyclerView l = list(query, R.id.rv_storage_list);
        // There are 15 moves per page and 18 in all. The key DB0003 matches one move, and its
        // detail shows both warehouses, its status and a single line of 5.00.
        await(() -> rows(l) == 15);
        scrollToEnd(l);
        await(() -> rows(l) == 18);
        type(query, R.id.edt_search, "DB0003");
        click(query, R.id.iv_search);
        await(() -> rows(l) == 1);
        tap(l, "DB0003");
        Activity detail = startNext(query);
        assertEquals("总仓", text(detail, R.id.tv_sour_storage_name));
        assertEquals("门店仓", text(detail, R.id.tv_dest_storage_name));
        assertEquals("已审核", text(detail, R.id.tv_status_name));
        RecyclerView lines = list(detail, R.id.rv_storage_detail);
        await(() -> rows(lines) == 1);
        assertEquals("绿茶", text(lines, R.id.tv_product_name));
        assertEquals("5.00", text(lines, R.id.tv_quantity));
    }

    /** A tap on a row that a new search has just taken away opens nothing and breaks nothing. */
    @Test
    public void aTapOnARowThatASearchTookAwayIsIgnored() {
        login("100100", "admin");
        MoveQueryActivity query = start(MoveQueryActivity.class);
        RecyclerView l = list(query, R.id.rv_storage_list);
        await(() -> rows(l) == 15);
        // The row view is taken from the first page before a search with the empty key replaces
        // the list. Clicking that stale view afterwards must start nothing.
        View row = l.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_storagelist);
        query.findViewById(R.id.iv_search).performClick();
        row.performClick();
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    /** Ticking one product and then all leaves every product selected, in its box and in the picker's selection. */
    @Test
    public void selectingAllAfterOneSelectsEveryOnhandProduct() {
        login("100100", "admin");
        MoveActivity move = start(MoveActivity.class);
        choose(move, R.id.et_sour_storage, "总仓");
        click(move, R.id.btn_select_product);
        Activity picker = start(SelectMulOnhandProductActivity.class, shadowOf(move).getNextStartedActivity());
        RecyclerView l = list(picker, R.id.rv_product_list);
        await(() -> find(l, "矿泉水550mlKS-550") != null);
        ((View) find(l, "矿泉水550mlKS-550").getParent()).findViewById(R.id.rb_sel).performClick();
        // Select-all after one tick must not toggle that row back off. Every value in the
        // adapter's selection map must be true, one per row.
        click(picker, R.id.rb_cart_select_all);
        await(() -> true);
        MulOnhandProductAdapter a = (MulOnhandProductAdapter) ((HeaderAndFooterRecyclerViewAdapter) l.getAdapter()).getInnerAdapter();
        assertEquals(Collections.nCopies(rows(l), true), new ArrayList<>(a.getIsSelected().values()));
    }

    /** A line added again with a new stock or move quantity is redrawn: in the move, its detail and the on-hand picker. */
    @Test
    public void aLineAddedAgainWithNewQuantitiesIsRedrawn() {
        Context c = RuntimeEnvironment.getApplication();
        MoveAdapter move = new MoveAdapter(c);
        MoveDetailAdapter detail = new MoveDetailAdapter(c);
        MulOnhandProductAdapter picker = new MulOnhandProductAdapter(c);
        // Each redraws call adds an item with id 1 twice and reports whether the second add redrew
        // it. The move and detail adapters change only the move quantity, from 1 to 2; the picker
        // changes only the stock, from 10 to 12.
        assertEquals(List.of(true, true, true), List.of(redraws(move, move::addItems, line("10", "1"), line("10", "2")),
                redraws(detail, detail::addItems, line("10", "1"), line("10", "2")), redraws(picker, picker::addItems, line("10", "1"), line("12", "1"))));
    }

    private static MoveDetailContent.DummyItem line(String stock, String quantity) {
        // Always product 1 with the same codes. Stock and quantity are the eighth and ninth
        // arguments, and they are the only ones that vary.
        return MoveDetailContent.createDummyItem(1, "1", "P001", "矿泉水", "550ml", "KS-550", "瓶", stock, quantity, "", "", "A1", "", "", "", "");
    }

    @Test
    public void queryRetriesAFailedPageKeepsItsKeyAndDropsAReplacedPage() throws Exception {
        login("100100", "admin");
        MoveQueryActivity query = start(MoveQueryActivity.class);
        // 15 per page, 18 in all, and the key DB0003 finds 1 move.
        Paging.failsKeepsItsKeyAndDropsAReplacedPage(query, list(query, R.id.rv_storage_list), 15, 18, "DB0003", 1);
    }

    /** A move opened before the reply of the one opened first came lists only its own lines; a failed load says so. */
    @Test
    public void aMoveOpenedAfterAnotherListsOnlyItsLinesAndAFailedLoadSaysSo() throws Exception {
        login("100100", "admin");
        // An extra line gives DB0002 lines of its own. If its late reply were shown in DB0003's
        // detail, which has 1 line, the count would rise.
        service.db().createStatement().execute("INSERT INTO MoveDetail (MoveID, ProductID, StockQuantity, Quantity)"
                + " SELECT MoveID, 1, 100, 5 FROM MoveList WHERE MoveSN = 'DB0002'");
        MoveQueryActivity query = start(MoveQueryActivity.class);
        RecyclerView l = list(query, R.id.rv_storage_list);
        await(() -> rows(l) == 15);
        tap(l, "DB0002");
        // DB0003 is opened right after DB0002 was tapped. After the wait and the settle, only
        // DB0003's single line may show.
        RecyclerView lines = list(reopen(query, () -> tap(l, "DB0003")), R.id.rv_storage_detail);
        await(() -> rows(lines) > 0);
        settle();
        assertEquals(1, rows(lines));
        tap(l, "DB0003");
        // With the service out of reach, opening DB0003 again gives the detail load error.
        assertEquals("调拨明细加载出错！", offline(query));
    }
}
