package com.ixrerex.depot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import depotservice.DepotService;

/**
 * Starts the depot service stand-in once on the port of R.string.webservice_domain, from a copy
 * of stubs/service/www, and makes its database anew before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DepotTestBase {
    protected static DepotService service;
    protected static File www;
    /** What a background thread of the app threw: on a device, that ends the app. */
    private static volatile Throwable crash;

    @Before
    public void startService() throws Exception {
        if (service == null) {
            www = Files.createTempDirectory("depot-www").toFile();
            Path from = new File("stubs/service/www").toPath();
            try (var paths = Files.walk(from)) {
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Path to = www.toPath().resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            String domain = RuntimeEnvironment.getApplication().getString(R.string.webservice_domain);
            service = new DepotService(Integer.parseInt(domain.replaceAll(".*:(\\d+)/?$", "$1")), www).start();
        }
        service.reset();
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void noThreadCrashed() throws InterruptedException {
        Thread.sleep(300);
        if (crash != null) {
            throw new AssertionError("a background thread crashed", crash);
        }
    }

    /** Runs the main looper until the condition holds; background threads work meanwhile. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the screen that the given one started last and closes it, and lets `openAnother` start
     * another one while the service holds the first screen's request; opens the second screen
     * once that reply waits on the main looper, so it is handled after the second screen is up.
     */
    protected static Activity reopen(Activity from, Runnable openAnother) throws InterruptedException {
        synchronized (service) {
            startNext(from).finish();
            openAnother.run();
        }
        Thread.sleep(300);
        return startNext(from);
    }

    /** Lets the replies still on their way reach the screens. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(300);
        await(() -> true);
    }

    /** Opens the screen that the given one started last while the service is down; returns the toast it shows. */
    protected static String offline(Activity from) {
        service.stop();
        try {
            ShadowToast.reset();
            startNext(from);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            return ShadowToast.getTextOfLatestToast();
        } finally {
            try {
                service.start();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Types a barcode into the screen's barcode field and sends it, as a scanner gun does. */
    protected static void barcode(Activity activity, String code) {
        type(activity, R.id.et_barcode, code);
        ((EditText) activity.findViewById(R.id.et_barcode)).onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Taps the screen's scan button; the scanner that it opens answers this code. */
    protected static void scan(Activity activity, String code) {
        click(activity, R.id.btn_scan);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
    }

    /** Taps the row with this text in the dialog shown last (an ActionSheetDialog's choice, say). */
    protected static void pick(String text) {
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        row.performClick();
        await(() -> true);
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of a paged list, without its footer. */
    protected static int rows(RecyclerView list) {
        return ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    /** Taps a picker field once the service's choices have wired it, and picks one. */
    protected static void choose(Activity activity, int field, String choice) {
        await(() -> activity.findViewById(field).hasOnClickListeners());
        activity.findViewById(field).performClick();
        pick(choice);
    }

    /** Scrolls the list to its last row as a fling would, and lets the scroll come to rest. */
    protected static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 100 && (i < 3 || list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Whether adding `after` where `before` stands (the same row, with new figures) redraws the row. */
    protected static <T> boolean redraws(RecyclerView.Adapter<?> adapter, Consumer<ArrayList<T>> add, T before, T after) {
        boolean[] changed = {false};
        add.accept(new ArrayList<>(List.of(before)));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changed[0] = true;
            }
        });
        add.accept(new ArrayList<>(List.of(after)));
        return changed[0];
    }

    /** Logs in through the login screen and returns the main screen that it opens. */
    protected static MainActivity login(String memberId, String loginName) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_memberid, memberId);
        type(login, R.id.et_login_username, loginName);
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.login_btn);
        await(login::isFinishing);
        return (MainActivity) startNext(login);
    }
}
