/*
 * Lists nearby people in a RecyclerView, showing up to three institution cards at the top and
 * every other entry as a full row. getItemViewType picks the card kind from position and
 * isInstitution, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts to
 * TopHolder or OtherHolder and fills it from the bean at that position. OtherHolder adds a
 * see-more button on the row just after the top cards, and both holders open the person detail
 * screen when tapped.
 */
package com.garbenia.app.ui.home

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garbenia.startPersonDetailActivity
import com.garbenia.app.R
import com.garbenia.app.bean.LocationPeopleBean
import com.garbenia.app.ui.activity.MoreInstitutionActivity
import com.lorvilia.extension.getDp
import kotlinx.android.synthetic.main.item_location_bottom.view.btn_see_more
import kotlinx.android.synthetic.main.item_location_bottom.view.tv_des
import kotlinx.android.synthetic.main.item_location_bottom.view.tv_location
import kotlinx.android.synthetic.main.item_location_bottom.view.tv_role
import kotlinx.android.synthetic.main.item_location_top.view.*
import org.jetbrains.anko.startActivity

class HomeLocationAdapter(
    val activity: Activity,
    var data: List<LocationPeopleBean>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes; they are only compared with each other, so any two distinct values behave
     * the same.
     */
    var type_top = 0
    var type_other = 1
    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only positions 0 to 2 can become top cards, and only when their bean is an institution;
        // an institution at position 4, for example, still gets type_other.
        return if (position <= 2 && data[position].isInstitution) type_top
        else
            type_other
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == type_top) {
            val itemView =
                LayoutInflater.from(activity).inflate(R.layout.item_location_top, parent, false)
            TopHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(activity).inflate(R.layout.item_location_bottom, parent, false)
            OtherHolder(itemView)
        }

    }

    /**
     * getItemViewType(0) == type_top tells OtherHolder whether the list starts with top cards,
     * which decides if the see-more button may appear.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == type_top) {
            (holder as TopHolder).setView(activity, data[position])
        } else {
            (holder as OtherHolder).setView(activity, data[position], getItemViewType(0) == type_top)
        }
    }

    class OtherHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setView(activity: Activity, bean: LocationPeopleBean, isContainTop: Boolean) {
            // Reset first because holders are recycled; a row that showed the button for an
            // earlier position would otherwise keep it.
            itemView.btn_see_more.visibility = View.GONE
            // Position 3 is the first row after the three top slots, so the button sits right
            // below them; this reads the holder's adapterPosition rather than the index passed to
            // onBindViewHolder.
            if (adapterPosition == 3&&isContainTop) {
                itemView.btn_see_more.visibility = View.VISIBLE
                itemView.btn_see_more.setOnClickListener {
                    activity.startActivity<MoreInstitutionActivity>()
                }
            }
            Glide.with(activity).asBitmap().load(bean.avatar).placeholder(R.color.dracula_album_dropdown_count_text).transform(
                CircleCrop()
            ).into(itemView.img_avatar)
            itemView.tv_name.text = bean.name
            itemView.tv_dic.text = bean.distance
            itemView.setOnClickListener {
                // Tapping a row opens the detail screen with this bean's id and roleType.
                startPersonDetailActivity(activity, bean.id, bean.roleType)
            }
            itemView.tv_location.text = bean.location
            itemView.tv_des.text = bean.des
            itemView.tv_role.text = bean.role
            itemView.tv_role.setBackgroundResource(bean.roleBac)

        }
    }

    class TopHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setView(activity: Activity, peopleBean: LocationPeopleBean) {
            // Outer cards get 17dp on their outer side and 6dp everywhere else: position 0 gets
            // left 17 and right 6, position 1 gets 6 and 6, and position 2 gets 6 and 17.
            var pos = adapterPosition
            var l = 6.getDp()
            var r = 6.getDp()
            if (pos == 0)
                l = 17.getDp()
            if (pos == 2)
                r = 17.getDp()
            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                leftMargin = l
                rightMargin = r
            }
            val element = peopleBean.institutionsBean
            // An id of -1 marks an empty slot: its content is hidden and binding stops, so no
            // image, text or click listener is set for it.
            if (element.id == -1) {
                itemView.ll_parent.visibility = View.GONE
                return
            } else {
                itemView.ll_parent.visibility = View.VISIBLE
            }
            Glide.with(activity).asBitmap().load(element.avatar).placeholder(R.color.dracula_album_dropdown_count_text).transform(
                CircleCrop()
            ).into(itemView.img_avatar)
            itemView.tv_name.text = element.name
            // A null or empty distance shows the literal "**km" text instead.
            itemView.tv_dic.text = element.distance.takeIf { !it.isNullOrEmpty() } ?: "**km"
            itemView.btn_see.setOnClickListener {
                // Unlike OtherHolder, this passes user_id rather than id, together with the fixed
                // role string "institution".
                startPersonDetailActivity(activity, element.user_id, "institution")
            }
        }
    }


}
