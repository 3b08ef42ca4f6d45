package com.ixriro.couple.love.locket.photo.frames.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Cuts pictures to the round shape the photo slots show.
 */
public class GraphicsUtil {

    /**
     * Returns a new bitmap of the picture inside the largest circle that keeps a clear margin of
     * the given pixels from its shorter side; outside the circle it is transparent.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = Math.max(Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f - pixels, 0);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, radius, paint);
        // Keeps the picture's pixels only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
