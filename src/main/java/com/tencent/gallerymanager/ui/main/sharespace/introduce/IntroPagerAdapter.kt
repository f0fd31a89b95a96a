/*
 * Supplies the three pages of the share-space intro pager, with each page built from one layout
 * that holds a picture and a line of text. A page is inflated the first time its position is
 * requested and is then kept in `pages`. `destroyItem` only detaches a page from the container, so
 * a later `instantiateItem` for that position re-adds the cached view. The page object handed to
 * the pager is the view itself, which is why `isViewFromObject` compares by reference.
 */
package com.tencent.gallerymanager.ui.main.sharespace.introduce

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.tencent.gallerymanager.R

class IntroPagerAdapter : PagerAdapter() {
    /**
     * One slot per page, and null means the page is not inflated yet. `getCount` returns this
     * list's size, so the list length sets the number of pages.
     */
    private val pages = mutableListOf<View?>(null, null, null)

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // `instantiateItem` returns the page view itself as its key, so a reference comparison is
        // enough.
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View

        // The view leaves the pager but stays cached in `pages`, so it is reused the next time
        // this position comes back.
        container.removeView(view)
    }

    override fun getCount(): Int {
        return pages.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Each position is inflated at most once; swiping from page 0 to 2 and back to 0 reuses
        // page 0's cached view.
        if (null == pages[position]) {
            pages[position] =
                LayoutInflater.from(container.context).inflate(R.layout.item_introduce_share_space, container, false)
                    .apply {
                        // Positions 0 and 1 get their own picture and text pair; any other
                        // position, here only 2, gets the third pair.
                        val (iconRes, descRes) = when (position) {
                            0 -> R.mipmap.introduction_bg1 to R.string.share_space_intro_text_1
                            1 -> R.mipmap.introduction_bg2 to R.string.share_space_intro_text_2
                            else -> R.mipmap.introduction_bg3 to R.string.share_space_intro_text_3
                        }

                        findViewById<ImageView>(R.id.iv_intro).setImageResource(iconRes)
                        findViewById<TextView>(R.id.tv_desc).apply {
                            setText(descRes)

                            // If the asset font cannot be loaded, the exception is printed and the
                            // text keeps its default typeface.
                            try {
                                typeface = Typeface.createFromAsset(context.assets, "tttgb-medium.ttf")
                            }catch (t:Exception) {
                                t.printStackTrace()
                            }
                        }
                    }
        }

        // This relies on `destroyItem` having detached the cached view, because Android's
        // `addView` rejects a child that already has a parent.
        container.addView(pages[position])
        return pages[position]!!
    }
}
