/*
 * Runs Robolectric tests of the barcode scanner screen. A QR or EAN-13 code is drawn into a camera
 * frame and fed through the shadow camera's preview callback until the scanner finishes with the
 * decoded text under RESULT; destroying the scanner must release the camera. Other tests cancel
 * with the back key or after five idle minutes, and open a camera that throws. Every scanner a
 * test starts is kept, so teardown can destroy any that is still alive.
 */
package com.ixrerex.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ixrerex.depot.pop.CaptureActivity;
import com.ixrerex.depot.pop.ProductAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.juneng.vgool.qrcode.CameraManager;

public class CaptureActivityTest extends DepotTestBase {

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    private final List<ActivityController<CaptureActivity>> scanners = new ArrayList<>();

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void closeScanners() {
        for (ActivityController<CaptureActivity> c : scanners) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Starts the scanner and, as the system does, tells it that its preview surface exists. */
    private ActivityController<CaptureActivity> scanner() {
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
        scanners.add(c);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) c.get().findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric's fake surface holder never creates a surface by itself, so each registered
        // callback is called by hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return c;
    }

    /** A 640x480 NV21 frame of the camera, held in portrait, looking at the code upright. */
    private static byte[] frame(String text, BarcodeFormat format) throws Exception {
        // The code is drawn 480 wide, and 480 tall for QR or 200 tall for a barcode, so it fits
        // the frame's 480-pixel short side.
        BitMatrix m = new MultiFormatWriter().encode(text, format, 480, format == BarcodeFormat.QR_CODE ? 480 : 200);
        // An NV21 frame holds a full-size Y plane plus half as many chroma bytes: 640*480*3/2 =
        // 460800 bytes. Filling every byte with 255 makes the frame white.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Turns the code a quarter: frame row y reads code column 479 - y, and frame
                // column x reads code row x minus a centring offset. For a 200-tall barcode the
                // offset is (640-200)/2 = 220, so columns 220 to 419 carry the code.
                int px = 479 - y, py = x - (640 - m.getHeight()) / 2;
                if (py >= 0 && py < m.getHeight() && m.get(px, py)) {
                    // Only the Y plane is written, so dark modules get luma 0.
                    nv21[y * 640 + x] = 0;
                }
            }
        }
        return nv21;
    }

    private void scan(String text, BarcodeFormat format) throws Exception {
        ActivityController<CaptureActivity> c = scanner();
        // The camera is read from CameraManager's private field so the test can drive its preview
        // callback directly.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(CameraManager.get(), "camera"));
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]); // a dark frame: no code, ask again
        byte[] code = frame(text, format);
        // The code frame is sent again on every poll, so the wait ends as soon as the scanner
        // takes a frame and finishes.
        await(() -> {
            camera.invokePreviewCallback(code);
            return c.get().isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals(text, shadowOf(c.get()).getResultIntent().getStringExtra("RESULT"));
        c.pause().stop().destroy();
        // Destroying the scanner must release the camera, so the next scan can open it again.
        assertTrue(camera.isReleased());
    }

    @Test
    public void qrCodeAndBarcodeInThePreviewGoBackUnderResult() throws Exception {
        scan("http://127.0.0.1/p?id=42", BarcodeFormat.QR_CODE);
        // The first successful scan must also have played a tone.
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
        scan("6901234567892", BarcodeFormat.EAN_13);
    }

    @Test
    public void backOrFiveIdleMinutesCancel() {
        ProductAddActivity caller = start(ProductAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductAddActivity.class).putExtra("BarCode", ""));
        click(caller, R.id.iv_scan);
        Intent scan = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity a = scanner().get();
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // The scanner's cancel result is passed to the product screen, which must show the cancel
        // tip.
        shadowOf(caller).receiveResult(scan, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(caller.getString(R.string.tip_cancel_scan), ShadowToast.getTextOfLatestToast());
        CaptureActivity idle = scanner().get();
        // Four idle minutes leave the scanner open and one more closes it, which fixes the timeout
        // between four and five minutes, with a cancel result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(idle.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(idle.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(idle).getResultCode());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatWillNotOpenShowsTheTip() {
        CaptureActivity a = scanner().get();
        assertEquals(a.getString(R.string.tip_camera_init_fail), ShadowToast.getTextOfLatestToast());
        // When the camera fails to open, the scanner has no decode handler.
        assertNull(a.getHandler());
    }
}
