/*
 * Exercises the vendor, customer and contact screens against the test service and its database. It
 * covers listing, paging, search, opening a record's fields, adding, editing and deleting. It also
 * checks what each screen shows when the service is out of reach, or when a reply comes back after
 * a newer screen or search took over. Checks combine UI state, toasts and SQL read back through
 * db. The tapping and waiting helpers come from RecordsTestBase; remove and press add a confirmed
 * delete that waits out its progress dialog and a long press built from raw touch events.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixrerex.depot.activity.CustomerQueryActivity;
import com.ixrerex.depot.activity.VendorQueryActivity;
import com.ixrerex.depot.adapter.ContactManAdapter;
import com.ixrerex.depot.model.ContactInfoContent;
import com.ixrerex.depot.pop.ContactManDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Vendors, customers and contacts. */
public class PartnersTest extends RecordsTestBase {

    /** Deletes the row after the confirmation, and waits for the request to end. */
    private static void remove(RecyclerView list, String name) {
        // The progress dialog is awaited first, so the second wait cannot pass on an older dialog
        // that is already hidden.
        delete(list, name);
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listsSearchesAndOpensAVendor() {
        login("100100", "admin");
        VendorQueryActivity query = start(VendorQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_vendor_list);
        // The three vendors fit on one page, and the key 粮油 leaves one.
        await(() -> rows(list) == 3);
        type(query, R.id.edt_search, "粮油");
        click(query, R.id.iv_search);
        await(() -> rows(list) == 1);
        // Clicking the row opens the vendor's detail, whose fields include the contact 李明 and a
        // phone number.
        row(list, "丰收粮油公司").performClick();
        Activity detail = startNext(query);
        RecyclerView fields = detail.findViewById(R.id.rv_contact_info);
        row(fields, "李明");
        assertNotNull(find(fields, "0571-55550002"));
    }

    @Test
    public void addsAndEditsVendors() throws Exception {
        login("100100", "admin");
        VendorQueryActivity query = start(VendorQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_vendor_list);
        await(() -> rows(list) == 3);
        // The new vendor gets code V100 and remark 水果. Once the add screen closes, the list
        // reloads to 4 rows.
        click(query, R.id.iv_vendor_add);
        Activity add = startNext(query);
        type(add, R.id.et_vendor_code, "V100");
        type(add, R.id.et_vendor_name, "新鲜果业");
        type(add, R.id.et_remark, "水果");
        click(add, R.id.ll_submit);
        back(query, add);
        assertEquals("供应商添加成功！", toast());
        await(() -> rows(list) == 4);
        assertEquals("V100|水果", db("SELECT VendorCode || '|' || Remark FROM Vendor WHERE VendorName = '新鲜果业'"));

        // The long press opens the row menu, where 修改 starts the edit screen. Waiting for the
        // contact field to read 王强 makes sure the record has loaded before it is changed.
        row(list, "清泉饮品有限公司").performLongClick();
        pick("修改");
        Activity edit = startNext(query);
        await(() -> text(edit, R.id.et_contact_man).equals("王强"));
        assertEquals("6222000000000001", text(edit, R.id.et_account_no));
        type(edit, R.id.et_contact_man, "王刚");
        click(edit, R.id.ll_submit);
        back(query, edit);
        // Only the contact changes: the code and account number survive the save, and the count
        // stays 4. The edit therefore updated VendorID 1 in place.
        assertEquals("王刚|V001|6222000000000001", db("SELECT ContactMan || '|' || VendorCode || '|' || AccountNo FROM Vendor WHERE VendorID = 1"));
        assertEquals("4", db("SELECT COUNT(*) FROM Vendor"));
    }

    /** A vendor that documents name stays; one without goes after the confirmation. */
    @Test
    public void deletesAVendorWithoutDocuments() throws Exception {
        login("100100", "admin");
        VendorQueryActivity query = start(VendorQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_vendor_list);
        // The first vendor survives, so the count stays 3. The second goes, leaving 2 rows and no
        // VendorID 3.
        remove(list, "丰收粮油公司");
        assertEquals("3", db("SELECT COUNT(*) FROM Vendor"));
        remove(list, "洁家日化厂");
        await(() -> rows(list) == 2);
        assertNull(db("SELECT VendorName FROM Vendor WHERE VendorID = 3"));
    }

    @Test
    public void pagesSearchesAndOpensCustomers() {
        login("100100", "admin");
        CustomerQueryActivity query = start(CustomerQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_customer_list);
        // There are 18 customers, 15 per page. The key 客户1 matches 10 of them, 客户12商行 among them,
        // and that customer's contact and phone show in its detail.
        await(() -> rows(list) == 15);
        scrollToEnd(list);
        await(() -> rows(list) == 18);
        type(query, R.id.edt_search, "客户1");
        click(query, R.id.iv_search);
        await(() -> rows(list) == 10);
        row(list, "客户12商行").performClick();
        Activity detail = startNext(query);
        RecyclerView fields = detail.findViewById(R.id.rv_contact_info);
        row(fields, "联系人12");
        assertNotNull(find(fields, "010-66660012"));
    }

    @Test
    public void customersRetryAFailedPageKeepTheKeyAndDropAReplacedPage() throws Exception {
        login("100100", "admin");
        CustomerQueryActivity query = start(CustomerQueryActivity.class);
        // Same paging check as for moves: 15 per page, 18 in all, and 10 found by 客户1.
        Paging.failsKeepsItsKeyAndDropsAReplacedPage(query, query.findViewById(R.id.rv_customer_list), 15, 18, "客户1", 10);
    }

    @Test
    public void aSecondVendorSearchReplacesTheFirst() throws Exception {
        login("100100", "admin");
        VendorQueryActivity query = start(VendorQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_vendor_list);
        await(() -> rows(list) == 3);
        // Three vendors load first, and the replaced search must leave only the 1 match for 粮油.
        Paging.dropsAReplacedSearch(query, list, "粮油", 1);
    }

    @Test
    public void addsEditsAndDeletesCustomers() throws Exception {
        login("100100", "admin");
        CustomerQueryActivity query = start(CustomerQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_customer_list);
        await(() -> rows(list) == 15);
        click(query, R.id.iv_customer_add);
        Activity add = startNext(query);
        type(add, R.id.et_customer_name, "新客户商行");
        type(add, R.id.et_mobile_phone, "13911112222");
        click(add, R.id.ll_submit);
        back(query, add);
        assertEquals("客户添加成功！", toast());
        // The added customer makes 19.
        assertEquals("13911112222", db("SELECT MobilePhone FROM Customer WHERE CustomerName = '新客户商行'"));

        row(list, "客户1商行").performLongClick();
        pick("修改");
        Activity edit = startNext(query);
        await(() -> text(edit, R.id.et_customer_short_name).equals("客户1"));
        type(edit, R.id.et_customer_short_name, "一号");
        click(edit, R.id.ll_submit);
        back(query, edit);
        // The edit keeps code C001 and the count at 19, so customer 1 was updated in place.
        assertEquals("一号|C001|19", db("SELECT CustomerShortName || '|' || CustomerCode || '|' || (SELECT COUNT(*) FROM Customer) FROM Customer WHERE CustomerID = 1"));

        // Deleting 客户2商行 leaves the count at 19. The new customer, found by search, does go: the
        // list empties and the count drops to 18.
        remove(list, "客户2商行");
        assertEquals("19", db("SELECT COUNT(*) FROM Customer"));
        type(query, R.id.edt_search, "新客户");
        click(query, R.id.iv_search);
        remove(list, "新客户商行");
        await(() -> rows(list) == 0);
        assertEquals("18", db("SELECT COUNT(*) FROM Customer"));
    }

    @Test
    public void showsAContactsFields() {
        login("100100", "admin");
        // The contact screen starts straight from an intent that carries ContactManID 1 and the
        // name.
        Activity contact = start(ContactManDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactManDetailActivity.class)
                .putExtra("ContactManID", 1).putExtra("ContactManName", "周华"));
        RecyclerView fields = contact.findViewById(R.id.rv_contact_info);
        row(fields, "周华");
        assertNotNull(find(fields, "13700000001"));
    }

