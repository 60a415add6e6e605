package com.smartadserver.android.library.util

import android.view.View
import android.view.ViewGroup

object SASViewUtil {
    /**
     * Get the rect (x, top, width, height) of the given view, relatively to the visible area of the window (the part that is visible
     * behind the application status bar and the application view).
     * We assume that the x position is the same as the view position in the window frame.
     *
     * @param view The view to get rect of.
     * @param topPadding The plain top padding of visible area of the window.
     * @return  IntArray the view rect (x,y,width,height)
     */
    @JvmStatic
    fun getRectRelativeToVisibleRect(view: View, topPadding: Int): IntArray {

        val locationArray = IntArray(2)

        // Get the view position in window
        view.getLocationInWindow(locationArray)
        val x = locationArray[0]
        // Shifts y to the top of the visible area. A view at window y 300 with topPadding 75 gives
        // 225, and y goes negative when the view sits above that area.
        val y = locationArray[1] - topPadding
        val viewWidth = view.width
        val viewHeight = view.height

        return intArrayOf(x, y, viewWidth, viewHeight)
    }

    /**
     * Get the rect (x, top, width, height) of the given view, relatively to the given otherView referential.
     * We assume that the x & y positions is computed using the view location relatively to the window, then positioned using given otherview referential.
     *
     * @param view The view to get rect of.
     * @param otherView The other view to compute the rect from
     * @return IntArray the view rect (x,y,width,height)
     */
    @JvmStatic
    fun getRectRelativeToOtherView(view: View, otherView: View): IntArray {

        val locationInWindow = IntArray(2)
        view.getLocationInWindow(locationInWindow)

        val otherViewLocationInWindow = IntArray(2)
        otherView.getLocationInWindow(otherViewLocationInWindow)

        // Both positions are window coordinates, so the difference is the offset between the
        // views. A view at (50, 400) and otherView at (0, 100) give (50, 300). Both views must be
        // in the same window for this to hold.
        val x = locationInWindow[0] - otherViewLocationInWindow[0]
        val y = locationInWindow[1] - otherViewLocationInWindow[1]
        val viewWidth = view.width
        val viewHeight = view.height
        return intArrayOf(x, y, viewWidth, viewHeight)
    }

    /**
     * Recursively crawls the view hierarchy looking for the subview matching the given class.
     * @param view The view to crawl.
     * @param ofClass The class of the view to be found.
     * @param <V> The view class to be found.
     * @return The view matching the given class if found, null otherwise.
     */
    @JvmStatic
    fun <V : View?> findSubViewOfClass(view: View, ofClass: Class<V>): V? {
        // Test if passed view is of searched class
        if (ofClass.isAssignableFrom(view.javaClass)) {
            // isAssignableFrom also matches subclasses, and the given view itself is tested first,
            // so the root can be returned.
            return ofClass.cast(view)
        } else if (view is ViewGroup) {
            // Crawl the subviews
            for (i in 0 until view.childCount) {
                val subView = findSubViewOfClass(
                    view.getChildAt(i),
                    ofClass
                )
                if (subView != null) {
                    // Depth-first search in child order: the first match found wins, even if a
                    // shallower match exists in a later sibling.
                    return subView
                }
            }
        }
        return null
    }

    /**
     * Retrieves the index of the view if it is part of a hierarchy layout.
     * @param view The view to get index from.
     * @return The index of the view in its hierarchy layout, or -1 if the view is not in a hierarchy, or if the view index cannot be retrieved.
     */
    @JvmStatic
    fun getViewIndexInParent(view: View): Int {

        var index = -1

        val parent = view.parent
        // A null parent, or a parent that is not a ViewGroup, leaves the index at -1.
        if (parent is ViewGroup) {
            val parentViewGroup = parent
            index = parentViewGroup.indexOfChild(view)
        }

        return index
    }
}
