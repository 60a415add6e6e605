package com.smartadserver.android.library.util

import android.view.View
import android.view.ViewGroup

object SASViewUtil {
    /**
     * Returns a rect composed of the view's rect relative to the visible window coordinates, with the supplied top offset.
     *
     * @param view The [View] from which the coordinates will be calculated.
     * @param topPadding The padding to apply to the top coordinate.
     * @return A [IntArray] containing the x and y window values of the view, and its width and height: { x, y, width, height }
     */
    @JvmStatic
    fun getRectRelativeToVisibleRect(view: View, topPadding: Int): IntArray {
        val viewCoordinatesInWindow = IntArray(2)
        view.getLocationInWindow(viewCoordinatesInWindow)
        val x = viewCoordinatesInWindow[0]
        // Only y is shifted: a view at window y 300 with topPadding 50 yields y 250, while x,
        // width and height stay unchanged.
        val y = viewCoordinatesInWindow[1] - topPadding

        val width = view.width
        val height = view.height

        return intArrayOf(x, y, width, height)
    }

    /**
     * Returns the view's rect relative to the position of another view: { x, y, width, height }
     */
    @JvmStatic
    fun getRectRelativeToOtherView(view: View, otherView: View): IntArray {
        val viewCoordinatesInWindow = IntArray(2)
        view.getLocationInWindow(viewCoordinatesInWindow)

        val otherViewCoordinatesInWindow = IntArray(2)
        otherView.getLocationInWindow(otherViewCoordinatesInWindow)

        // Offsets are negative when view lies above or left of otherView; e.g. view at (40, 300)
        // and otherView at (10, 100) give (30, 200).
        val x = viewCoordinatesInWindow[0] - otherViewCoordinatesInWindow[0]
        val y = viewCoordinatesInWindow[1] - otherViewCoordinatesInWindow[1]

        val width = view.width
        val height = view.height

        return intArrayOf(x, y, width, height)
    }

    /**
     * Try to find a subview of the specified `View` (or the `View` itself) that is of the specified `class`.
     *
     * @param view    The hierarchy of subviews to scan.
     * @param ofClass The class of the view to lookup in the hierarchy of `view`.
     *
     * @return the first view found of the specified class, or null if none was found.
     */
    @JvmStatic
    fun <V : View> findSubViewOfClass(view: View, ofClass: Class<V>): V? {
        // Subclasses of ofClass also match, and the view itself is tested before its children, so
        // the search is depth-first and returns the first match in child order.
        if (ofClass.isAssignableFrom(view.javaClass)) {
            return ofClass.cast(view)
        } else if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val childView = view.getChildAt(i)
                val foundSubView = findSubViewOfClass(childView, ofClass)
                if (foundSubView != null) {
                    return foundSubView
                }
            }
        }
        return null
    }

    /**
     * Returns the index of the view provided in parent view or -1 if it couldn't be found.
     */
    @JvmStatic
    fun getViewIndexInParent(view: View): Int {
        var result = -1

        val maybeParentView = view.parent
        // A detached view or a parent that is not a ViewGroup leaves the result at -1.
        if (maybeParentView != null && maybeParentView is ViewGroup) {
            result = maybeParentView.indexOfChild(view)
        }

        return result
    }
}
