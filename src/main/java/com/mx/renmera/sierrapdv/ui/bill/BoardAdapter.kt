package com.mx.renmera.sierrapdv.ui.bill

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages over the ViewPager's own two children from the layout: page 0 is boardGrid and page 1 is
 * boardGrid2.
 */
class BoardAdapter : PagerAdapter() {

    override fun getCount(): Int = 2

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return container.getChildAt(position)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    // The pages belong to the layout, so they are never removed.
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    }
}
