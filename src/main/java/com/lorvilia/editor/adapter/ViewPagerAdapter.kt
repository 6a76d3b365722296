/*
 * Feeds a ViewPager with one page per EditableImage. Each page is inflated from the editor image
 * layout, sized by the image's ratio and loaded from its url. It is then added to the pager
 * container, and removed again when the pager discards it.
 */
package com.lorvilia.editor.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lorvilia.R
import com.lorvilia.editor.image.EditableImage
import com.lorvilia.editor.image.RatioImageView

class ViewPagerAdapter(val images:ArrayList<EditableImage>) :PagerAdapter(){

    lateinit var imageView:RatioImageView

    override fun isViewFromObject(p0: View, p1: Any): Boolean {
        // The page view itself serves as the key object, since instantiateItem returns the view.
        return p0 == p1
    }


    override fun getCount(): Int {
        return images.size
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_editor_image,container,false)
        val imageView = view.findViewById<RatioImageView>(R.id.imageView)
        val image = images[position]
        imageView.setRatio(image.ratio)
        imageView.setUrl(image.url)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

}
