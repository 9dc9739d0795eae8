package com.ixrerex.depot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.adapter.ContactManAdapter;


import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;

/** Helpers of the record screens' tests: list rows, pickers, results handed back, the DB. */
abstract class RecordsTestBase extends DepotTestBase {

    /** The list's row that shows this text, once it is there. */
    static View row(RecyclerView list, String text) {
        await(() -> find(list, text) != null);
        View v = find(list, text);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Long-presses the row, picks 删除 and confirms. */
    static void delete(RecyclerView list, String name) {
        row(list, name).performLongClick();
        pick("删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    /** Waits for the screen that `from` started to close, and hands its result back to `from`. */
    static void back(Activity from, Activity next) {
        await(next::isFinishing);
        shadowOf(from).receiveResult(next.getIntent(), shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        await(() -> true);
    }

    /** The values that a detail screen's field list holds, shown or not, each followed by "|". */
    static String values(RecyclerView fields) {
        ContactManAdapter adapter = (ContactManAdapter) ((HeaderAndFooterRecyclerViewAdapter) fields.getAdapter()).getInnerAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            s.append(adapter.getItem(i).FieldValue).append('|');
        }
        return s.toString();
    }

    /**
     * Opens the add screen that the button opens, fills it and saves it while the service holds
     * the save, and closes it; opens another add screen once that reply waits on the main looper.
     */
    static Activity saveThenAdd(Activity query, int add, Consumer<Activity> fill) throws InterruptedException {
        click(query, add);
        Activity first = startNext(query);
        fill.accept(first);
        synchronized (service) {
            click(first, R.id.ll_submit);
            first.finish();
            click(query, add);
        }
        Thread.sleep(300);
        return startNext(query);
    }

    static Intent result(Activity a) {
        await(a::isFinishing);
        return shadowOf(a).getResultIntent();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String db(String sql) throws SQLException {
        try (ResultSet rs = service.db().createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
