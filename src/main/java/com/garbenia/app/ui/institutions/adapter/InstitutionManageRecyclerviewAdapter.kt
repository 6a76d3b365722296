/*
 * Lists an institution's teachers and offers two row actions: pin to top and remove. Removal goes
 * through one shared dialog. The delete icon fills in the dialog's title and tip, stores the row
 * position in the Onclick listener, and shows the dialog; its confirm then calls delet. Pinning
 * calls the API directly. Both requests hand their results to subscribers that edit list and call
 * setlist on the main thread. So list and dialog are state shared between this adapter and those
 * subscribers.
 */
package com.garbenia.app.ui.institutions.adapter

import android.app.Dialog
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
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.deletTeacherDialog
import com.garbenia.app.ui.institutions.settiptext
import com.garbenia.app.ui.institutions.settitletext
import com.garbenia.app.ui.person.PersonalHomePageActivity

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionManageRecyclerviewAdapter(private val context: Context) : RecyclerView.Adapter<InstitutionManageRecyclerviewAdapter.ManageViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Replaced whole by setlist, and changed in place by the subscribers before they call setlist.
     */
    var list: MutableList<InstitutionTeacherMsg> = mutableListOf()
    var onclick: Onclick
    var dialog: Dialog
    /**
     * The dialog is built with the listener, so the listener must exist first. Its starting index
     * 1 is replaced by setindex before any row shows the dialog.
     */
    init {
        onclick = Onclick(1)
        dialog = deletTeacherDialog(context, onclick)
    }
    /**
     * Looks up each row view once per holder, so binding does not search the view tree again.
     */
    class ManageViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var avatarimg = itemview.findViewById<ImageView>(R.id.item_institution_managerecyclerview_img)
        var nameText = itemview.findViewById<TextView>(R.id.item_institution_managerecyclerview_name)
        var stateText = itemview.findViewById<TextView>(R.id.item_institution_managerecyclerview_state)
        var fanseText = itemview.findViewById<TextView>(R.id.item_institution_managerecyclerview_fanse)
        var addressText = itemview.findViewById<TextView>(R.id.item_institution_managerecyclerview_address)
        var writeText = itemview.findViewById<TextView>(R.id.item_institution_managerecyclerview_writenumber)
        var upimg = itemview.findViewById<ImageView>(R.id.item_institution_managerecyclerview_upimg)
        var deletimg = itemview.findViewById<ImageView>(R.id.item_institution_managerecyclerview_deletimg)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManageViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        var view = inflater.inflate(R.layout.item_institution_manageteachers_recyclerview, parent, false)
        return ManageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ManageViewHolder, position: Int) {
        holder.nameText.text = list[position].name
        holder.writeText.text = list[position].note_num.toString()
        holder.fanseText.text = list[position].fans_num.toString()
        holder.addressText.text = list[position].location
        Glide.with(context).asBitmap().load(list[position].avatar)
                .transform(CircleCrop())
                .placeholder(R.color.dracula_album_dropdown_count_text)
                .error(R.color.dracula_album_dropdown_count_text)
                .into(holder.avatarimg)
        // The bind-time position is passed to the shared listener, so confirming the dialog
        // deletes this row.
        holder.deletimg.setOnClickListener { settitletext("是否删除" +list[position].name + "?")
            settiptext("移除该老师后将不会留在" + list[position].institution_name + "，\n将会向该老师发送通知")
            onclick.setindex(position)
            dialog.show()}
        holder.upimg.setOnClickListener { up(position) }
        // The profile opens only when the teacher has a user id.
        holder.avatarimg.setOnClickListener {
            val user = list[position].user_id
            if (user != null) {
                PersonalHomePageActivity.start(context, user)
            }
        }
        // is_top 1 shows the pinned icon and disables clicks. 0 shows the pin icon and enables
        // them.
        if (list[position].is_top == 1) {
            holder.upimg.setImageResource(R.mipmap.ic_institution_manage_top)
            holder.upimg.isClickable = false
        }
        else if (list[position].is_top == 0) {
            holder.upimg.setImageResource(R.mipmap.ic_institution_manage_up)
            holder.upimg.isClickable = true
        }
    }
    /**
     * Swaps the reference and redraws all rows. The subscribers pass back the same list they just
     * edited.
     */
    fun setlist(list: MutableList<InstitutionTeacherMsg>) {
        this.list = list
        notifyDataSetChanged()
    }
    /**
     * Does nothing when the teacher has no id. Otherwise UpTeacherSubscriber gets the response on
     * the main thread and moves the row to the top.
     */
    private fun up(index: Int) {
        //调用接口
        val id = list[index].id
        if (id != null) {
            ServiceGenerator.webApi().topInstitutionTeacher(id)
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UpTeacherSubscriber(context, true, this, index))
        }
    }
    // Confirm listener of the delete dialog; removes the teacher at the index set before the dialog is shown
    inner class Onclick(private var index: Int) : View.OnClickListener {
        /**
         * Deletes whatever row index setindex stored last.
         */
        override fun onClick(v: View) {
                delet(index)
            }
        fun setindex(index: Int) {
            this.index = index
        }

    }

        /**
         * Follows the same pattern as up. The difference is that DeletTeacherSubscriber also
         * closes the dialog.
         */
        private fun delet(index: Int){
        //调用接口
            val id = list[index].id
            if (id != null) {
                ServiceGenerator.webApi().deletInstitutionTeacher(id)
                        .subscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(DeletTeacherSubscriber(context, true, this, index))
            }
    }

}
