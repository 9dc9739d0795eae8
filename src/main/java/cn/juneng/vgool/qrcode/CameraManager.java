package cn.juneng.vgool.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫描用的相机：打开、预览、按请求交出一帧预览数据、关闭
 */
public final class CameraManager implements Camera.PreviewCallback {
    private static CameraManager cameraManager;
    private Camera camera;
    private Camera.Size previewSize;
    private Handler previewHandler;
    private int previewMessage;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            previewSize = camera.getParameters().getPreviewSize();
            // 扫描界面固定竖屏，相机画面横向，转 90 度显示
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewHandler = null;
        }
    }

    /**
     * 下一帧预览数据以 message.obj 交给 handler，arg1、arg2 为宽、高
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = previewHandler;
        if (handler != null) {
            previewHandler = null;
            handler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data).sendToTarget();
        }
    }
}
