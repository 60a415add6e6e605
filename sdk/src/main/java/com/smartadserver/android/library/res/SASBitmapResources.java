/*
 * Draws the placeholder bitmaps once, when the class is initialized. Each public constant calls
 * create in declaration order, and every control that shows one of them shares the same Bitmap
 * instance. create paints a 96 px shape on a transparent canvas and, when given a word, draws it
 * in white bold text on top.
 */
package com.smartadserver.android.library.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Bitmaps of the library's controls. Each one is a plain placeholder drawn here: one solid shape
 * whose colour tells the control (and a control's states) apart, with a word on the buttons.
 */
public class SASBitmapResources {

    /** Shapes of the placeholders. */
    private static final int CIRCLE = 0, SQUARE = 1, TRIANGLE = 2;

    /** Side of the placeholders, in pixels. */
    private static final int SIZE = 96;

    /** Full screen player: leaves the player. */
    public static final Bitmap EXITFULLSCREEN_BUTTON = create(SQUARE, Color.rgb(66, 66, 66), "Exit");

    /** Full screen player: mutes the sound (shown while the sound is on). */
    public static final Bitmap MUTE_BUTTON = create(CIRCLE, Color.rgb(198, 40, 40), "Mute");

    /** Full screen player: turns the sound back on (shown while muted). */
    public static final Bitmap UNMUTE_BUTTON = create(CIRCLE, Color.rgb(21, 101, 192), "Unmute");

    /** Full screen player: starts the video (shown while paused). */
    public static final Bitmap PLAY_BUTTON = create(CIRCLE, Color.rgb(46, 125, 50), "Play");

    /** Full screen player: pauses the video (shown while playing). */
    public static final Bitmap PAUSE_BUTTON = create(CIRCLE, Color.rgb(239, 108, 0), "Pause");

    /** The rotating loader, a square so that its rotation shows. */
    public static final Bitmap LOADER_ICON = create(SQUARE, Color.rgb(0, 151, 167), null);

    /** The AdChoices badge of native ads, shown on a white background. */
    public static final Bitmap AD_CHOICES_ICON = create(TRIANGLE, Color.rgb(0, 87, 155), "Ad");

    /**
     * Draws one placeholder.
     *
     * @param shape the solid shape
     * @param color its colour
     * @param word  the white word on it, or null
     */
    @NonNull
    private static Bitmap create(int shape, int color, @Nullable String word) {
        // An ARGB_8888 bitmap starts fully transparent, so the areas outside the circle and the
        // triangle stay see-through.
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        if (shape == CIRCLE) {
            // The radius is half the side, so the circle touches all four edges of the 96 px
            // square.
            canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        } else if (shape == SQUARE) {
            canvas.drawRect(0, 0, SIZE, SIZE, paint);
        } else {
            // The triangle joins the top-left, top-right and bottom-right corners, filling the
            // upper-right half above the diagonal.
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(SIZE, 0);
            path.lineTo(SIZE, SIZE);
            path.close();
            canvas.drawPath(path, paint);
        }
        if (word != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(24);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text is centred horizontally on x, and y is its baseline. On circles and squares, x
            // 48 and y 56 put 24 px text about the middle. On the triangle, x 64 and y 32 keep the
            // word inside the filled upper-right half.
            float y = shape == TRIANGLE ? SIZE / 3f : SIZE / 2f + 8;
            float x = shape == TRIANGLE ? SIZE * 2 / 3f : SIZE / 2f;
            canvas.drawText(word, x, y, paint);
        }
        return bitmap;
    }
}
