/*
 * Picks, as the snap target, the attached child whose center lies closest to the center of the
 * scrolling axis, and reports that child's Int tag to an optional listener. findSnapView chooses
 * the vertical or horizontal OrientationHelper from the layout manager's scroll direction and
 * passes it to findCenterView. The two helpers are cached in fields and rebuilt only when the
 * layout manager changes. Each snap view that carries an Int tag fires onSnap, so the tag acts as
 * the reported position.
 */
package androidx.recyclerview.widget

import android.view.View

class DiscreteScrollLinearSnapHelper(private val recyclerView: RecyclerView, private val onSnapListener: OnSnapListener?) : PagerSnapHelper() {


    private var selectedPosition = -1
    private var mVerticalHelper: OrientationHelper? = null
    private var mHorizontalHelper: OrientationHelper? = null






    /**
     * A vertically scrollable layout manager wins, so the horizontal helper is only used when
     * vertical scrolling is off; with neither direction, no view is returned and no callback
     * fires.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        var snappedView: View? = null
        if (layoutManager.canScrollVertically()) {
            snappedView = findCenterView(layoutManager, getVerticalHelper(layoutManager))
        } else if (layoutManager.canScrollHorizontally()) {
            snappedView = findCenterView(layoutManager, getHorizontalHelper(layoutManager))
        }
        // Only an Int tag counts; an untagged view or one with another tag type still snaps but
        // reports nothing.
        if (snappedView != null && snappedView.tag != null && snappedView.tag is Int) {
            onViewSnapped(snappedView.tag as Int)
        }
        return snappedView
    }

    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {

        val childCount = layoutManager.childCount
        if (childCount == 0) {
            return null
        }

        var closestChild: View? = null
        val center: Int
        // With clipToPadding the center is taken inside the padding: for width 1080 and 40 padding
        // per side, startAfterPadding 40 plus totalSpace 1000 / 2 gives 540.
        if (layoutManager.clipToPadding) {
            center = helper.startAfterPadding + helper.totalSpace / 2
        } else {
            center = helper.end / 2
        }
        var absClosest = Integer.MAX_VALUE

        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            // For a child starting at 300 with a decorated width of 400, the center is 500, a
            // distance of 40 from 540.
            val childCenter = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2
            val absDistance = Math.abs(childCenter - center)

            /** if child center is closer than previous closest, set it as closest   */
            if (absDistance < absClosest) {
                absClosest = absDistance
                closestChild = child
            }
        }
        return closestChild
    }

    private fun onViewSnapped(position: Int) {
        if (onSnapListener != null) {
            onSnapListener.onSnap(position)
        }
    }


    interface OnSnapListener {
        fun onSnap(position: Int)
    }

    // Recreates the helper when missing or bound to another layout manager
    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (mVerticalHelper == null || mVerticalHelper!!.mLayoutManager !== layoutManager) mVerticalHelper =
            OrientationHelper.createVerticalHelper(layoutManager)
        return mVerticalHelper!!
    }


    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (mHorizontalHelper == null || mHorizontalHelper!!.mLayoutManager !== layoutManager) mHorizontalHelper =
            OrientationHelper.createHorizontalHelper(layoutManager)
        return mHorizontalHelper!!
    }

}
