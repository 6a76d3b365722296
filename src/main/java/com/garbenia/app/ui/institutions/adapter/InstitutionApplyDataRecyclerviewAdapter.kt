/*
 * A RecyclerView adapter that shows qualification photos as rounded thumbnails. Tapping a photo
 * opens a SelectPop with a replace option and a delete option. Replace asks for camera and storage
 * permissions and then opens Matisse for one image, using a request code built from the position
 * and flag. Delete removes the item from the list, and items that have a nonzero id are also added
 * to the shared deletlist. setactivity has to be called before any tap, because the popup and
 * Matisse both use mactivity. The Onclick handler does the same delete and replace work for the
 * deletPhotoDialog.
 */
package com.garbenia.app.ui.institutions.adapter

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.garbenia.app.R
import com.garbenia.app.model.InstitutionApplyQualficationMsg
import com.garbenia.app.ui.institutions.deletPhotoDialog
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.ToastUtils
import com.lorvilia.popup.SelectPop
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.util.ArrayList

/**
 * canclick decides whether the thumbnails respond to taps. flag keeps this adapter's request codes
 * apart from those of other adapters. texttip is shown while the list is empty.
 */
class InstitutionApplyDataRecyclerviewAdapter(private val context: Context,private val canclick:Boolean,private val flag:Int,private val texttip:TextView):RecyclerView.Adapter<InstitutionApplyDataRecyclerviewAdapter.ApplyDataViewHolder>(){
    lateinit var mactivity:Activity
    val inflater=LayoutInflater.from(context)
    var list:MutableList<InstitutionApplyQualficationMsg> =ArrayList()
    /**
     * Starts with index 0; setid changes which item the dialog's buttons act on.
     */
    val onclick=Onclick(0)
    var dialog:Dialog= deletPhotoDialog(context,onclick)
    companion object{
        // Because it sits in the companion object, one deletlist is shared by every adapter
        // instance and outlives each of them.
        var deletlist=ArrayList<InstitutionApplyQualficationMsg>(0)
    }
    class ApplyDataViewHolder(itemview: View):RecyclerView.ViewHolder(itemview) {
        var img= itemview.findViewById<ImageView>(R.id.item_institution_applydata_img)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ApplyDataViewHolder {
        val view=inflater.inflate(R.layout.item_institution_applydata_recyclerview,p0,false)
        return ApplyDataViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(p0: ApplyDataViewHolder, p1: Int) {
        // The 6 dp radius is converted to pixels for RoundedCorners. The same color resource is
        // used for both the placeholder and the error image.
        Glide.with(context).asBitmap().load(list[p1].path).transform(RoundedCorners(DpUtils.dip2px(context,6f))).placeholder(R.color.dracula_album_dropdown_count_text).error(R.color.dracula_album_dropdown_count_text).into(p0.img)
        // Captures the bind-time position. This stays correct because every removal goes through
        // setlist, whose notifyDataSetChanged rebinds all rows with fresh positions.
        p0.img.setOnClickListener { finishAlert(p1) }
        // This has to come after setOnClickListener, because setting a listener makes the view
        // clickable again.
        if(!canclick) {
            p0.img.isClickable = false
        }
        else{
            p0.img.isClickable = true
        }
    }
    /**
     * Keeps the caller's list itself rather than a copy, so later removals here also change the
     * caller's list.
     */
    fun setlist(list: MutableList<InstitutionApplyQualficationMsg>){
        if(list.isEmpty()){
            texttip.visibility=View.VISIBLE
        }else{
            texttip.visibility=View.GONE
        }
        this.list=list
        notifyDataSetChanged()
    }
    fun setactivity(activity: Activity){
        this.mactivity=activity
    }
    /**
     * Returns a copy, so the caller can change it without affecting the adapter.
     */
    fun getlist():MutableList<InstitutionApplyQualficationMsg>{
        var templist=ArrayList<InstitutionApplyQualficationMsg>()
        templist.addAll(list)
        return templist
    }
    private fun obtainImage(int: Int) {
        AndPermission.with(context)
                .runtime()
                .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted {
                    // The result goes back to mactivity with the code int+flag*10. For example,
                    // position 2 and flag 1 give 12.
                    Matisse.from(mactivity)
                            .choose(MimeType.ofImage(), false)
                            .showSingleMediaType(true)
                            .autoHideToolbarOnSingleTap(true)
                            .countable(true)
                            .maxSelectable(1)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .capture(true)
                            .captureStrategy(CaptureStrategy(true, "com.garbenia.fileprovider"))
                            .thumbnailScale(0.8f)
                            .imageEngine(Glide4Engine())
                            // the request code carries both the item position and this adapter's flag
                            .forResult(int+flag*10)
                }
                .onDenied {
                    ToastUtils.show("获取权限失败")
                }
                .start()
    }
    fun finishAlert(index:Int){
        var select=object:SelectPop.ICallBackSelect{
            override fun onSelect(select: Int) {
                // 0 and 1 match the order of the two labels passed to setData.
                if(select==0){
                    obtainImage(index)
                }else if(select==1){
                    // An item with id 0 is only dropped from the list; any other id is also
                    // recorded in deletlist.
                    if(list[index].id!=0){
                        deletlist.add(list[index])
                    }
                    list.removeAt(index)
                    // Passing the same list back re-checks whether the tip should show and redraws
                    // every row.
                    setlist(list)
                }

            }

        }
        var pop=SelectPop(mactivity,select)
        pop.setData("替换照片","删除照片")
        pop.show()
    }
    inner class Onclick(private var index:Int):View.OnClickListener{
        override fun onClick(p0: View?) {

            // The delete button closes the dialog first and then removes the item at the stored
            // index, the same way finishAlert does.
            if(p0?.id==R.id.dialog_insitution_photodelet_deletbutton){
                if(dialog.isShowing){
                    dialog.dismiss()
                }
                if(list[index].id!=0){
                    deletlist.add(list[index])
                }
                list.removeAt(index)
                setlist(list)
            }else if(p0?.id==R.id.dialog_insitution_photoreplace_replacebutton&&dialog.isShowing){
                dialog.dismiss()
                obtainImage(index)
            }

        }
        fun setid(index: Int){
            this.index=index
        }
    }

}
