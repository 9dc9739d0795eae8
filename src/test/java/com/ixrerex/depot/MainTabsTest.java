/*
 * Drives the main screen's stock and profile tabs against the test service. The stock tests cover
 * paging, the warehouse filter, search, a failed page that is retried and a search that is
 * overtaken by a newer one. The profile tests cover the version label, the help, privacy and about
 * entries and both share actions. Each test logs in, taps views by id and then waits with await
 * for the row count or started activity it expects. The last test puts a loopback HTTP server in
 * front of the share images, so it can see which thread fetches them and what happens when the
 * screen is destroyed during a fetch.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrerex.depot.activity.HelpActivity;
import com.ixrerex.depot.pop.PrivacyActivity;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MainTabsTest extends DepotTestBase {

    @Test
    public void stockTabPagesFiltersByWarehouseAndSearches() {
        MainActivity main = login("100100", "admin");
        click(main, R.id.rb_search);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_onhand_col);
        // The first page holds 15 rows. Scrolling to the end loads the last 5, for 20 in all. A
        // further scroll finds nothing more, so the footer switches to TheEnd.
        await(() -> rows(list) == 15);
        scrollToEnd(list);
        await(() -> rows(list) == 20);
        scrollToEnd(list);
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(list));

        main.findViewById(R.id.et_storage).performClick();
        await(() -> true);
        main.findViewById(R.id.et_storage).performClick();
        pick("门店仓");
        // Only 5 rows belong to 门店仓, and the field then shows that name with a ▼ after it. Picking
        // 所有仓库 restarts from the first page of 15, not the 20 that were loaded before.
        await(() -> rows(list) == 5);
        assertEquals("门店仓▼", text(main, R.id.et_storage));
        main.findViewById(R.id.et_storage).performClick();
        pick("所有仓库");
        await(() -> rows(list) == 15);

        type(main, R.id.edt_search, "洗");
        click(main, R.id.iv_search);
        // The key 洗 matches 3 rows across all warehouses.
        await(() -> rows(list) == 3);
    }

    @Test
    public void stockTabRetriesAFailedPageAndShowsOnlyTheLatestSearch() throws Exception {
        MainActivity main = login("100100", "admin");
        click(main, R.id.rb_search);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_onhand_col);
        await(() -> rows(list) == 15);
        // failNextPage leaves the footer at NetWorkError with the service back up. Scrolling to
        // the top and back to the end makes the load run again, and this time it brings the last 5
        // rows.
        Paging.failNextPage(list);
        list.scrollToPosition(0);
        await(() -> true);
        scrollToEnd(list);
        await(() -> rows(list) == 20);

        // a second search sent before the first one's reply: only its rows are shown
        main.findViewById(R.id.iv_search).performClick();
        type(main, R.id.edt_search, "洗");
        click(main, R.id.iv_search);
        await(() -> rows(list) == 3);
        // The half-second wait and the settle give any late reply of the first search time to
        // arrive. A count still at 3 shows that reply was dropped rather than appended.
        Thread.sleep(500);
        await(() -> true);
        assertEquals(3, rows(list));
    }

    @Test
    public void meTabShowsTheAppAndOpensItsPages() throws Exception {
        // With AppShowHelp at '0' the help row is GONE. performClick still runs a hidden view's
        // listener, so the row still opens HelpActivity.
        service.db().createStatement().execute("UPDATE SysParam SET ParamValue = '0' WHERE ParamName = 'AppShowHelp'");
        MainActivity main = login("100100", "admin");
        click(main, R.id.rb_my);
        assertTrue(text(main, R.id.tv_soft_version).endsWith("    v3.0.2"));
        assertEquals(View.GONE, main.findViewById(R.id.rl_help_app).getVisibility());
        main.findViewById(R.id.rl_help_app).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main, R.id.rl_Privacy);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main, R.id.rl_about_app);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(about).getMessage().toString().contains("v3.0.2"));

        click(main, R.id.rl_share_to_friends);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing to friends goes through a system chooser, whose EXTRA_INTENT carries the
        // plain-text share.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());

        click(main, R.id.rl_share_to_wx);
        // The send intent only starts after the images are fetched, so the test waits for it
        // instead of reading it at once.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent wx = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, wx.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", wx.getComponent().getClassName());
        ArrayList<Uri> images = wx.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both images must already be written to non-empty local files when the send intent goes
        // out.
        assertEquals(2, images.size());
        for (Uri image : images) {
            assertTrue(new File(image.getPath()).length() > 0);
        }

        // With checkActivities on, Robolectric resolves started intents against installed
        // packages. The target share activity is not installed, so the screen shows its
        // not-installed toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.rl_share_to_wx);
        await(() -> "未安装微信，无法分享".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareFetchesOffTheMainThreadSkipsAMissingImageAndStopsWhenTheScreenCloses() throws Exception {
        // the images pass through this server, which sees whether the main thread waits for them
        Thread mainThread = Looper.getMainLooper().getThread();
        AtomicBoolean onMain = new AtomicBoolean();
        AtomicBoolean hold = new AtomicBoolean();
        AtomicInteger served = new AtomicInteger();
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            // compareAndSet from false makes onMain sticky. It turns true if, at any request, the
            // main thread's stack is inside getHttpBitmap, which means the main thread is blocked
            // on the download.
            onMain.compareAndSet(false, Arrays.toString(mainThread.getStackTrace()).contains("getHttpBitmap"));
            // When hold is set, a request counts held down and then waits up to 5 seconds for
            // release. This lets the test stop a fetch halfway.
            if (hold.get()) {
                held.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // Each request gets a 302 redirect to the same path under the test service's images
            // folder. The -1 length means no body, and served counts the finished answers.
            exchange.getResponseHeaders().add("Location", service.host() + "images" + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            served.incrementAndGet();
        });
        images.start();
        try {
            // The Recommend rows for products 1 and 3 are pointed at this server, the second at
            // missing.png. Only 1 image is shared afterwards, so the missing one is skipped.
            PreparedStatement st = service.db().prepareStatement("UPDATE Recommend SET OriImage = ? WHERE ProductID = ?");
            String at = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
            st.setString(1, at + "recommend1.png");
            st.setInt(2, 1);
            st.execute();
            st.setString(1, at + "missing.png");
            st.setInt(2, 3);
            st.execute();
            login("100100", "admin");
            // login is used for its session only. A separate ActivityController builds the screen,
            // so the test can later drive it through pause, stop and destroy.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = screen.get();
            click(main, R.id.rb_my);
            click(main, R.id.rl_share_to_wx);
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            ArrayList<Uri> shared = shadowOf(main).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(1, shared.size());
            // onMain still false shows the main thread never waited on a download.
            assertFalse(onMain.get());

            // The second share's first request is held. Once held reaches 0, the screen is
            // destroyed while that fetch is still open.
            hold.set(true);
            click(main, R.id.rl_share_to_wx);
            await(() -> held.getCount() == 0);
            screen.pause().stop().destroy();
            release.countDown();
            // served reaches 4 once both shares' two requests have been answered. The wait and
            // settle that follow give the destroyed screen time to start a share, and nothing
            // started shows it stopped.
            await(() -> served.get() == 4);
            Thread.sleep(500);
            await(() -> true);
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            // Stopping with delay 0 frees the port at once, even when an assertion above failed.
            images.stop(0);
        }
    }
}
