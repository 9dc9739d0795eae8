/*
 * Drives the product screens under Robolectric against a running test service: the product query
 * (list, search, open, add, edit on long press) and the pickers for products, on-hand lines,
 * customers and vendors. Each test logs in as member 100100, user admin, starts a screen, works it
 * through the shared helpers, and checks list rows, toasts, results handed back and rows in the
 * service's database. Tests that stop the service restart it in a finally block, so later steps
 * and tests find it running. Several tests search again, or open a second screen, before an
 * earlier reply has come, and check that the late reply changes nothing.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ixrerex.depot.activity.ProductQueryActivity;
import com.ixrerex.depot.adapter.OnhandColAdapter;
import com.ixrerex.depot.adapter.OnhandProductAdapter;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.pop.SelectCustomerActivity;
import com.ixrerex.depot.pop.SelectMulOnhandProductActivity;
import com.ixrerex.depot.pop.SelectMulProductActivity;
import com.ixrerex.depot.pop.SelectOnhandProductActivity;
import com.ixrerex.depot.pop.SelectProductActivity;
import com.ixrerex.depot.pop.SelectVendorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Gets row, back, result, toast and db from RecordsTestBase; row waits for its text to show, so
 * calling it is itself a check.
 */
public class ProductsTest extends RecordsTestBase {

    @Test
    public void listsSearchesAndOpensAProduct() {
        login("100100", "admin");
        ProductQueryActivity query = start(ProductQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_product_list);
        // The unfiltered list is expected to hold 21 products; the search for 洗 is expected to
        // narrow it to 3.
        await(() -> rows(list) == 21);
        type(query, R.id.edt_search, "洗");
        click(query, R.id.iv_search);
        await(() -> rows(list) == 3);
        row(list, "洗衣粉").performClick();
        Activity detail = startNext(query);
        RecyclerView fields = detail.findViewById(R.id.rv_contact_info);
        // Only the row's presence matters here: row waits for the model code XYF-1 to appear among
        // the detail fields.
        row(fields, "XYF-1");
        assertNotNull(find(fields, "日用品"));
        assertNotNull(find(fields, "袋"));
    }

    @Test
    public void aSecondSearchReplacesTheFirst() throws Exception {
        login("100100", "admin");
        ProductQueryActivity query = start(ProductQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_product_list);
        await(() -> rows(list) == 21);
        // The same wait for 21 rows comes first so that the search under test replaces a list that
        // has finished loading; 3 is the row count that 洗 is expected to give.
        Paging.dropsAReplacedSearch(query, list, "洗", 3);
    }

