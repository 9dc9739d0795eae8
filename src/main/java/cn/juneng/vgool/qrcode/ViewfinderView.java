package cn.juneng.vgool.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 预览画面上的取景框：框外半透明遮罩、框中一条红线；识别成功后盖上识别到的那一帧
 */
public final class ViewfinderView extends View {
    private final Paint paint = new Paint();
    private Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 3 / 4;
        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, null, new Rect(0, 0, w, h), paint);
            return;
        }
        Rect frame = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, w, frame.top, paint);
        canvas.drawRect(0, frame.bottom, w, h, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
        paint.setColor(0xFFFF0000);
        canvas.drawRect(frame.left, frame.centerY() - 1, frame.right, frame.centerY() + 1, paint);
    }
}
