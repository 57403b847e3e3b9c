/*
 * Builds avatar bitmaps: a bordered square, a circular crop of the centre, and a decode from
 * bytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Every method returns a new bitmap, so the caller may recycle the source.
 */
public class BitmapUtils {

    /**
     * The source scaled into a size x size square inside a border of borderWidth in the given
     * color.
     */
    public static Bitmap addBorder(Bitmap src, int size, int borderWidth, int color) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The source is stretched to fill the inner square, ignoring its aspect ratio. With size
        // 100 and border 4, it covers 4 to 96 on both axes.
        canvas.drawBitmap(src, null, new Rect(borderWidth, borderWidth, size - borderWidth, size - borderWidth), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(color);
        float half = borderWidth / 2f;
        // A stroke is centred on its path, so insetting by half the width keeps it inside the
        // bitmap. The rect at 2 to 98 with width 4 paints 0 to 4 and 96 to 100.
        canvas.drawRect(new RectF(half, half, size - half, size - half), paint);
        return result;
    }

    /**
     * The centre square of the source cut to a circle.
     */
    public static Bitmap getRoundedBitmap(Bitmap src) {
        // The shorter side sets the circle's diameter.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centre lines up with the result's. A 200 x 100 source gives
        // size 100 and a shift of -50, 0, so columns 50 to 150 are used.
        matrix.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Pixels outside the circle stay transparent because a new ARGB_8888 bitmap starts
        // cleared.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    /**
     * The avatar shown in the profile list, rounded like the one on the Mine tab.
     */
    public static Bitmap process(Bitmap src) {
        return getRoundedBitmap(src);
    }

    /**
     * Decodes image bytes, or null if they are no image.
     */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        // Null and empty input return null before the decoder is called.
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