    /** A long press on a vendor or a customer opens its menu alone, not its details as well. */
    @Test
    public void aLongPressOpensTheMenuAlone() {
        login("100100", "admin");
        VendorQueryActivity vendors = start(VendorQueryActivity.class);
        press(vendors.findViewById(R.id.rv_vendor_list), "丰收粮油公司");
        CustomerQueryActivity customers = start(CustomerQueryActivity.class);
        press(customers.findViewById(R.id.rv_customer_list), "客户1商行");
        // Neither press may start an activity. The two nulls are joined into "null null", so a
        // single assert covers both.
        assertEquals("null null", shadowOf(vendors).getNextStartedActivity() + " " + shadowOf(customers).getNextStartedActivity());
    }

    /** Holds a finger on the row's name past the long-press time, then lifts it. */
    private static void press(RecyclerView list, String name) {
        // Waits for the row, then climbs from the name's view to the first long-clickable
        // ancestor.
        row(list, name);
        View v = find(list, name);
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        // Both events share the down time t. Idling the main looper for one second passes the
        // long-press timeout, so the long click fires before ACTION_UP.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        await(() -> true);
    }

    /** A contact field added again with a new value is redrawn. */
    @Test
    public void aFieldAddedAgainWithANewValueIsRedrawn() {
        ContactManAdapter a = new ContactManAdapter(RuntimeEnvironment.getApplication());
        // Both constructors are checked, and the second gets null for its extra argument.
        ContactManAdapter b = new ContactManAdapter(RuntimeEnvironment.getApplication(), null);
        assertEquals(List.of(true, true), List.of(redraws(a, a::addItems, field("李明"), field("王刚")), redraws(b, b::addItems, field("李明"), field("王刚"))));
    }

