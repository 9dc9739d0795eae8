/*
 * Tests the login screen against the depot service: a good login and what it leaves in the
 * application and the preferences, the refusal of empty fields, wrong passwords and unknown
 * members, network failures, the tip page, and the update check against the served
 * Update/Server.xml. fill starts a fresh login screen, types the three fields and taps login
 * without waiting, so each test chooses what to await. The update tests rewrite Server.xml in the
 * shared www copy and restore it in finally, because that copy is made once and served to every
 * later test.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixrerex.depot.pop.LoginTipActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LoginActivityTest extends DepotTestBase {

    private LoginActivity fill(String memberId, String loginName, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_memberid, memberId);
        type(login, R.id.et_login_username, loginName);
        type(login, R.id.et_login_password, password);
        // click idles the main looper once; the service replies arrive later and the caller awaits
        // them.
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void loginOpensMainAppliesParametersAndRemembersTheSession() throws Exception {
        // Raising QuantityDigits to 3 in the database shows that login reads the system parameters
        // into the application.
        service.db().createStatement().execute("UPDATE SysParam SET ParamValue = '3' WHERE ParamName = 'QuantityDigits'");
        MainActivity main = login("100100", "admin");
        assertTrue(main != null);
        BaseApplication app = BaseApplication.getInstance();
        assertEquals(1, app.UserID);
        assertEquals("管理员", app.UserName);
        assertEquals(3, app.QuantityDigits);
        // The server address is the host that the member lookup returned plus the service path.
        assertEquals(service.host() + "WebServer/DepotAppService.asmx?WSDL", app.getAppServerAddress());
        SharedPreferences sp = app.getSharedPreferences("userInfo", 0);
        assertEquals("100100", sp.getString("memberid", ""));

        // A new login screen comes up with all three fields filled from the remembered session.
        LoginActivity again = start(LoginActivity.class);
        assertEquals("100100", text(again, R.id.et_login_memberid));
        assertEquals("admin", text(again, R.id.et_login_username));
        assertEquals("123456", text(again, R.id.et_login_password));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        LoginActivity login = fill("100100", "admin", "bad");
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No next activity means the main screen is never started on a refused login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnythingIsSent() {
        fill("", "admin", "123456");
        assertEquals("请输入会员ID", ShadowToast.getTextOfLatestToast());
        fill("100100", "", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // A single space counts as an empty password.
        fill("100100", "admin", " ");
        assertEquals("请输入用户密码", ShadowToast.getTextOfLatestToast());
        // No dialog at all means no progress was shown, so none of the refusals sent a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownMemberClosesTheProgressAndStays() {
        LoginActivity login = fill("999999", "admin", "123456");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog must close when the member is unknown, and the screen stays open.
        await(() -> !progress.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void networkErrorsEndInTheLoginErrorToast() throws Exception {
        service.stop();
        try {
            LoginActivity login = fill("100100", "admin", "123456");
            await(login::isFinishing);
            assertEquals("登录出错！", ShadowToast.getTextOfLatestToast());
        } finally {
            service.start();
        }
        // the member lookup answers, but the member's host does not
        service.db().createStatement().execute("UPDATE Member SET Host = 'http://127.0.0.1:1/'");
        // Cleared so that the toast from the first half cannot satisfy the assertion below.
        ShadowToast.reset();
        LoginActivity login = fill("100100", "admin", "123456");
        await(login::isFinishing);
        assertEquals("登录出错！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipIconOpensTheTipPageAndItsBackIconClosesIt() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_login_tip);
        LoginTipActivity tip = (LoginTipActivity) startNext(login);
        click(tip, R.id.iv_login_tip_back);
        assertTrue(tip.isFinishing());
    }

    @Test
    public void sameVersionAsksNothing() throws Exception {
        start(LoginActivity.class);
        // The sleep gives the update check time to reply before the looper runs; with the same
        // version, no dialog and no toast follow.
        Thread.sleep(500);
        await(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionOffersTheUpdateAndChecksTheDownload() throws Exception {
        File xml = new File(www, "Update/Server.xml");
        String same = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        // Raising the served version to 3.1.0 makes the check offer an update, and the new text is
        // what the dialog must show.
        Files.write(xml.toPath(), same.replace("3.0.2", "3.1.0").replace("当前为最新版本", "修正了出库打印")
                .getBytes(StandardCharsets.UTF_8));
        try {
            start(LoginActivity.class);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修正了出库打印", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            // Both are expected: the download toast, and a saved update.apk as long as the served
            // depot.apk.
            await(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
            File saved = new File(BaseApplication.getContext().getExternalFilesDir("Download"), "update.apk");
            assertEquals(new File(www, "Update/depot.apk").length(), saved.length());
        } finally {
            Files.write(xml.toPath(), same.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aFailedDownloadClosesItsProgress() throws Exception {
        File xml = new File(www, "Update/Server.xml");
        String same = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        // Pointing the download at missing.apk makes it fail; the progress dialog is still the
        // latest dialog but must no longer be showing.
        Files.write(xml.toPath(), same.replace("3.0.2", "3.1.0").replace("depot.apk", "missing.apk").getBytes(StandardCharsets.UTF_8));
        try {
            start(LoginActivity.class);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            await(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Files.write(xml.toPath(), same.getBytes(StandardCharsets.UTF_8));
        }
    }
}
