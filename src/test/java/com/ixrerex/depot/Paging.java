package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;

/** What the query screens do with a failed page, the key of their pages and a replaced search. */
abstract class Paging extends DepotTestBase {

    /**
     * From the first page of the list: a page that fails shows the network error footer and a tap
     * on it loads the page; later pages keep the searched key, not the text edited since; a search
     * made while a page is on its way shows its own rows only.
     */
    static void failsKeepsItsKeyAndDropsAReplacedPage(Activity a, RecyclerView list, int page, int all, String key, int found)
            throws Exception {
        await(() -> rows(list) == page);
        failNextPage(list);
        ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getFooterView().performClick();
        await(() -> rows(list) == all);

        click(a, R.id.iv_search);
        await(() -> rows(list) == page);
        type(a, R.id.edt_search, key);
        scrollToEnd(list);
        await(() -> rows(list) == all);

        type(a, R.id.edt_search, "");
        click(a, R.id.iv_search);
        await(() -> rows(list) == page);
        synchronized (service) {
            scrollToEnd(list);
            type(a, R.id.edt_search, key);
            click(a, R.id.iv_search);
        }
        showsOnly(list, found);
    }

    /** Scrolls to the end while the service is down: the next page fails and the footer shows the network error. */
    static void failNextPage(RecyclerView list) throws Exception {
        service.stop();
        try {
            scrollToEnd(list);
            await(() -> RecyclerViewStateUtils.getFooterViewState(list) == LoadingFooter.State.NetWorkError);
        } finally {
            service.start();
        }
    }

    /** Searches twice before the service answers: only the second search's rows show. */
    static void dropsAReplacedSearch(Activity a, RecyclerView list, String key, int found) throws Exception {
        synchronized (service) {
            click(a, R.id.iv_search);
            type(a, R.id.edt_search, key);
            click(a, R.id.iv_search);
        }
        showsOnly(list, found);
    }

    private static void showsOnly(RecyclerView list, int found) throws InterruptedException {
        await(() -> rows(list) == found);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(found, rows(list));
    }
}
