/*
 * Runs Robolectric tests of the contact and batch approval screens. Each test opens a detail
 * screen by ID and operation type, decides through a confirmation dialog with an opinion, and
 * checks the returned ExamStatus, the toast and the stored row. Other tests stop the service to
 * see failures reported while the screen stays open, hold the service's lock so a finished
 * screen's replies come late, and check that the adapters redraw items added again with changed
 * fields.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrerex.depot.adapter.FlowMainAdapter;
import com.ixrerex.depot.adapter.FlowMainDetailAdapter;
import com.ixrerex.depot.model.FlowMainContent;
import com.ixrerex.depot.model.FlowMainDetailContent;
import com.ixrerex.depot.pop.ContactManInterfaceDetailActivity;
import com.ixrerex.depot.pop.FlowMainDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ApprovalsTest extends RecordsTestBase {

    private static Activity open(Class<? extends Activity> type, String idKey, int id, int operType) {
        // The ID extra's name depends on the screen (InterfaceID or FlowMainID); OperType picks
        // the title suffix, so 2 shows 修改 and 4 shows 导入.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(idKey, id).putExtra("OperType", operType));
    }

    /** Taps the button, and answers the confirmation with the opinion; returns the confirmation's title. */
    private static String exam(Activity a, int button, String idea) {
        click(a, button);
        // The confirmation is taken as the latest dialog Robolectric has recorded, so it must be
        // read right after the click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        String title = ((TextView) confirm.findViewById(R.id.tv_dialog_title)).getText().toString();
        ((EditText) confirm.findViewById(R.id.et_exam_idea)).setText(idea);
        confirm.findViewById(R.id.btn_ok).performClick();
        return title;
    }

    /** Passing records the status and opinion once; a second decision on it is refused. */
    @Test
    public void passesAContactApplication() throws Exception {
        login("100100", "admin");
        Activity a = open(ContactManInterfaceDetailActivity.class, "InterfaceID", 2, 2);
        assertEquals("申请详情(修改)", text(a, R.id.tv_contact_interface_title));
        row(a.findViewById(R.id.rv_contact_info), "13700000011");
        assertEquals("审批通过确认", exam(a, R.id.btn_exam_pass, "同意"));
        assertEquals("S", result(a).getStringExtra("ExamStatus"));
        assertEquals("审核成功！", toast());
        // Passing stores status 3, the opinion and examining user 1.
        assertEquals("3|同意|1", db("SELECT Status || '|' || ExamIdea || '|' || ExamUserID FROM ContactManInterface WHERE InterfaceID = 2"));

        // Deciding the same application a second time must fail: the error toast shows, the screen
        // stays open, and the stored status and opinion keep their first values.
        Activity again = open(ContactManInterfaceDetailActivity.class, "InterfaceID", 2, 2);
        exam(again, R.id.btn_exam_return, "再议");
        await(() -> "审核出错，请重试！".equals(toast()));
        assertFalse(again.isFinishing());
        assertEquals("3|同意", db("SELECT Status || '|' || ExamIdea FROM ContactManInterface WHERE InterfaceID = 2"));
    }

    @Test
    public void returnsABatchApplication() throws Exception {
        login("100100", "admin");
        Activity a = open(FlowMainDetailActivity.class, "FlowMainID", 1, 4);
        assertEquals("申请详情(导入)", text(a, R.id.tv_contact_interface_title));
        RecyclerView contacts = a.findViewById(R.id.rv_contact_info);
        row(contacts, "王二");
        assertEquals(2, rows(contacts));
        assertEquals("审批退回确认", exam(a, R.id.btn_exam_return, "资料不全"));
        assertEquals("S", result(a).getStringExtra("ExamStatus"));
        assertEquals("审核成功！", toast());
        // Returning a batch application stores status 1, while passing a contact application
        // stores 3.
        assertEquals("1|资料不全", db("SELECT Status || '|' || ExamIdea FROM FlowMain WHERE FlowMainID = 1"));
    }

    /** An application or a contact added again with changed fields is redrawn. */
    @Test
    public void anApplicationAddedAgainWithChangedFieldsIsRedrawn() {
        FlowMainAdapter main = new FlowMainAdapter(RuntimeEnvironment.getApplication());
        FlowMainDetailAdapter detail = new FlowMainDetailAdapter(RuntimeEnvironment.getApplication());
        // Each pair shares an ID and differs in one field, the date for the application or the
        // phone for the contact; both adapters must redraw on the second add.
        assertEquals(List.of(true, true), List.of(redraws(main, main::addItems, FlowMainContent.createDummyItem(1, 1, "李明", "admin", "2026-12-17"),
                        FlowMainContent.createDummyItem(1, 1, "李明", "admin", "2026-12-18")),
                redraws(detail, detail::addItems, FlowMainDetailContent.createDummyItem(1, "1", "李明", "", "", "13900000001", "", "", "", ""),
                        FlowMainDetailContent.createDummyItem(1, "1", "李明", "", "", "13900000002", "", "", "", ""))));
    }

    /** A detail or a decision that cannot reach the service says so, and the screen stays open. */
    @Test
    public void failedLoadsAndDecisionsSaySo() throws Exception {
        login("100100", "admin");
        // With the service stopped, the detail load and the decision both fail; the finally block
        // restarts the service so later tests can reach it.
        service.stop();
        try {
            Activity a = open(ContactManInterfaceDetailActivity.class, "InterfaceID", 2, 2);
            await(() -> "申请详情加载出错！".equals(toast()));
            exam(a, R.id.btn_exam_pass, "同意");
            await(() -> "审核出错，请重试！".equals(toast()));
            assertFalse(a.isFinishing());
            // Clearing the toasts stops the first screen's messages from satisfying the second
            // screen's waits.
            ShadowToast.reset();
            Activity f = open(FlowMainDetailActivity.class, "FlowMainID", 1, 4);
            await(() -> "申请详情加载出错！".equals(toast()));
            exam(f, R.id.btn_exam_return, "资料不全");
            await(() -> "审核出错，请重试！".equals(toast()));
            assertFalse(f.isFinishing());
        } finally {
            service.start();
        }
    }

    /** A screen opened before the replies to one opened first came takes neither its fields nor its decision. */
    @Test
    public void aScreenOpenedAfterAnotherTakesNeitherItsFieldsNorItsDecision() throws Exception {
        login("100100", "admin");
        // The first screen opens, decides and finishes while the test holds the service's lock, so
        // its replies can come only after the screen is gone. The sleep lets them arrive while the
        // second screen is loading.
        synchronized (service) {
            Activity first = open(ContactManInterfaceDetailActivity.class, "InterfaceID", 2, 2);
            exam(first, R.id.btn_exam_pass, "同意");
            first.finish();
        }
        Thread.sleep(300);
        Activity second = open(ContactManInterfaceDetailActivity.class, "InterfaceID", 1, 1);
        RecyclerView fields = second.findViewById(R.id.rv_contact_info);
        row(fields, "13700000003");
        settle();
        // Application 1's screen must not show application 2's phone row, and the late decision
        // must not close it.
        assertFalse(values(fields).contains("13700000011|"));
        assertFalse(second.isFinishing());

        // Runs the same check on the batch screen, where the stale and the new screen show the
        // same application.
        synchronized (service) {
            Activity batch = open(FlowMainDetailActivity.class, "FlowMainID", 1, 4);
            exam(batch, R.id.btn_exam_return, "资料不全");
            batch.finish();
        }
        Thread.sleep(300);
        Activity again = open(FlowMainDetailActivity.class, "FlowMainID", 1, 4);
        row(again.findViewById(R.id.rv_contact_info), "王二");
        settle();
        assertFalse(again.isFinishing());
    }
}
