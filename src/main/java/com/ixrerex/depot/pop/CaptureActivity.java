/*
 * Runs a camera barcode scanner and hands the decoded text back to the screen that started it.
 * onCreate prepares CameraManager. The camera opens in initCamera once the activity has resumed
 * and its preview surface exists, whichever of onResume and surfaceCreated comes second.
 * CaptureActivityHandler delivers each decode to handleDecode, which puts the text in the "RESULT"
 * extra with RESULT_OK and finishes. onPause stops the decode handler and closes the camera, so
 * every resume builds both again.
 */
package com.ixrerex.depot.pop;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.juneng.vgool.qrcode.CameraManager;
import cn.juneng.vgool.qrcode.CaptureActivityHandler;
import cn.juneng.vgool.qrcode.InactivityTimer;
import cn.juneng.vgool.qrcode.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.R;
import com.ixrerex.depot.view.FontManager;

import java.io.IOException;
import java.util.Vector;

/**
 * 定制扫描界面
 */

public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * The decode handler. initCamera creates it only while it is null, and onPause quits it and
     * clears it so the next resume builds a new one.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to choose between opening
     * the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Assigned only null, both at start and in onResume, so CaptureActivityHandler always receives
     * null formats and a null character set.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * onActivity is called on each decode and shutdown in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    private String scanStr;
    private ViewGroup root;
    private Button btnContinue, btnDefault;
    private TextView dialogMessage;
    private String TAG = "CaptureActivity";

    float thickRatio;

    /**
     * Static, set in onCreate. handleDecode uses it to play the beep and vibrate.
     */
    public static BaseApplication myApp;

    private final int CAPTURE_SUCCESS = 223;
    private final int CAPTURE_MAXMATCH = 224;
    private final int CAPTURE_MINMATCH = 225;
    private final int NET_ERROR = 226;
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;


    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                REQUEST_PERMISSION_CAMERA_CODE);
    }
    /**
     * The grant or refusal is only logged. Nothing here retries opening the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean permissionOK = false;
        // 摄像头（相机） 的权限申请以及回调处理
        switch(requestCode) {
            case REQUEST_PERMISSION_CAMERA_CODE:
                permissionOK = (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                Log.i("CHOLMA", "onRequestPermissionsResult granted=" + permissionOK);
                break;
            default:
                break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.scan);

        root = (ViewGroup) getWindow().getDecorView();
        FontManager.set2Gotham(root, this);
        myApp = (BaseApplication) this.getApplication();

        // CameraManager.init must run before the CameraManager.get() calls in initCamera and
        // onPause.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * Null from onPause until initCamera runs again.
     */
    public Handler getHandler() {
        return handler;
    }

    // Handler处理
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 300) {
                Log.d(TAG, "restartActivity");
                restartActivity();
            } else if (msg.what == CAPTURE_MAXMATCH
                    || msg.what == CAPTURE_MINMATCH) {
                settepMatch(msg.what);
            } else if (msg.what == NET_ERROR){
                restartActivity();
            }
        }
    };

    public void getScanBack() {

        // onPostExecute runs only after doInBackground has returned.
        AsyncTask<Void, Void, Boolean> at = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                String str = scanStr;
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // onPostExecute runs on the main thread, so CAPTURE_SUCCESS reaches mHandler on that
                // thread.
                Message message = mHandler.obtainMessage();
                message.what = CAPTURE_SUCCESS;
                mHandler.sendMessage(message);

            }
        };
        at.execute();

    }

    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        // The decoded frame is drawn over the viewfinder before the result is checked.
        viewfinderView.drawResultBitmap(barcode);
        myApp.getMediaService().playBeepSoundAndVibrate();
        scanStr = result.getText().toString();

        if (scanStr == null) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.tip_scan_fail_rescan), Toast.LENGTH_SHORT)
                    .show();
            // 226 has the same value as NET_ERROR, but it goes to the decode handler, not to
            // mHandler.
            handler.sendEmptyMessage(226);

        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("RESULT", result.getText() );
            resultIntent.putExtras(bundle);
            // The caller gets RESULT_OK with the text under "RESULT". Leaving with the back key
            // sets no result, so the caller gets the platform default, RESULT_CANCELED.
            setResult(RESULT_OK, resultIntent);
            this.finish();
        }
    }

    /**
     * Starts a new instance before finishing this one, so the camera and the decode handler are
     * set up again from scratch.
     */
    private void restartActivity() {
        Intent intent = new Intent(CaptureActivity.this, CaptureActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The decode handler is stopped before closeDriver releases the camera.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera can reopen now. Otherwise surfaceCreated
        // will open it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers are needed for camera preview on older platform versions and are
            // ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    public void settepMatch(int matchCount) {

    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // The permission request is asynchronous, so openDriver is attempted at once, whatever the
        // user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }
        try {
            CameraManager.get().openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats,
                        characterSet);
            }
        } catch (IOException | RuntimeException ioe) {
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.tip_camera_init_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps initCamera from running twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
        // camera on a dead surface.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

}
