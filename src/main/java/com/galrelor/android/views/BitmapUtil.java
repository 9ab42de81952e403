/*
 * Static helpers that turn a view or a block of text into a bitmap, stack two bitmaps vertically,
 * and encode a bitmap as JPEG into memory or a file. A view that has not been measured is measured
 * and laid out here before drawing; a view that already has a size is drawn at that size and then
 * rescaled. The compression methods and saveBitmap all take a JPEG quality from 0 to 100, and only
 * saveBitmap touches the file system.
 */
package com.galrelor.android.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import com.galrelor.android.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final String TAG = "a";

    /**
     * Both branches draw into a new bitmap of the view's measured size. They differ in where that
     * size comes from: this method measures an unmeasured view itself, while a measured view is
     * drawn as is and scaled afterwards. A targetWidth of 0 keeps the natural width in both
     * branches.
     */
    public static Bitmap captureView(@NonNull View v, @IntRange(from = 0L) int targetWidth, @NonNull Bitmap.Config config) {
        Bitmap bitmap = null;
        if (v.getMeasuredHeight() <= 0) {
            // A positive targetWidth forces that exact width so text can wrap to it; otherwise the
            // view picks its own width. Height is always left unspecified so the bitmap holds the
            // full content.
            int widthSpec = targetWidth > 0 ? View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Bitmap.createBitmap throws IllegalArgumentException when either measured dimension
            // is zero, so a view that measures empty fails here.
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), config);
            Canvas canvas = new Canvas(bitmap);
            // Laying out at the origin makes the view draw from the bitmap's top-left corner.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(canvas);
        } else {
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), config);
            Canvas canvas = new Canvas(bitmap);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(canvas);
            if (targetWidth <= 0) {
                targetWidth = v.getMeasuredWidth();
            }
            // Worked example: a 400×300 view with targetWidth 200 gives scale 0.5, so the result
            // is 200×150; the height is truncated by the int cast.
            float scale = targetWidth / (float) v.getMeasuredWidth();
            int height = (int) (v.getMeasuredHeight() * scale);
            // Passing false turns off filtering, so scaling samples the nearest pixels.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, height, false);
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
        return bitmap;
    }

    /**
     * Text wraps inside a margin of twice the text size on every side. Worked example: width 600
     * and textSize 20 give margin 40, so lines wrap at 520 px and the bitmap is the layout height
     * plus 80 px tall. A width of at most 4 × textSize leaves no room for the layout.
     */
    public static Bitmap renderText(@NonNull String text, @ColorInt int backgroundColor, @ColorInt int textColor, @IntRange(from = 0L) int width, @IntRange(from = 0L) int textSize, @NonNull Bitmap.Config config) {
        int margin = textSize * 2;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, width - margin * 2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, true);
        Bitmap imageBitmap = Bitmap.createBitmap(width, staticLayout.getHeight() + margin * 2, config);
        Canvas imageCanvas = new Canvas(imageBitmap);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(backgroundColor);
        // drawPaint fills the whole canvas, so the background is painted before the text goes on
        // top.
        imageCanvas.drawPaint(bgPaint);
        // The translation shifts the layout's origin to (margin, margin); restore undoes it so
        // later drawing on this canvas is unaffected.
        imageCanvas.save();
        imageCanvas.translate(margin, margin);
        staticLayout.draw(imageCanvas);
        imageCanvas.restore();
        return imageBitmap;
    }

    /**
     * A null bitmapA returns bitmapB itself rather than a copy, so the caller may get back an
     * input. Otherwise the result is as tall as both together and as wide as the wider one. Worked
     * example: 100×50 over 80×30 gives 100×80, with bitmapB drawn at y = 50. Neither input is
     * recycled.
     */
    public static Bitmap stackBitmaps(Bitmap bitmapA, @NonNull Bitmap bitmapB, @NonNull Bitmap.Config config) {
        int height;
        int width;
        if (bitmapA == null) {
            return bitmapB;
        } else {
            height = bitmapA.getHeight() + bitmapB.getHeight();
            width = bitmapA.getWidth() > bitmapB.getWidth() ? bitmapA.getWidth() : bitmapB.getWidth();
            Bitmap combinedBitmap = Bitmap.createBitmap(width, height, config);
            Canvas combinedCanvas = new Canvas(combinedBitmap);
            combinedCanvas.drawBitmap(bitmapA, 0, 0, null);
            combinedCanvas.drawBitmap(bitmapB, 0, bitmapA.getHeight(), null);

            return combinedBitmap;
        }
    }

    /**
     * The whole encoded image is held in memory in the returned stream.
     */
    public static ByteArrayOutputStream compressToStream(@NonNull Bitmap input, @IntRange(from = 0L, to = 100L) int compression) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        input.compress(Bitmap.CompressFormat.JPEG, compression, baos);
        return baos;
    }

    public static byte[] compressToBytes(@NonNull Bitmap input, @IntRange(from = 0L, to = 100L) int compression) {
        return compressToStream(input, compression).toByteArray();
    }

    /**
     * With replace set, the first file whose name ends with filename and can be deleted is
     * removed, and the loop stops there, so at most one old file goes. The new name then gets the
     * current time in milliseconds as a prefix, so "photo.jpg" becomes "<millis>photo.jpg". Older
     * timestamped copies still end with "photo.jpg", so the next replace call matches them.
     * Encoding errors are only logged, and the File is returned even when nothing was written to
     * it.
     */
    public static File saveBitmap(@NonNull String filename, @NonNull File dir, @NonNull Bitmap bitmap, boolean replace, @IntRange(from = 0L, to = 100L) int compression) {
        // The boolean result of mkdirs is ignored; a directory that cannot be created surfaces
        // later as an exception from FileOutputStream, which is logged.
        dir.mkdirs();
        if (replace) {
            final File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(filename)) {
                        if (f.delete()) {
                            break;
                        }
                    }
                }
            }
            filename = System.currentTimeMillis() + filename;
        }
        final File file = new File(dir, filename);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, compression, fos);
        } catch (Exception e) {
            Logger.e(TAG, String.format("Failed converting bitmap to file: %s", filename), e);
        } finally {
            // The stream is flushed and closed whether or not compression succeeded; fos is still
            // null when opening the file failed.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                Logger.e(TAG, "Failed to flush output stream", e);
            }
        }
        return file;
    }
}
