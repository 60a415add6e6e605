package com.smartadserver.android.coresdk.components.viewabilitymanager;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * This class represents the viewability status of a given view
 */
public class SCSViewabilityStatus {

    // MARK - Properties

    /**
     * Indicates if the view is considered viewable
     */
    private boolean viewable;

    /**
     * Indicates the visible percentage between 0 and 1
     */
    private double percentage;

    /**
     * The visible bounds, relative to the view being checked for viewability.
     */
    @NonNull
    private Rect relativeVisibleBounds;

    // MARK - Constructors

    /**
     * Bare constructor, with empty relative visible bounds.
     *
     * @param viewable   indicates if the view is viewable.
     * @param percentage indicates the visible view percentage if the view is viewable, between 0 and 1.
     * @deprecated use {@link SCSViewabilityStatus#SCSViewabilityStatus(boolean, double, Rect)}.
     */
    @Deprecated
    public SCSViewabilityStatus(boolean viewable, double percentage) {
        // new Rect() is all zeros, so this status equals only statuses whose bounds are also 0, 0,
        // 0, 0.
        this(viewable, percentage, new Rect());
    }

    /**
     * Bare constructor, with specific {@link SCSViewabilityStatus#relativeVisibleBounds}
     *
     * @param viewable              indicates if the view is viewable.
     * @param percentage            indicates the visible view percentage if the view is viewable, between 0 and 1.
     * @param relativeVisibleBounds the relative visible bounds for the viewability status, copied.
     */
    public SCSViewabilityStatus(boolean viewable, double percentage, @NonNull Rect relativeVisibleBounds) {
        this.viewable = viewable;
        this.percentage = percentage;
        // Copied so later changes to the caller's rect cannot alter this status or its equality.
        this.relativeVisibleBounds = new Rect(relativeVisibleBounds);
    }

    // MARK - Accessors

    /**
     * Indicates if the view is considered viewable.
     *
     * @return if the view is viewable.
     */
    public boolean isViewable() {
        return viewable;
    }

    /**
     * Returns the visible percentage of the view being checked for viewability.
     *
     * @return the percentage of the viewable part of the view.
     */
    public double getPercentage() {
        return this.percentage;
    }

    /**
     * Returns the visible bounds, relative to the view being checked for viewability.
     *
     * @return the relative visible bounds rectangle.
     */
    public Rect getRelativeVisibleBounds() {
        // Returns the internal rect; mutating it changes this status's equals and hashCode.
        return relativeVisibleBounds;
    }

    // MARK - Object implementation

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SCSViewabilityStatus)) return false;

        SCSViewabilityStatus that = (SCSViewabilityStatus) o;

        if (viewable != that.viewable) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // the boxed Double in hashCode, so equal statuses hash alike.
        return Double.compare(that.percentage, percentage) == 0
                && relativeVisibleBounds.equals(that.relativeVisibleBounds);

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Arrays.hashCode(new Object[]{viewable, percentage, relativeVisibleBounds});
    }

}
