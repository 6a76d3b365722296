/*
 * Shows a list of teachers, each row with avatar, name, note count, fan count, location and an
 * invite button, and sends an invite request when that button is tapped. The rows live in list;
 * onBindViewHolder fills a row and wires its clicks, and invite calls the web API for the row's
 * id. InviteTeacherSubscriber later swaps the row at that index for the server's version and calls
 * setlist, which rebinds every row so the button shows its invited look.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garbenia.app.R
import com.garbenia.app.model.MoreTeachersMsg
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.person.PersonalHomePageActivity

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionMoreTeacherAdapter(private val context: Context) : RecyclerView.Adapter<InstitutionMoreTeacherAdapter.InviteViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Backing rows for the adapter; callers replace it through setlist, and
     * InviteTeacherSubscriber edits it in place before passing it back.
     */
    var list: MutableList<MoreTeachersMsg> = mutableListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteViewHolder {
        val view = inflater.inflate(R.layout.item_more_teacher, parent, false)
        return InviteViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InviteViewHolder, position: Int) {
        holder.nameText.text = list.get(position).name
        holder.writeText.text = list.get(position).note_num.toString()
        holder.fanseText.text = list.get(position).fans_num.toString()
        holder.addressText.text = list.get(position).location
        // The avatar is loaded as a circular bitmap, and the same color resource fills the slot
        // while loading and when the load fails.
        Glide.with(context)
                .asBitmap().load(list.get(position).avatar)
                .transform(CircleCrop())
                .placeholder(R.color.dracula_album_dropdown_count_text)
                .error(R.color.dracula_album_dropdown_count_text)
                .into(holder.avatarimg)

        // The lambda keeps the position from bind time, so it points at the right teacher only
        // while every list change goes through setlist or another notify call that rebinds the
        // rows.
        holder.invitlayout.setOnClickListener { invite(position) }
        holder.avatarimg.setOnClickListener {

            // Rows without a user_id ignore avatar taps.
            val user_id = list.get(position).user_id
            if (user_id != null) {
                PersonalHomePageActivity.start(context, user_id)
            }
        }



        // 0 = not invited yet, 1 = already invited; any other value leaves the row untouched
        if (list.get(position).is_invited == 0) {
            // Each property is set in both branches because holders are recycled, so a row bound
            // earlier in the other state would otherwise keep its old button look and
            // clickability.
            holder.invitimg.visibility = View.GONE
            holder.invittext.text = "+邀请"
            holder.invittext.setTextColor(context.getResources().getColor(R.color.color_BFCC62))
            holder.invitlayout.setBackgroundResource(R.drawable.bg_green_border)
            holder.invitlayout.isClickable = true
        } else if (list.get(position).is_invited == 1) {
            holder.invitimg.visibility = View.VISIBLE

            holder.invittext.setText("已邀请")
            holder.invittext.setTextColor(context.getResources().getColor(R.color.color_808080))

            holder.invitlayout.setBackgroundResource(R.drawable.bg_gray_border)
            // This runs after setOnClickListener, which marks the layout clickable, so this false
            // is what stays; a non-clickable view does not deliver the tap, which stops an invited
            // teacher from being invited again through this row.
            holder.invitlayout.isClickable = false
        }

    }


    /**
     * Stores the given list reference without copying it and redraws every row;
     * InviteTeacherSubscriber passes back the same list it just edited.
     */
    fun setlist(list: MutableList<MoreTeachersMsg>) {
        this.list = list
        notifyDataSetChanged()
    }


    class InviteViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var avatarimg = itemview.findViewById<ImageView>(R.id.item_institution_inviterecyclerview_avatarimg)
        var nameText = itemview.findViewById<TextView>(R.id.item_institution_inviterecyclerview_name)
        var stateText = itemview.findViewById<TextView>(R.id.item_institution_inviterecyclerview_state)
        var fanseText = itemview.findViewById<TextView>(R.id.item_institution_inviterecyclerview_fanse)
        var addressText = itemview.findViewById<TextView>(R.id.item_institution_inviterecyclerview_address)
        var writeText = itemview.findViewById<TextView>(R.id.item_institution_inviterecyclerview_writenumber)

        var invitlayout = itemview.findViewById<LinearLayout>(R.id.item_institution_inviterecyclerview_statue_layout)
        var invitimg = itemview.findViewById<ImageView>(R.id.item_institution_inviterecyclerview_statue_img)
        var invittext = itemview.findViewById<TextView>(R.id.item_institution_inviterecyclerview_statue_text)
    }


    /**
     * Does nothing when the row has no id; otherwise the request runs on the io scheduler and its
     * reply reaches InviteTeacherSubscriber on the main thread, together with the index so the
     * reply replaces the same position.
     */
    private fun invite(index: Int) {

        val id = list.get(index).id
        if (id != null) {
            ServiceGenerator.webApi().inviteInstitutionTeacher(id)
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(InviteTeacherSubscriber(context, true, this, index))

        }
    }
}
