package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.library.res.SASBitmapResources;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This view shows a rotating image, used as a generic loader.
 */
public class SASRotatingImageLoader extends RelativeLayout {

    /* The loader ImageView showing the rotating icon. */
    @NonNull
    private final ImageView mLoaderImage;

    /* The animation used for the loader. */
    @NonNull
    private final RotateAnimation mRotateAnimation;

    /**
     * Creates a new instance of {@link SASRotatingImageLoader}.
     * @param context The application context.
     */
    public SASRotatingImageLoader(@NonNull Context context) {
        this(context, null);
        // Only this constructor makes the loader fill its parent. The two-argument one leaves
        // layout params to the caller.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates a new instance of {@link SASRotatingImageLoader}, with a custom loader icon.
     * @param context The application context.
     * @param loaderBitmap An optional bitmap for the loader icon. If this param is null or not specified,
     *                     the default loader icon is used.
     */
    public SASRotatingImageLoader(@NonNull Context context, @Nullable Bitmap loaderBitmap) {
        super(context);
        mLoaderImage = new ImageView(getContext());
        addView(mLoaderImage);

        // A quarter turn around the image center that repeats without end. Each cycle restarts
        // from 0 degrees and lasts 650 ms.
        mRotateAnimation = new RotateAnimation(
                0,
                90,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        mRotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mRotateAnimation.setDuration(650);

        if(loaderBitmap == null) {
            loaderBitmap = SASBitmapResources.LOADER_ICON;
        }
        setLoaderBitmap(loaderBitmap);

        // this Layout is focusable and consumes all touch events
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Consumes every touch, so views underneath get no input while the loader is shown.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // start the animation with a slight delay
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mLoaderImage.startAnimation(mRotateAnimation);
                        timer.cancel();
                    }
                });
            }
        }, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling and resetting lets a later re-attach start the animation from the beginning.
        mRotateAnimation.cancel();
        mRotateAnimation.reset();
    }

    /**
     * Sets the bitmap to use as loader icon. It can be called at any moment to change the loader icon.
     * @param loaderBitmap The bitmap to set for the loader icon.
     */
    public void setLoaderBitmap(@NonNull final Bitmap loaderBitmap) {
        // Posted so it can be called from any thread. The bitmap and its layout params are applied
        // together on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                mLoaderImage.setImageBitmap(loaderBitmap);

                // scale loader icon
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Scales the bitmap relative to a 1.5 density. Example: at density 3.0 the ratio
                // is 2, so a 48 px icon becomes 96 px with 14 px margins.
                float scaleRatio = dm.density / 1.5f;

                // define icon width and height
                int w = Math.round(loaderBitmap.getWidth() * scaleRatio);
                int h = Math.round(loaderBitmap.getHeight() * scaleRatio);

                // define icon layout params
                RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(w, h);
                int iconMargin = Math.round(7 * scaleRatio);
                iconLp.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
                iconLp.addRule(CENTER_IN_PARENT);
                mLoaderImage.setLayoutParams(iconLp);
            }
        });
    }
}
