/*
 * Shows the image option panel inside ImageEditorActivity, where the user can pick a scale, rotate
 * or crop. A scale button only previews: setImageScale stores the choice in tempScale, highlights
 * it and asks the activity to refresh. Confirming copies tempScale into scaleType and hides the
 * panel, while cancelling reapplies scaleType. Listeners are bound in onActivityCreated, after
 * onCreateView has built the view.
 */
package com.lorvilia.editor.image

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lorvilia.R
import com.yalantis.ucrop.UCrop

import java.io.File

/**
 * 依托于imageeditoractivty的附着的fragment
 */
class ImageOptionFragment: Fragment() {

    var myView : View? = null

    /**
     * Confirmed scale code: 1, 2 and 3 match the 3:4, 1:1 and 4:3 buttons.
     */
    var scaleType = 1//默认为3/4比例
    /**
     * Scale being previewed while the panel is open but not yet confirmed.
     */
    var tempScale = 1


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        myView = inflater.inflate(R.layout.include_image_option,container,false)
        return myView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListener()
    }

    /**
     * Index 0 shows the scale row; any other index hides it.
     */
    public fun setScaleStatus(index:Int){
        when(index){
            0->{view!!.findViewById<LinearLayout>(R.id.ll_scale).visibility = View.VISIBLE}
            else->view!!.findViewById<LinearLayout>(R.id.ll_scale).visibility = View.GONE
        }
    }

    /**
     * Starts a UCrop crop of the file at path, locked to 3:4 and capped at 300 by 400, writing to
     * a fixed file in the record folder on external storage; the host activity receives the
     * result.
     */
    fun setImagePath(path:String){

        val sourceUri = Uri.fromFile(File(path))//裁剪之前源文件路径
        val destUri = Uri.fromFile(File(Environment.getExternalStorageDirectory().path+"/record/", "icon_18_2.jpg"))//裁剪之后图片要放的位置
        UCrop.of(sourceUri,destUri)
            .withAspectRatio(3f,4f)
            .withMaxResultSize(300,400)
            .start(activity!!)

    }

    private fun initListener(){
        view!!.findViewById<ImageView>(R.id.img_cancel).setOnClickListener {
            // Reapplies the last confirmed scale, so a choice that was previewed and then
            // cancelled is dropped.
            setImageScale(scaleType)
            (activity as ImageEditorActivity)?.let {
                it.optionShow(false)
            }
        }
        view!!.findViewById<TextView>(R.id.tv_3_4).setOnClickListener {
            setImageScale(1)
        }
        view!!.findViewById<TextView>(R.id.tv_1_1).setOnClickListener {
            setImageScale(2)
        }
        view!!.findViewById<TextView>(R.id.tv_4_3).setOnClickListener {
            setImageScale(3)
        }

        view!!.findViewById<ImageView>(R.id.img_ok).setOnClickListener {
            scaleType = tempScale
            (activity as ImageEditorActivity)?.let {
                it.optionShow(false)
                it.refreshImageScale(scaleType)
            }
        }

        view!!.findViewById<ImageView>(R.id.img_rotation).setOnClickListener {
            (activity as ImageEditorActivity)?.let {
                // Each tap rotates by -90 through the activity.
                it.setRotation(-90)
            }
        }

    }

    private fun setImageScale(type:Int){

        // Resets all three labels to white before the chosen one is highlighted, so at most one
        // stays highlighted; a type outside 1 to 3 leaves all of them white.
        view!!.findViewById<TextView>(R.id.tv_3_4).setTextColor(resources.getColor(R.color.white))
        view!!.findViewById<TextView>(R.id.tv_1_1).setTextColor(resources.getColor(R.color.white))
        view!!.findViewById<TextView>(R.id.tv_4_3).setTextColor(resources.getColor(R.color.white))
        tempScale = type
        (activity as ImageEditorActivity)?.let {
            it.refreshImageScale(tempScale)
        }

        when (type) {
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_3_4).setTextColor(resources.getColor(R.color.img_option_text))
            }

            2 -> {
                view!!.findViewById<TextView>(R.id.tv_1_1).setTextColor(resources.getColor(R.color.img_option_text))
            }

            3 -> {
                view!!.findViewById<TextView>(R.id.tv_4_3).setTextColor(resources.getColor(R.color.img_option_text))

            }

        }

    }



}
