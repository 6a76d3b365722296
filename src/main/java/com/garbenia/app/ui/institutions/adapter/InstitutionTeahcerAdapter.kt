/*
 * Binds a list of institution teachers into RecyclerView rows. Each row shows a circle-cropped
 * avatar, the name and one joined tag line, and tapping a row opens that teacher's personal home
 * page by user id.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garbenia.app.R
import com.garbenia.app.model.InstitutionTeacherMsg
import com.garbenia.app.ui.person.PersonalHomePageActivity

/**
 * The list is used as passed in, so any change to it only shows after the adapter is notified.
 */
class InstitutionTeahcerAdapter(private val context: Context?, private val list: ArrayList<InstitutionTeacherMsg>) : RecyclerView.Adapter<InstitutionTeahcerAdapter.TeacherViewHolder>() {
    class TeacherViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var nametext: TextView = item.findViewById(R.id.item_fragment_institution_teacher_name)
        var tagtext: TextView = item.findViewById(R.id.item_fragment_institution_teacher_tag)
        var img: ImageView = item.findViewById(R.id.item_fragment_institution_teacher_img)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): TeacherViewHolder {
        val inflater: View = LayoutInflater.from(context).inflate(R.layout.item_fragemnt_institutionteacher_recyclerview, p0, false)
        return TeacherViewHolder(inflater)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(p0: TeacherViewHolder, p1: Int) {
        // A non-null context is required on every bind; a missing or failed avatar falls back to
        // the default head drawable.
        Glide.with(context!!)
            .asBitmap()
            .load(list[p1].avatar)
            .transform(CircleCrop())
            .placeholder(R.drawable.ic_default_head)
            .error(R.drawable.ic_default_head)
            .into(p0.img)
        p0.nametext.text = list[p1].name
        //s拼接标签，超过13个字符时截断并加省略号
        var s: String = " "
        for (i in list[p1].tags) {
            s += i.name
            if (s.length > 13){
                s = s.substring(0,13)
                s += "..."
                break
            }
        }
        p0.tagtext.text = s
        // The listener keeps the position from this bind and needs a non-null user_id when tapped.
        p0.itemView.setOnClickListener { PersonalHomePageActivity.start(context,list[p1].user_id!!) }

    }
}
