/*
 * Generates picture captchas. createCodeBitmap picks four characters, stores them as the current
 * code and paints them on a white 200x80 bitmap with random dark colours, position jitter and
 * three noise lines. getCode returns the code of the latest picture, so user input must be
 * compared before the next createCodeBitmap replaces it. All callers of getInstance share one
 * instance and therefore one current code.
 */
package com.fenlemex.funmoney.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture captcha: draws a random code into a bitmap and keeps the code last drawn.
 */
public class CaptchaManager {

    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;

    private static CaptchaManager instance;

    private final Random random = new Random();
    private String code = "";

    public static synchronized CaptchaManager getInstance() {
        if (instance == null) {
            instance = new CaptchaManager();
        }
        return instance;
    }

    /**
     * Makes a new four-character code and returns its picture; getCode() then returns that code.
     */
    public Bitmap createCodeBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        // Stored before drawing, so getCode always matches the bitmap just returned; the code is
        // "" until the first call.
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < code.length(); i++) {
            // Each channel stays below 150, which keeps the letters dark against the white
            // background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Character i starts at x = 15 + 45i plus 0 to 9, so the fourth starts between 150 and
            // 159, inside the 200-pixel width. The baseline is at 56 (80 * 0.7) plus 0 to 9, with
            // text size 48.
            canvas.drawText(String.valueOf(code.charAt(i)), 15 + i * 45 + random.nextInt(10), HEIGHT * 0.7f + random.nextInt(10), paint);
        }
        for (int i = 0; i < 3; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
