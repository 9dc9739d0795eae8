/*
 * Drives the warehouse screens through Robolectric against the service, from listing, adding and
 * editing to deleting, and checks the toasts, the list rows and the database after each step. Each
 * test logs in and opens the warehouse list first. The tests that stop the service restart it in a
 * finally block, so a failing step does not leave later tests without it.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.ixrerex.depot.activity.StorageQueryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StoragesTest extends RecordsTestBase {

    /**
     * Adds one warehouse and edits another, checking that the list grows from three rows to four
     * and that the edit reaches the database.
     */
    @Test
    public void listsAddsAndEditsWarehouses() throws Exception {
        login("100100", "admin");
        StorageQueryActivity query = start(StorageQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_storage_list);
        await(() -> rows(list) == 3);
        click(query, R.id.iv_add);
        Activity add = startNext(query);
        // Submitting before any field is filled must be refused with the name prompt.
        click(add, R.id.ll_submit);
        assertEquals("请输入库房名称！", toast());
        type(add, R.id.et_storage_code, "LS");
        type(add, R.id.et_storage_name, "临时仓");
        click(add, R.id.ll_submit);
        back(query, add);
        assertEquals("库房编辑成功！", toast());
        row(list, "临时仓");
        assertEquals(4, rows(list));

        row(list, "门店仓").performLongClick();
        pick("修改");
        Activity edit = startNext(query);
        // Typing waits until the form has been filled with the record, whose code is MD.
        await(() -> text(edit, R.id.et_storage_code).equals("MD"));
        type(edit, R.id.et_remark, "一楼");
        click(edit, R.id.ll_submit);
        back(query, edit);
        // The row reads code, name, remark and the table's row count joined by |. A count of 4,
        // the same as after the add, shows the edit changed row 2 in place instead of adding one.
        assertEquals("MD|门店仓|一楼|4", db("SELECT StorageCode || '|' || StorageName || '|' || Remark || '|' || (SELECT COUNT(*) FROM Storage) FROM Storage WHERE StorageID = 2"));
    }

    /** The service refuses a warehouse that holds stock, and the app shows why. */
    @Test
    public void deletesOnlyAnEmptyWarehouse() throws Exception {
        login("100100", "admin");
        StorageQueryActivity query = start(StorageQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_storage_list);
        delete(list, "门店仓");
        await(() -> "该库房还有库存，不能删除".equals(toast()));
        delete(list, "备用仓");
        await(() -> "库房删除成功！".equals(toast()));
        await(() -> rows(list) == 2);
        // IDs 1 and 2 remain, and 门店仓 is StorageID 2. So the refused delete kept it, while the
        // list went from three rows to two.
        assertEquals("1,2", db("SELECT LISTAGG(StorageID, ',') WITHIN GROUP (ORDER BY StorageID) FROM Storage"));
    }

    /** A list or a delete that gets no answer says so, and the delete's progress closes. */
    @Test
    public void aFailedListOrDeleteShowsAToast() throws Exception {
        login("100100", "admin");
        StorageQueryActivity query = start(StorageQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_storage_list);
        await(() -> rows(list) == 3);
        // With the service stopped, both the delete and a fresh list load get no answer.
        service.stop();
        try {
            delete(list, "备用仓");
            await(() -> "库房删除失败！".equals(toast()));
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            start(StorageQueryActivity.class);
            await(() -> "库房列表获取失败！".equals(toast()));
        } finally {
            service.start();
        }
    }

    /** A load or a save that fails says so; the progress dialog closes whatever the outcome. */
    @Test
    public void failedLoadsAndSavesSaySoAndTheDialogCloses() throws Exception {
        login("100100", "admin");
        StorageQueryActivity query = start(StorageQueryActivity.class);
        RecyclerView list = query.findViewById(R.id.rv_storage_list);
        row(list, "门店仓").performLongClick();
        pick("修改");
        assertEquals("2", offline(query));
        row(list, "门店仓").performLongClick();
        pick("修改");
        Activity edit = startNext(query);
        await(() -> text(edit, R.id.et_storage_code).equals("MD"));
        service.stop();
        try {
            click(edit, R.id.ll_submit);
            await(() -> "库房编辑提交出错，请重试！".equals(toast()));
        } finally {
            service.start();
        }
        // This is checked after the service is back: the dialog has closed and the screen stayed
        // open, so the user can submit again.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());
        // The same submit, now answered, finishes the screen.
        click(edit, R.id.ll_submit);
        await(edit::isFinishing);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** An add form opened before the reply of an edit screen opened first came stays empty. */
    @Test
    public void anAddFormOpenedAfterAnEditStaysEmpty() throws Exception {
        login("100100", "admin");
        StorageQueryActivity query = start(StorageQueryActivity.class);
        row(query.findViewById(R.id.rv_storage_list), "门店仓").performLongClick();
        pick("修改");
        Activity add = reopen(query, () -> click(query, R.id.iv_add));
        // Lets the edit's pending reply arrive; had it filled the add form, the code would read
        // MD.
        settle();
        assertEquals("", text(add, R.id.et_storage_code));
    }

    /** An add screen opened before the reply to an older screen's save came stays open. */
    @Test
    public void anAddScreenOpenedBeforeAnOlderSaveRepliedStaysOpen() throws Exception {
        login("100100", "admin");
        StorageQueryActivity query = start(StorageQueryActivity.class);
        Activity add = saveThenAdd(query, R.id.iv_add, a -> type(a, R.id.et_storage_name, "临时仓"));
        settle();
        // Had the older save's reply finished the newest screen, this add screen would be
        // finishing.
        assertFalse(add.isFinishing());
    }
}
