/*
 * Lists teachers an institution can invite. Each row shows the teacher's name, note count, fan
 * count, location and a circle-cropped avatar, with an invite button. onBindViewHolder draws the
 * button in one of two states based on is_invited. Tapping an uninvited button calls invite, which
 * sends the teacher's id on an IO thread. Back on the main thread, invite puts the entry returned
 * by the server at the same position and redraws the list. Tapping the avatar opens the teacher's
 * personal home page when user_id is present.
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
import com.garbenia.app.model.InstitutionInviteTeacherJson
import com.garbenia.app.model.MoreTeachersMsg
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.person.PersonalHomePageActivity
import com.garbenia.app.utils.ToastUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionInvateRcyclerviewAdapter(private val context: Context) :
        RecyclerView.Adapter<InstitutionInvateRcyclerviewAdapter.InviteViewHolder>() {
    val inflater = LayoutInflater.from(context)
    /**
     * invite casts this list to MutableList, so the list passed to setlist must support removing
     * and inserting items.
     */
    var list: List<MoreTeachersMsg> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteViewHolder {
        val view = inflater.inflate(R.layout.item_institution_inviteteachers_recyclerview, parent, false)
        return InviteViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InviteViewHolder, position: Int) {
        holder.nameText.text = list[position].name
        holder.writeText.text = list[position].note_num.toString()
        holder.fanseText.text = list[position].fans_num.toString()
        holder.addressText.text = list[position].location
        // The avatar is loaded as a bitmap and cropped to a circle. The same color resource is
        // shown while it loads and if the load fails.
        Glide.with(context).asBitmap().load(list[position].avatar).transform(CircleCrop())
                .placeholder(R.color.dracula_album_dropdown_count_text)
                .error(R.color.dracula_album_dropdown_count_text).into(holder.avatarimg)
        holder.invitlayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                invite(position)
            }
        })
        holder.avatarimg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing happens when user_id is null.
                list[position].user_id?.let {
                    PersonalHomePageActivity.start(context, it)
                }
            }

        })
        // This block runs after the listeners are set because setOnClickListener makes the view
        // clickable. The isClickable value set here is what decides whether taps reach invite. For
        // example, is_invited 1 shows the check image and gray border and ignores taps. A value
        // other than 0 or 1 leaves the button as the recycled holder last showed it.
        if (list[position].is_invited == 0) {
            holder.invitimg.visibility = View.GONE
            holder.invittext.text = "+邀请"
            holder.invittext.setTextColor(context.resources.getColor(R.color.color_BFCC62))
            holder.invitlayout.setBackgroundResource(R.drawable.bg_green_border)
            holder.invitlayout.isClickable = true
        } else if (list[position].is_invited == 1) {
            holder.invitimg.visibility = View.VISIBLE
            holder.invittext.text = "已邀请"
            holder.invittext.setTextColor(context.resources.getColor(R.color.color_808080))
            holder.invitlayout.setBackgroundResource(R.drawable.bg_gray_border)
            holder.invitlayout.isClickable = false
        }
    }

    /**
     * Keeps the list by reference. invite later edits this same object in place before passing it
     * back here.
     */
    fun setlist(list: List<MoreTeachersMsg>) {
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

    private fun invite(index: Int) {
        // A null id sends no request, and the row keeps its uninvited look.
        list[index].id?.let {
            // The request runs on an IO thread, but results are delivered on the main thread. That
            // way the list edits and the redraw below happen on the UI thread.
            ServiceGenerator.webApi().inviteInstitutionTeacher(it)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<InstitutionInviteTeacherJson>(context,true) {
                    override fun onNext(teacherjson: InstitutionInviteTeacherJson) {
                        // Code 0 counts as success. Any other code shows the server's message and
                        // leaves the row as it was. On success, inviting row 2 removes element 2
                        // and inserts the first returned entry at index 2. The button state then
                        // follows that entry's is_invited.
                        if (teacherjson.code == 0) {
                            // replace the entry with the updated one returned by the server
                            (list as MutableList<MoreTeachersMsg>).removeAt(index)
                            (list as MutableList<MoreTeachersMsg>).add(index, teacherjson.data[0])
                            // setlist passes in the same list object and calls
                            // notifyDataSetChanged, so every row is redrawn, not only the changed
                            // one.
                            setlist(list)
                        } else {
                            ToastUtils.show(teacherjson.message)
                        }
                    }

                    // On a network or parse failure the list is left unchanged and a generic toast
                    // is shown after the base handling.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ToastUtils.show("邀请失败")
                        e?.printStackTrace()
                    }
                })
        }
    }
}
