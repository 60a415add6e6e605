package com.smartadserver.android.coresdk.components.viewabilitymanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smartadserver.android.coresdk.util.SCSUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is an interface to monitor viewability notifications of a given view
 * <p>
 * The visible percentage is computed relatively to a "reference view". The view is considered
 * not viewable when:
 * <ul>
 * <li>it or one of its parents is not {@link View#VISIBLE visible} => we consider the view is not viewable
 * <li>it or one of its parents has an alpha <= 0 => we consider the view is not viewable
 * <li>its window is not visible => we consider the view is not viewable
 * </ul>
 */
public class SCSViewabilityManager {

    /**
     * The Tag used for log entries.
     */
    private static final String TAG = SCSViewabilityManager.class.getSimpleName();

    /**
     * The timer interval, in milliseconds.
     */
    public static final int TIMER_INTERVAL_MS = 250;


    // listener

    /**
     * The viewability manager listener
     */
    @Nullable
    private SCSViewabilityManagerListener listener;

    /**
     * Reference to the view which viewability we wish to get notifications on.
     */
    @NonNull
    private View view;

    /**
     * Reference to the reference view.
     */
    @NonNull
    private View referenceView;

    /**
     * The timer used to regularly check the viewability.
     */
    @Nullable
    private Timer timer;

    /**
     * Records the last viewability status, for further comparison.
     */
    @Nullable
    private SCSViewabilityStatus lastViewabilityStatus;

    /**
     * Constructor.
     *
     * @param view          the view which viewability must be monitored.
     * @param referenceView the view with which we compute the percentage of "viewable" surface of the main view.
     * @param listener      the viewability manager listener.
     */
    public SCSViewabilityManager(@NonNull View view, @NonNull View referenceView, @Nullable SCSViewabilityManagerListener listener) {
        this.view = view;
        this.referenceView = referenceView;
        this.listener = listener;
    }

    /**
     * Static constructor allowing to construct a viewability manager for the given view, using a default reference view.
     *
     * @param context  the context to fetch the view hierarchy, must not be null.
     * @param view     the view which viewability must be monitored.
     * @param listener the viewability manager listener.
     * @return the viewability manager, or null if no default reference view was found.
     */
    @Nullable
    public static SCSViewabilityManager fromDefaultReferenceView(@NonNull Context context, @NonNull View view, @Nullable SCSViewabilityManagerListener listener) {
        View referenceView = getDefaultReferenceView(context, view);
        // Null when neither the root view nor android.R.id.content is a FrameLayout; no manager is
        // created then.
        return referenceView == null ? null : new SCSViewabilityManager(view, referenceView, listener);
    }

    /**
     * Getter for the viewability manager listener.
     *
     * @return the listener.
     */
    @Nullable
    public SCSViewabilityManagerListener getListener() {
        return listener;
    }

    /**
     * Setter for the viewability manager listener.
     *
     * @param listener the listener.
     */
    public void setListener(@Nullable SCSViewabilityManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Call this method to start the viewability timer, so that viewability notifications must
     * occur afterwards.
     */
    public void startViewabilityTracking() {
        // reset the latest viewability status so that it's re-notified on the timer
        lastViewabilityStatus = null;

        // start the timer, will do the viewability checking periodically
        startViewabilityTimer();
    }

    /**
     * Call this method to stop the viewability timer so that viewability notifications stop
     * occurring.
     * <br/>Note that this method also posts a last viewability status update, so that
     * {@link SCSViewabilityManagerListener#onViewabilityStatusChange(SCSViewabilityStatus)} is called
     * if the status changed since the last notification.
     */
    public void stopViewabilityTracking() {

        // stop the timer
        stopViewabilityTimer();

        // Force a last update on the main thread.
        SCSUtil.getMainLooperHandler().post(new Runnable() {
            // Runs on the main thread after the timer is stopped; because lastViewabilityStatus is
            // kept, the listener hears this last status only if it differs from the previous one.
            @Override
            public void run() {
                // simulate a viewability status update, to notify the listener
                // one last time with the last status.
                viewabilityStatusUpdate();
            }
        });

    }

    /**
     * Compute the viewability status of the view.
     * <br/>Usually not needed to call this method, as you usually need to listen to viewability updates
     * using the {@link SCSViewabilityManagerListener} interface.
     *
     * @return the viewability status of the current view.
     */
    @NonNull
    public SCSViewabilityStatus getViewabilityStatus() {
        Rect visibleRect = new Rect();
        // False when no part of the view is visible; the percentage then stays 0.
        boolean isVisible = view.getLocalVisibleRect(visibleRect);
        double percentage = 0;
        if (isVisible) {
            Rect rect = currentBounds();
            // Widths and heights are multiplied as doubles to avoid int overflow. Example: bounds
            // of 400×250 after a 50 px top padding and a visible rect of 400×125 give 50000 /
            // 100000 = 0.5. A zero-area bounds rectangle divides by zero in double arithmetic,
            // giving NaN or infinity rather than an exception.
            double boundsArea = Math.abs((double) rect.width() * rect.height());
            double visibleArea = Math.abs((double) visibleRect.width() * visibleRect.height());
            percentage = visibleArea / boundsArea;
        }

        boolean viewable = isViewable(percentage);
        return new SCSViewabilityStatus(viewable, percentage, visibleRect);
    }

    // package methods

    /**
     * Method indicating if the view can be considered viewable.
     *
     * @param percentage the computed percentage of area occupied by the view within the reference view.
     * @return true if the view can be considered viewable.
     */
    boolean isViewable(double percentage) {
        // Viewable depends only on visibility flags, alpha and the window; the visible area is
        // reported separately as the percentage, so a fully clipped view can be viewable with 0.
        return isViewAndHierarchyViewable(view) && isApplicationViewable();
    }

    /**
     * Indicates if the given view is viewable and if all its parent views are viewable.
     * <br/>A view is considered viewable when its visibility is {@link View#VISIBLE} and its {@link View#getAlpha() alpha}
     * is > 0.
     *
     * @param view view to check the viewability of, can't be null.
     * @return true if the given view and its hierarchy are considered viewable.
     */
    private boolean isViewAndHierarchyViewable(View view) {
        View v = view;
        do {
            if (!isIndividualViewViewable(v)) {
                return false;
            }
            // Climbs until the parent is not a View, the top of the hierarchy, so every ancestor's
            // visibility and alpha count.
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        } while (v != null);

        return true;
    }

    /**
     * Computes the viewability for an individual view (status + alpha)
     *
     * @param view the view to report viewability on.
     * @return true if the view is viewable, false otherwise
     */
    private boolean isIndividualViewViewable(View view) {
        // INVISIBLE and GONE both fail; alpha 0 fails even when visibility is VISIBLE.
        return view.getVisibility() == View.VISIBLE
                && view.getAlpha() > 0;
    }

    /**
     * Indicates if the application is viewable according to the view's window visibility.
     *
     * @return true if it is viewable, false otherwise.
     */
    protected boolean isApplicationViewable() {
        // Catches a hidden window, which the per-view flags alone do not reflect.
        return view.getWindowVisibility() == View.VISIBLE;
    }

    /**
     * Returns the current view's bounds, in the reference view coordinate system.
     *
     * @return a rectangle representing the current view's bounds.
     */
    @NonNull
    private Rect currentBounds() {
        // compute view bounds, easy case
        Rect currentPosition = new Rect();

        // save the view's top padding, to be able to cut it from the view height when computing its
        // position and hence viewability percentage.
        int viewTopPadding = view.getPaddingTop();

        int[] coordinates = new int[2];
        view.getLocationOnScreen(coordinates);

        Rect referenceViewRect = referenceViewRect();

        int left = coordinates[0] - referenceViewRect.left;
        int top = coordinates[1] - referenceViewRect.top + viewTopPadding;
        // The top moves down by the padding while the height shrinks by it, so the bottom edge is
        // unchanged: screen y 500, reference top 100, padding 20 and height 300 give top 420 and
        // bottom 700.
        currentPosition.set(left, top, left + view.getWidth(), top + view.getHeight() - viewTopPadding);

        return currentPosition;
    }

    /**
     * Returns the rectangle of the reference view.
     * <p>
     * The resulting rectangle starts at the origin of the reference view global visible rectangle,
     * has the reference view width and height, and excludes its padding.
     *
     * @return the rectangle of the reference view.
     */
    private Rect referenceViewRect() {
        Rect expandParentViewRect = new Rect();
        // The return value is ignored; only the origin of the visible rect is kept, since right
        // and bottom are recomputed from the size below.
        referenceView.getGlobalVisibleRect(expandParentViewRect);

        // set the reference view bottom and right position - WARNING we HERE MUST use its width & height (INCLUDING its padding)
        // otherwise the next instructions result will have the padding counted twice.
        expandParentViewRect.right = expandParentViewRect.left + referenceView.getWidth();
        expandParentViewRect.bottom = expandParentViewRect.top + referenceView.getHeight();

        // exclude the reference view padding from its rectangle
        expandParentViewRect.top += referenceView.getPaddingTop();
        expandParentViewRect.bottom -= referenceView.getPaddingBottom();
        expandParentViewRect.left += referenceView.getPaddingLeft();
        expandParentViewRect.right -= referenceView.getPaddingRight();

        return expandParentViewRect;
    }


    // viewability timer

    /**
     * Starts the viewability timer.
     */
    private void startViewabilityTimer() {
        if (timer == null) {
            // A new Timer per start, since a cancelled one cannot be rescheduled.
            timer = new Timer();

            // Ticks run on the Timer thread, so each one posts the check to the main looper where
            // the View APIs are used; the first check runs right away, then every 250 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // call the viewability status update checking on the main looper handler
                    SCSUtil.getMainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            viewabilityStatusUpdate();
                        }
                    });
                }
            }, 0, SCSViewabilityManager.TIMER_INTERVAL_MS);
        }
    }

    /**
     * Stops the viewability timer.
     */
    private void stopViewabilityTimer() {
        if (timer != null) {
            // Checks already posted to the main looper still run after cancel, so one notification
            // may follow a stop.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Checks if the viewability status has changed since the last update, and notifies the listener if
     * needed.
     * <p/>Called on the main looper handler.
     */
    private void viewabilityStatusUpdate() {
        SCSViewabilityStatus viewabilityStatus = getViewabilityStatus();
        // lastViewabilityStatus is null right after start, so the first tick always notifies.
        // Equality includes the visible rect, so a scroll that moves the visible area without
        // changing the percentage still notifies. The status is saved even with no listener, so
        // one set later hears only of the next change.
        if (lastViewabilityStatus == null || !viewabilityStatus.equals(lastViewabilityStatus)) {
            // transmit only if there are listeners
            if (listener != null) {
                listener.onViewabilityStatusChange(viewabilityStatus);
            }
        }

        // save last viewability status
        lastViewabilityStatus = viewabilityStatus;
    }


    // Viewability manager setup

    /**
     * Static method allowing to find a default reference view for the given view.
     * <p/>The reference view is the root content view if it is a {@link android.widget.FrameLayout},
     * otherwise the {@link android.widget.FrameLayout} with id {@code android.R.id.content} under it.
     * <p/>If such a view isn't found, returns null.
     *
     * @param context the context to fetch the view hierarchy, must not be null.
     * @param view    the view for which we wish to find the default reference view for viewability computing.
     * @return the reference view for the viewability of the given view.
     */
    @Nullable
    private static FrameLayout getDefaultReferenceView(@NonNull Context context, @NonNull View view) {
        FrameLayout expandParentView = null;
        View rootContentView = getRootContentView(context, view);
        // The root itself is preferred; android.R.id.content is searched only when the root is not
        // a FrameLayout.
        if (rootContentView instanceof FrameLayout) {
            expandParentView = (FrameLayout) rootContentView;
        } else if (rootContentView != null) {
            // search the content view, android.R.id.content
            rootContentView = rootContentView.findViewById(android.R.id.content);
            if (rootContentView instanceof FrameLayout) {
                expandParentView = (FrameLayout) rootContentView;
            }
        }
        return expandParentView;
    }

    /**
     * Returns the root content view for the given application {@link Context} and {@link View}.
     * <p/>If the context is an {@link Activity}, returns its window decor view,
     * otherwise returns the given view's {@link View#getRootView() root view}.
     *
     * @param context the context to fetch the view hierarchy, must not be null.
     * @param view    the view from which we wish to get the root view, used if the context isn't an {@link Activity}.
     * @return the root content view in the view hierarchy.
     */
    @Nullable
    private static View getRootContentView(@NonNull Context context, @NonNull View view) {
        View rootContentView;
        if (context instanceof Activity) {
            rootContentView = ((Activity) context).getWindow().getDecorView();
        } else {
            // getRootView returns the view itself when it has no parent view, for instance while
            // detached.
            rootContentView = view.getRootView();
        }
        return rootContentView;
    }

}
