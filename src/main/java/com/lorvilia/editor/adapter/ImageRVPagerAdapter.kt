/*
 * Shows a list of EditableImage entries as pages. Each page loads its url into the photoview
 * through Glide. The rotation angle comes from the hm map, keyed by adapter position, so the
 * rotation stays tied to a position rather than to the image object.
 */
package com.lorvilia.editor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorvilia.R
import com.lorvilia.editor.image.EditableImage

class ImageRVPagerAdapter( var mContext:Context, var images:ArrayList<EditableImage>, var hm:HashMap<Int,Float>) : RecyclerView.Adapter<ImageRVPagerAdapter.ImageRVPagerHolder>() {
    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ImageRVPagerHolder {
        return ImageRVPagerHolder(
                LayoutInflater.from(p0.context).inflate(R.layout.pager_image_rv, p0, false)
        )
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: ImageRVPagerHolder, position: Int) {
        // The rotation is set on every bind, and positions with no entry in hm fall back to 0f. A
        // recycled holder that showed a rotated image is reset instead of keeping its old angle.
        holder.photoview.rotation = if (hm.containsKey(position)){
                           hm[position]!!
                       }else{
                           0f
                       }
        // Only urls starting with "http:" or "https:" get disk caching of the decoded resource.
        // Any other url is loaded with Glide's default settings.
        if ( images[position].url.startsWith("http:") || images[position].url.startsWith("https:") ){
            Glide.with(mContext)
                    .load(images[position].url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.photoview)
        }else{
            Glide.with(mContext)
                    .load(images[position].url)
                    .into(holder.photoview)
        }
    }

    /**
     * The three views are looked up once, when the holder is created from pager_image_rv, so
     * binding never searches the view tree again.
     */
    class ImageRVPagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llScale: LinearLayout = itemView.findViewById(R.id.ll_scale)
        var img: ImageView = itemView.findViewById(R.id.img_rv_scale)
        var photoview: ImageView = itemView.findViewById(R.id.photoview)
    }
}
