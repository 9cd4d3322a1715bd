/*
 * Adapts ViewPager paging to one lambda: only page selection reaches pageCallback, and scroll
 * events are ignored.
 */
package ui

import androidx.viewpager.widget.ViewPager

class PageChangeListener(val pageCallback: (Int) -> Unit) : ViewPager.OnPageChangeListener {
    override fun onPageSelected(position: Int) {
        pageCallback(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
}