    private static ContactInfoContent.DummyItem field(String value) {
        // Same item id and field each time; only the value changes, 李明 then 王刚.
        return ContactInfoContent.createDummyItem(1, 1, "ContactMan", "联系人", "", value);
    }

    /** A vendor that cannot be loaded or saved says so, and the screen stays open. */
    @Test
    public void aVendorThatCannotBeLoadedOrSavedSaysSo() {
        login("100100", "admin");
        VendorQueryActivity query = start(VendorQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_vendor_list);
        row(list, "清泉饮品有限公司").performLongClick();
        pick("修改");
        assertEquals("1", offline(query));
        click(query, R.id.iv_vendor_add);
        Activity add = startNext(query);
        type(add, R.id.et_vendor_code, "V100");
        // A save with only the code filled in gets an error reply, and the add screen stays open.
        click(add, R.id.ll_submit);
        await(() -> "供应商添加提交出错，请重试！".equals(toast()));
        assertFalse(add.isFinishing());
    }

    /** A customer opened before the reply of the one opened first came shows only its own fields; a failed load says so. */
    @Test
    public void aCustomerOpenedAfterAnotherShowsOnlyItsFieldsAndAFailedLoadSaysSo() throws Exception {
        login("100100", "admin");
        CustomerQueryActivity query = start(CustomerQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_customer_list);
        row(list, "客户1商行").performClick();
        // Customer 1 is opened, then customer 2. After the settle, customer 2's fields show, and
        // customer 1's name appears neither as a row nor as the start of a joined value.
        RecyclerView fields = reopen(query, () -> row(list, "客户2商行").performClick()).findViewById(R.id.rv_contact_info);
        row(fields, "客户2商行");
        settle();
        assertNull(find(fields, "客户1商行"));
        assertFalse(values(fields).contains("客户1商行|"));
        row(list, "客户2商行").performClick();
        // With the service out of reach, opening customer 2 again gives the detail load error.
        assertEquals("客户详情加载出错！", offline(query));
    }