    @Test
    public void addsAProductWithPickersAndAScannedBarcode() throws Exception {
        login("100100", "admin");
        ProductQueryActivity query = start(ProductQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_product_list);
        await(() -> rows(list) == 21);
        click(query, R.id.iv_product_add);
        Activity add = startNext(query);
        choose(add, R.id.et_storage, "门店仓");
        choose(add, R.id.et_product_sort, "食品");
        choose(add, R.id.et_unit, "箱");
        // The scan screen itself is never run: its intent is answered at once with RESULT_OK and a
        // RESULT extra holding the barcode, which the add form takes as the product's barcode.
        click(add, R.id.iv_scan);
        Intent scan = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "6909999999999"));
        type(add, R.id.et_product_code, "P100");
        type(add, R.id.et_product_name, "饼干礼盒");
        click(add, R.id.ll_submit);
        // back waits for the add screen to finish and hands its result to the query, which then
        // lists 22 products, one more than before.
        back(query, add);
        await(() -> rows(list) == 22);
        type(query, R.id.edt_search, "礼盒");
        click(query, R.id.iv_search);
        row(list, "饼干礼盒");
        // The three pickers each expect id 2 (食品, 箱 and 门店仓 in this data), and the barcode is the
        // one handed back by the scan.
        assertEquals("6909999999999|2|2|2", db("SELECT BarCode || '|' || SortID || '|' || GoodsUnitID || '|' || StorageID FROM Product WHERE ProductCode = 'P100'"));
    }

    /** Editing fills the form from the product and saves to it; pickers left alone keep its category and unit. */
    @Test
    public void editsTheLongPressedProduct() throws Exception {
        login("100100", "admin");
        ProductQueryActivity query = start(ProductQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_product_list);
        // A long press opens the edit screen; a plain click, as in the first test, opens the
        // detail screen.
        row(list, "纯净水").performLongClick();
        Activity edit = startNext(query);
        // The form is filled from a reply, so the test waits until the name shows before it reads
        // the barcode and model.
        await(() -> text(edit, R.id.et_product_name).equals("纯净水"));
        assertEquals("6901000000028", text(edit, R.id.et_barcode));
        assertEquals("CJ-15", text(edit, R.id.et_product_modal));
        type(edit, R.id.et_product_name, "纯净水大瓶");
        choose(edit, R.id.et_storage, "门店仓");
        click(edit, R.id.ll_submit);
        back(query, edit);
        row(list, "纯净水大瓶");
        // The count staying at 21 shows the save updated product 2 in place rather than inserting
        // a new product.
        assertEquals("21", db("SELECT COUNT(*) FROM Product"));
        // SortID and GoodsUnitID keep the product's 1 because those pickers were left alone;
        // StorageID becomes 2 from the 门店仓 pick.
        assertEquals("纯净水大瓶|6901000000028|1|1|2", db("SELECT ProductName || '|' || BarCode || '|' || SortID || '|' || GoodsUnitID || '|' || StorageID FROM Product WHERE ProductID = 2"));
    }

    @Test
    public void picksAProductAndAnOnhandLine() throws Exception {
        login("100100", "admin");
        SelectProductActivity products = start(SelectProductActivity.class);
        row(products.findViewById(R.id.rv_product_list), "橙汁").performClick();
        // result waits for the picker to finish; 橙汁 is expected to hand back ProductID 3.
        assertEquals("3", result(products).getStringExtra("ProductID"));

        SelectOnhandProductActivity onhand = start(SelectOnhandProductActivity.class);
        RecyclerView list = onhand.findViewById(R.id.rv_product_list);
        // The on-hand picker first lists 25 lines across all stores; choosing 门店仓 narrows that to
        // 5 and the search 可乐 to 1.
        await(() -> rows(list) == 25);
        choose(onhand, R.id.et_storage, "门店仓");
        await(() -> rows(list) == 5);
        type(onhand, R.id.edt_search, "可乐");
        click(onhand, R.id.iv_search);
        await(() -> rows(list) == 1);
        row(list, "可乐330ml").performClick();
        Intent line = result(onhand);
        // The four extras are joined with "|" so that one assertion shows them all: product 5,
        // store 门店仓, on-hand 10, unit price 3.
        assertEquals("5|门店仓|10|3", line.getStringExtra("ProductID") + "|" + line.getStringExtra("StorageName") + "|"
                + line.getStringExtra("OnhandQuantity") + "|" + line.getStringExtra("UnitPrice"));
        // The handed-back OnhandDetailID must be the DetailID of the very Onhand row for store 2
        // and product 5.
        assertEquals(db("SELECT DetailID FROM Onhand WHERE StorageID = 2 AND ProductID = 5"), line.getStringExtra("OnhandDetailID"));
    }

    /** A picker as the stock screens start it (the on-hand one as a stock-out does). */
    static Activity picker(Class<? extends Activity> type) {
        // Every picker is started with SelType 1, the extra the stock screens put on their picker
        // intents.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("SelType", 1));
    }

    /** Searches one key and, before its reply is in, another: only the other's one row stays. */
    static void searchTwice(Activity a, int id, String first, String second) throws Exception {
        // Both keys are typed and sent one after the other with no wait in between, so the first
        // search's reply can only arrive after the second search went out.
        for (String key : new String[] {first, second}) {
            type(a, R.id.edt_search, key);
            a.findViewById(R.id.iv_search).performClick();
        }
        RecyclerView list = a.findViewById(id);
        // After the single row shows, the sleep of 500 ms and the further await give a late reply
        // to the first search time to land; the last assertion then catches any rows it added.
        await(() -> rows(list) == 1);
        Thread.sleep(500);
        await(() -> true);
        assertEquals(1, rows(list));
    }

    @Test
    public void aPickerKeepsTheRowsOfTheLastSearchOnly() throws Exception {
        login("100100", "admin");
        for (Class<? extends Activity> type : List.of(SelectProductActivity.class, SelectOnhandProductActivity.class,
                SelectMulProductActivity.class, SelectMulOnhandProductActivity.class)) {
            // 水 matches several products while 洗衣粉 matches one, so a surviving first reply would
            // show up as extra rows.
            searchTwice(picker(type), R.id.rv_product_list, "水", "洗衣粉");
        }
        // The customer picker keeps its rows in its own list view, so its list id is passed
        // separately.
        searchTwice(picker(SelectCustomerActivity.class), R.id.rv_customer_list, "客户1", "客户2");
    }

    @Test
    public void everyPickerSaysWhenItsListCannotLoad() throws Exception {
        login("100100", "admin");
        service.stop();
        try {
            for (Class<? extends Activity> type : List.of(SelectProductActivity.class, SelectOnhandProductActivity.class, SelectMulProductActivity.class,
                    SelectMulOnhandProductActivity.class, SelectVendorActivity.class, SelectCustomerActivity.class)) {
                // Resetting the toasts before each picker keeps the previous picker's identical
                // error toast from satisfying the next wait.
                ShadowToast.reset();
                picker(type);
                await(() -> "加载出错，请重试！".equals(toast()));
            }
        } finally {
            service.start();
        }
    }

    /** The stock-in's product picker lists the category chosen, and every product under 全部. */
    @Test
    public void theProductPickerListsTheChosenCategory() {
        login("100100", "admin");
        // SelectMulProductActivity is the picker that a stock-in opens for several products.
        Activity p = picker(SelectMulProductActivity.class);
        RecyclerView list = p.findViewById(R.id.rv_product_list);
        // All 21 products at first, 5 under 饮料, and all 21 again under 全部; the category field must
        // show the name picked.
        await(() -> rows(list) == 21);
        choose(p, R.id.et_sort, "饮料");
        await(() -> rows(list) == 5);
        assertEquals("饮料", text(p, R.id.et_sort));
        choose(p, R.id.et_sort, "全部");
        await(() -> rows(list) == 21);
    }

    /** An on-hand line added again with a new quantity is redrawn, in the search list and in the on-hand picker. */
    @Test
    public void anOnhandLineAddedAgainWithANewQuantityIsRedrawn() {
        // Both adapters are fed the same line twice, first with on-hand 10 then 12; the two
        // outcomes are compared as one list so a failure shows which adapter did not redraw.
        OnhandColAdapter search = new OnhandColAdapter(RuntimeEnvironment.getApplication());
        OnhandProductAdapter picker = new OnhandProductAdapter(RuntimeEnvironment.getApplication());
        assertEquals(List.of(true, true), List.of(redraws(search, search::addItems, onhand("10"), onhand("12")),
                redraws(picker, picker::addItems, onhand("10"), onhand("12"))));
    }

    private static ProductContent.DummyItem onhand(String quantity) {
        // Only the on-hand quantity differs between the two items; id, product, store and every
        // other field are the same.
        return ProductContent.createDummyItem(1, "1", "P001", "矿泉水", "550ml", "KS-550", "1", "总仓", quantity, "", "", "", "", "", 0);
    }

    /** A product opened before the reply of the one opened first came shows only its own fields; a failed load says so. */
    @Test
    public void aProductOpenedAfterAnotherShowsOnlyItsFieldsAndAFailedLoadSaysSo() throws Exception {
        login("100100", "admin");
        ProductQueryActivity query = start(ProductQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_product_list);
        // The first product is opened, and reopen opens 橙汁 before the first reply arrives; the
        // fields list belongs to the screen that reopen returns.
        row(list, "纯净水").performClick();
        RecyclerView fields = reopen(query, () -> row(list, "橙汁").performClick()).findViewById(R.id.rv_contact_info);
        row(fields, "橙汁");
        // After settle the reply for 纯净水 has also arrived; neither a shown row nor any value in
        // the adapter, shown or hidden, may come from it.
        settle();
        assertNull(find(fields, "纯净水"));
        assertFalse(values(fields).contains("纯净水|"));
        row(list, "橙汁").performClick();
        // offline is expected to return the toast of a detail screen whose load failed.
        assertEquals("商品详情加载出错！", offline(query));
    }

    /** A load or an add that fails says so, and the next submit sends the barcode as it was corrected. */
    @Test
    public void aFailedLoadOrAddSaysSoAndTheNextSubmitSendsTheCorrectedBarcode() throws Exception {
        login("100100", "admin");
        ProductQueryActivity query = start(ProductQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_product_list);
        await(() -> rows(list) == 21);
        // The service is stopped after the long press but before the edit screen starts, so each
        // of its loads fails.
        row(list, "纯净水").performLongClick();
        service.stop();
        try {
            startNext(query);
            for (String tip : new String[]{"2", "库房加载出错！", "品类加载出错！", "单位加载出错！"}) {
                // showedToast looks at every toast shown, not only the latest, so the order in
                // which the failing loads report does not matter.
                await(() -> ShadowToast.showedToast(tip));
            }
        } finally {
            service.start();
        }
        click(query, R.id.iv_product_add);
        Activity add = startNext(query);
        choose(add, R.id.et_storage, "门店仓");
        type(add, R.id.et_barcode, "6909999999990");
        type(add, R.id.et_product_code, "P101");
        type(add, R.id.et_product_name, "曲奇");
        service.stop();
        try {
            click(add, R.id.ll_submit);
            // The add is submitted with the service down and must report failure and leave the
            // form open for the next try.
            await(() -> "商品添加提交出错，请重试！".equals(toast()));
        } finally {
            service.start();
        }
        // the user's password is changed elsewhere: the service refuses the add
        String password = db("SELECT PassWord FROM SysUser WHERE LoginName = 'admin' AND MemberID = 100100");
        service.db().createStatement().execute("UPDATE SysUser SET PassWord = 'x' WHERE LoginName = 'admin' AND MemberID = 100100");
        // The same failure toast was already shown, so the toasts are reset to make this wait see
        // a new one.
        ShadowToast.reset();
        click(add, R.id.ll_submit);
        await(() -> "商品添加提交出错，请重试！".equals(toast()));
        service.db().createStatement().execute("UPDATE SysUser SET PassWord = '" + password + "' WHERE LoginName = 'admin' AND MemberID = 100100");
        // The barcode is changed before the third submit; the saved product must carry this
        // corrected value, not the one typed first.
        type(add, R.id.et_barcode, "6909999999991");
        click(add, R.id.ll_submit);
        back(query, add);
        assertEquals("6909999999991", db("SELECT BarCode FROM Product WHERE ProductCode = 'P101'"));
    }

    /** An add form opened before the reply of an edit screen opened first came stays empty. */
    @Test
    public void anAddFormOpenedAfterAnEditStaysEmpty() throws Exception {
        login("100100", "admin");
        ProductQueryActivity query = start(ProductQueryActivity.class);
        row(query.findViewById(R.id.rv_product_list), "纯净水").performLongClick();
        // reopen opens the add form before the reply for the edit screen has come; that reply must
        // not fill the add form.
        Activity add = reopen(query, () -> click(query, R.id.iv_product_add));
        settle();
        assertEquals("", text(add, R.id.et_product_name));
    }

    /** An add screen opened before the reply to an older screen's save came stays open. */
    @Test
    public void anAddScreenOpenedBeforeAnOlderSaveRepliedStaysOpen() throws Exception {
        login("100100", "admin");
        ProductQueryActivity query = start(ProductQueryActivity.class);
        // saveThenAdd saves one add screen while the service holds the reply and opens a second
        // add screen; the late save reply must not close the second screen.
        Activity add = saveThenAdd(query, R.id.iv_product_add, a -> {
            choose(a, R.id.et_storage, "门店仓");
            type(a, R.id.et_product_name, "曲奇");
        });
        settle();
        assertFalse(add.isFinishing());
    }
}
