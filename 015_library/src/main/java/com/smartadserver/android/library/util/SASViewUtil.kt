package com.smartadserver.android.library.util

import android.view.View
import android.view.ViewGroup

/**
 * Utility class for Android View
 */
object SASViewUtil {

    /**
     * Get the Rect of the View as a offset to a specific top value.
     * @param view The target View
     * @param topPadding The top position
     * @return An IntArray with the offset rect : [0] = view left, [1] = view top offset to topPadding, [2] view width, [3] view height
     */
    @JvmStatic
    fun getRectRelativeToVisibleRect(view: View, topPadding: Int): IntArray {
        val coords = IntArray(2)
        view.getLocationInWindow(coords)
        val viewLeft = coords[0]
        // This can be negative when the view sits above topPadding; a window y of 300 with
        // topPadding 100 gives 200.
        val viewTop = coords[1] - topPadding
        // Width and height stay 0 until the view has been laid out.
        val viewW = view.width
        val viewH = view.height

        return intArrayOf(viewLeft, viewTop, viewW, viewH)
    }

    /**
     * Get the Rect of the View as a offset to another view.
     * @param view The target View
     * @param otherView The other view
     * @return An IntArray with the offset rect : [0] = view left to otherView, [1] = view top to otherView, [2] = view width, [3] = view height
     */
    @JvmStatic
    fun getRectRelativeToOtherView(view: View, otherView: View): IntArray {
        val viewCoordinates = IntArray(2)
        view.getLocationInWindow(viewCoordinates)

        val otherViewCoordinates = IntArray(2)
        otherView.getLocationInWindow(otherViewCoordinates)

        // Both positions are in the same window coordinates, so the difference is the offset. It
        // is negative when the view lies left of or above otherView.
        return intArrayOf(
            viewCoordinates[0] - otherViewCoordinates[0],
            viewCoordinates[1] - otherViewCoordinates[1],
            view.width,
            view.height
        )
    }

    /**
     * Returns the subview of the given view belonging to a given class.
     * @param view The root view
     * @param ofClass the class of the subview to return
     * @return the subview, null if none was found.
     */
    @JvmStatic
    fun <V : View> findSubViewOfClass(view: View, ofClass: Class<V>): V? {
        // The root view itself is tested first, and subclasses also match, so a root that is an
        // instance of ofClass is returned before any child is searched.
        return if (ofClass.isAssignableFrom(view.javaClass)) {
            ofClass.cast(view)
        } else if (view is ViewGroup) {
            // Depth-first search over the children, stopping at the first match
            (0 until view.childCount).asSequence()
                .map { view.getChildAt(it) }
                .mapNotNull { findSubViewOfClass(it, ofClass) }
                .firstOrNull()
        } else null
    }

    /**
     * Returns the index of the given View in its parent ViewGroup
     * @return :
     * - -1 if the View's parent is null
     * - -1 if its parent is not a ViewGroup
     * - >=0 : the index of the view in its parent.
     */
    @JvmStatic
    fun getViewIndexInParent(view: View): Int {
        var viewIndex = -1;
        val viewParent = view.parent
        viewParent?.let {
            // Stays -1 when the parent is not a ViewGroup.
            if (viewParent is ViewGroup) viewIndex = viewParent.indexOfChild(view)
        }
        return viewIndex
    }
}