    /** A vendor or a contact opened before the reply of the one opened first came shows only its own fields; a failed load says so. */
    @Test
    public void vendorsAndContactsOpenedAfterAnotherShowOnlyTheirFieldsAndFailedLoadsSaySo() throws Exception {
        login("100100", "admin");
        VendorQueryActivity query = start(VendorQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_vendor_list);
        row(list, "清泉饮品有限公司").performClick();
        // Same order for vendors: 清泉饮品有限公司 first, then 丰收粮油公司, whose fields alone must show.
        RecyclerView fields = reopen(query, () -> row(list, "丰收粮油公司").performClick()).findViewById(R.id.rv_contact_info);
        row(fields, "丰收粮油公司");
        settle();
        assertNull(find(fields, "清泉饮品有限公司"));
        assertFalse(values(fields).contains("清泉饮品有限公司|"));
        row(list, "丰收粮油公司").performClick();
        assertEquals("供应商详情加载出错！", offline(query));

        Intent contact = new Intent(RuntimeEnvironment.getApplication(), ContactManDetailActivity.class);
        // Holding the service's lock, as Paging does, keeps contact 1's reply back while its
        // screen starts and finishes. The 300 ms sleep then gives that reply time to go out before
        // contact 2 opens.
        synchronized (service) {
            start(ContactManDetailActivity.class, new Intent(contact).putExtra("ContactManID", 1)).finish();
        }
        Thread.sleep(300);
        Activity second = start(ContactManDetailActivity.class, new Intent(contact).putExtra("ContactManID", 2));
        RecyclerView contactFields = second.findViewById(R.id.rv_contact_info);
        // Contact 2 (吴芳) must show without any field of contact 1 (周华).
        row(contactFields, "吴芳");
        settle();
        assertNull(find(contactFields, "周华"));
        assertFalse(values(contactFields).contains("周华|"));
        // A contact load with the service stopped shows the contact load error, and the service
        // restarts in finally.
        service.stop();
        try {
            start(ContactManDetailActivity.class, new Intent(contact).putExtra("ContactManID", 1));
            await(() -> "联系人详情加载出错！".equals(toast()));
        } finally {
            service.start();
        }
    }

    /** A customer that cannot be loaded or saved says so, and the screen stays open. */
    @Test
    public void aCustomerThatCannotBeLoadedOrSavedSaysSo() {
        login("100100", "admin");
        CustomerQueryActivity query = start(CustomerQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_customer_list);
        row(list, "客户1商行").performLongClick();
        pick("修改");
        // Same checks as for vendors: the edit screen loads offline, then an add with only a phone
        // number gets an error reply to its save and keeps its screen open.
        assertEquals("1", offline(query));
        click(query, R.id.iv_customer_add);
        Activity add = startNext(query);
        type(add, R.id.et_mobile_phone, "13911112222");
        click(add, R.id.ll_submit);
        await(() -> "客户添加提交出错，请重试！".equals(toast()));
        assertFalse(add.isFinishing());
    }

    /** An add form opened before the reply of an edit screen opened first came stays empty. */
    @Test
    public void anAddFormOpenedAfterAnEditStaysEmpty() throws Exception {
        login("100100", "admin");
        VendorQueryActivity vendors = start(VendorQueryActivity.class);
        row(vendors.findViewById(R.id.rv_vendor_list), "清泉饮品有限公司").performLongClick();
        pick("修改");
        // The add screen opens after the edit screen's load was sent. Its contact field must stay
        // empty, so the edit's late reply cannot fill it.
        Activity vendor = reopen(vendors, () -> click(vendors, R.id.iv_vendor_add));
        settle();
        assertEquals("", text(vendor, R.id.et_contact_man));
        CustomerQueryActivity customers = start(CustomerQueryActivity.class);
        row(customers.findViewById(R.id.rv_customer_list), "客户1商行").performLongClick();
        pick("修改");
        Activity customer = reopen(customers, () -> click(customers, R.id.iv_customer_add));
        settle();
        // The same check for customers: the short-name field of the newer add screen stays empty.
        assertEquals("", text(customer, R.id.et_customer_short_name));
    }

    /** An add screen opened before the reply to an older screen's save came stays open. */
    @Test
    public void anAddScreenOpenedBeforeAnOlderSaveRepliedStaysOpen() throws Exception {
        login("100100", "admin");
        VendorQueryActivity vendors = start(VendorQueryActivity.class);
        // Each call types the name given here into the form before saving. After settling, both
        // newer add screens must still be open.
        Activity vendor = saveThenAdd(vendors, R.id.iv_vendor_add, a -> type(a, R.id.et_vendor_name, "新鲜果业"));
        CustomerQueryActivity customers = start(CustomerQueryActivity.class);
        Activity customer = saveThenAdd(customers, R.id.iv_customer_add, a -> type(a, R.id.et_customer_name, "新客户商行"));
        settle();
        assertFalse(vendor.isFinishing());
        assertFalse(customer.isFinishing());
    }
}
