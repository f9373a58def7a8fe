package com.fenlemex.funmoney.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap steps of the map check-in pins: a place's picture is downloaded, cut to a square of the
 * pin's picture size, and laid round into the head of a pin image.
 */
public class BitmapUtil {

    /** Side of the picture inside a pin, in dp. */
    private static final int PICTURE_DP = 40;
    /** Width of a pin, in dp. */
    private static final int PIN_DP = 50;

    /**
     * Downloads and decodes the picture at url; null when it cannot be had. Network work, so it
     * runs on a worker thread.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.printLine("getBitmapFromUrl " + url + ": " + e);
            return null;
        }
    }

    /** Cuts the centre square of the picture and scales it to the pin's picture size. */
    public static Bitmap scaleBitmap(Bitmap picture, Context context) {
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        int size = DisplayUtil.dpToPx(context, PICTURE_DP);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    /** Scales the bitmap down, keeping its shape, so that no side is longer than maxSide pixels. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSide) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSide) {
            return bitmap;
        }
        float factor = (float) maxSide / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor), Math.round(bitmap.getHeight() * factor), true);
    }

    /** Scales a pin image to the pin width, keeping its shape. */
    public static Bitmap scaleMarkerBitmap(Bitmap pin, Context context) {
        int width = DisplayUtil.dpToPx(context, PIN_DP);
        int height = Math.round((float) pin.getHeight() * width / pin.getWidth());
        return Bitmap.createScaledBitmap(pin, width, height, true);
    }

    /**
     * Draws the pin and lays the picture round into its head, the top square of the pin less a
     * tenth of its width on each side.
     */
    public static Bitmap combineBitmaps(Context context, Bitmap pin, Bitmap picture) {
        Bitmap result = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(pin, 0, 0, null);
        float margin = pin.getWidth() / 10f;
        RectF head = new RectF(margin, margin, pin.getWidth() - margin, pin.getWidth() - margin);
        Path round = new Path();
        round.addOval(head, Path.Direction.CW);
        canvas.clipPath(round);
        canvas.drawBitmap(picture, null, head, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
