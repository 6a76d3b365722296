/*
 * Runs the second step of the institution application screen, where the user agrees to the
 * community rules and uploads up to three images each for a business license (type 1) and an
 * official letter (type 2). On start it reads the saved Profile, sorts its stored qualifications
 * into the two kinds, and asks the server to delete all of them. A failed delete sets isDelet to
 * false, and that blocks every later upload. Picked images are posted as multipart parts. The
 * reply then fills both grid adapters and replaces the profile's qualification list, which is
 * saved again. A separate link downloads a sample letter PDF to external storage.
 */
package com.garbenia.app.ui.institutions

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.Profile
import com.garbenia.app.model.InstitutionApplyMsg
import com.garbenia.app.model.InstitutionApplyQualficationMsg
import com.garbenia.app.model.InstitutionDeletQualificationJson
import com.garbenia.app.model.InstitutionQualificationJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.adapter.InstitutionApplyDataRecyclerviewAdapter
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.garbenia.app.widget.GridLayoutItemDecoration
import com.garbenia.getUser
import com.garbenia.saveUser
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Every view and adapter field is lateinit, so reading one before findViews or initViews has
 * assigned it throws UninitializedPropertyAccessException.
 */
class InstitutionApplydataActivity:BaseActivity(){
    lateinit var checkbox:CheckBox
    lateinit var ruletext:TextView
    lateinit var nextbutton:Button
    lateinit var ruletiptext:TextView
    /**
     * Besides showing a hint, this view's visibility is the next button's test for whether a
     * license has been supplied: while it is VISIBLE the user cannot continue. It is also handed
     * to the license adapter.
     */
    lateinit var licensetiptext:TextView
    lateinit var lettertiptext:TextView

    lateinit var licensedemotext:TextView
    lateinit var licenseimg:ImageView
    lateinit var licenseimglayout: LinearLayout
    lateinit var licenserecyclerview: RecyclerView
    /**
     * Both adapters are created with a type number (1 or 2) matching the tag used for picking and
     * uploading, plus the hint view that belongs to their section.
     */
    lateinit var letteradapter: InstitutionApplyDataRecyclerviewAdapter
    lateinit var licenseadapter: InstitutionApplyDataRecyclerviewAdapter

    /**
     * Built in initViews as the success dialog, but a failed download replaces it with an error
     * dialog. Any later successful download then shows that error dialog, because writefile shows
     * whatever instance this field holds.
     */
    lateinit var downdialg: Dialog
    /**
     * Shown when an upload is refused because real-name verification is missing. Its button
     * broadcasts the same action that this activity's own receiver is registered for.
     */
    private lateinit var rzdialog: Dialog
    lateinit var letterdonow:TextView
    lateinit var letterimglayout: LinearLayout
    lateinit var letterimg:ImageView
    lateinit var letterrecyclerview: RecyclerView
    /**
     * Filled only from the qualifications already stored in the profile when the screen opens,
     * never from upload replies.
     */
    var licensepaths= ArrayList<InstitutionApplyQualficationMsg>()
    var letterpaths=ArrayList<InstitutionApplyQualficationMsg>()
    private lateinit var profile: Profile
    /**
     * Upload gate checked in onActivityResult. It starts true and is set to false only when the
     * startup delete request fails or the server answers with a non-zero code. It is never set
     * back to true.
     */
    var isDelet:Boolean?=true

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_applydata)
        setStateBar(R.color.white)
    }
    /**
     * Binds every view field used by initViews and initRecyclerview. It has to run before them,
     * since those methods read the lateinit fields.
     */
    override fun findViews() {
        nextbutton=findViewById(R.id.institution_applydata_nextbutton)
        licensedemotext=findViewById(R.id.institution_applydata_licensedemo_choosetext)
        checkbox=findViewById(R.id.institution_applydata_rulecheckbox)
        ruletext=findViewById(R.id.institution_applydata_rulestext)
        ruletiptext=findViewById(R.id.institution_applydata_rulestiptext)
        licenseimglayout=findViewById(R.id.institution_applydata_licenseimglayout)
        licenseimg=findViewById(R.id.institution_applydata_licenseimg)
        letterimglayout=findViewById(R.id.institution_applydata_letterimglayout)
        letterdonow=findViewById(R.id.institution_applydata_letterdemo_downtext)
        letterimg=findViewById(R.id.institution_applydata_letterimg)
        licenserecyclerview=findViewById(R.id.institution_applydata_license_recyclerview)
        letterrecyclerview=findViewById(R.id.institution_applydata_letter_recyclerview)
        lettertiptext=findViewById(R.id.institution_applydata_letter_tiptext)
        licensetiptext=findViewById(R.id.institution_applydata_license_tiptext)

    }

    /**
     * Order matters here: profile must be loaded before iniimgs reads it, and the receiver is
     * registered first so the verification dialog's broadcast has a listener.
     */
    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "机构申请"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The !! throws if no user has been saved, so this screen assumes a signed-in user exists.
        profile= getUser(this)!!
        regist()
        initRecyclerview()
        iniimgs()
        downdialg= downloadDialog(this,"文件已下载至kegua文件夹下",R.mipmap.ic_institution_apply_submited)
        // The click does not dismiss the dialog itself. It only sends a broadcast whose action
        // matches the filter set up in regist.
        rzdialog= applystateDialog(mContext,"请先完成实名认证",R.mipmap.ic_institution_apply_submiterror,View.OnClickListener {
            val intent=Intent()
            intent.action="android.guestcount.choice.action"
            sendBroadcast(intent)

        })
        nextbutton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Two checks run in order: first the rules checkbox, then the license hint. The
                // letter section is not checked, so a user can continue with no letter images.
                if(!checkbox.isChecked){
                    ToastUtils.show("请确认《机构商户号社区规范》")
                    return
                }
                if(licensetiptext.visibility==View.VISIBLE){
                    ToastUtils.show("请选择并上传机构营业执照")
                    return
                }
                val intent=Intent(this@InstitutionApplydataActivity,InstitutionApplymessageActivity::class.java)
                startActivity(intent)
            }

        })
        licensedemotext.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                var intent=Intent(this@InstitutionApplydataActivity,InstitutionApplyLicensedemoActivity::class.java)
                startActivity(intent)
            }

        })
        letterdonow.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // The file name is placed after fileHost with String.format. The whole response
                // body is then streamed to disk in onNext.
                ServiceGenerator.webApi().download(String.format("%s/企业认证申请公函.pdf",ServiceGenerator.fileHost))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :BaseSubscriber<ResponseBody>(this@InstitutionApplydataActivity,true){
                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            // Builds a new failure dialog and assigns it to downdialg, dropping
                            // the success dialog for the rest of this activity's life.
                            downdialg=downloadDialog(mContext,"文件已下载失败",R.mipmap.ic_institution_apply_submiterror)
                            downdialg.show()
                        }

                        override fun onNext(t: ResponseBody) {
                            // Always writes to the same file under a kegua folder at the root of
                            // external storage, so each new download overwrites the last one.
                            val f=File(Environment.getExternalStorageDirectory(),"kegua/letterdemo.pdf")
                            writefile(f,t.byteStream())
                        }

                    })
            }

        })
        ruletext.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent=Intent(this@InstitutionApplydataActivity,InstitutionApplynotesActivity::class.java)
                startActivity(intent)
            }

        })
        checkbox.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if(p1){
                    ruletext.setTextColor(resources.getColor(R.color.color_BFCC62))
                    ruletiptext.setTextColor(resources.getColor(R.color.color_BFCC62))
                }else{
                    ruletext.setTextColor(resources.getColor(R.color.black))
                    ruletiptext.setTextColor(resources.getColor(R.color.color_666666))
                }
            }

        })
        // The tags 1 and 2 later serve as the Matisse request code and then as the upload type, so
        // they must stay the same as the adapters' type numbers.
        licenseimglayout.setOnClickListener(ImageListener(1))
        letterimglayout.setOnClickListener(ImageListener(2))
    }
    /**
     * Each grid has three columns, which matches the limit of three images per section enforced in
     * ImageListener.
     */
    private fun initRecyclerview() {
        licenseadapter= InstitutionApplyDataRecyclerviewAdapter(this,false,1,licensetiptext)
        letteradapter= InstitutionApplyDataRecyclerviewAdapter(this,false,2,lettertiptext)
        if(licenserecyclerview!=null){
            licenserecyclerview.layoutManager= GridLayoutManager(this,3)
        }
        if(letterrecyclerview!=null){
            letterrecyclerview.layoutManager= GridLayoutManager(this,3)
        }

        licenserecyclerview.addItemDecoration(GridLayoutItemDecoration(mContext,R.drawable.recyclerview_itemdecoration))
        letterrecyclerview.addItemDecoration(GridLayoutItemDecoration(mContext,R.drawable.recyclerview_itemdecoration))
        //设置图库适配器

        if(licenserecyclerview!=null){
            licenserecyclerview.adapter=licenseadapter
        }
        if(letterrecyclerview!=null){
            letterrecyclerview.adapter=letteradapter
        }
    }
    /**
     * Sorts the stored qualifications by type. Entries with any other type or a null path are
     * skipped. The whole list, skipped entries included, is then passed to delet.
     */
    private fun iniimgs()
    {
        LogUtil.e("qualification",profile.institution?.qualifications?.size.toString())
            if(profile!=null&&profile.institution!=null&&profile.institution?.qualifications!=null){
                var ifc=profile?.institution?.qualifications
                if (ifc == null) {
                    throw NullPointerException()
                }
                for (i in ifc){
                    // The type is checked before the null check, but the safe-call i?.type already
                    // makes a null element fail the comparison.
                    if(i?.type==1&&i!=null&&i.path!=null){
                        licensepaths.add(i)
                    }else if(i?.type==2&&i!=null&&i.path!=null){
                        letterpaths.add(i)
                    }
                }

                if(profile!=null&&profile.institution!=null&&profile?.institution?.qualifications!=null){
                    // Sends the delete request for every stored qualification. Its result decides
                    // isDelet, and so whether images picked later can be uploaded.
                    delet(ifc)
                }
                }
            }


    /**
     * Receives the Matisse result. requestCode is the tag passed to forResult, so it arrives as 1
     * for license or 2 for letter and goes straight to uploadImages as the type.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A cancelled picker, missing data or a null path list all return without any request.
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) return
        val paths = Matisse.obtainPathResult(data)
        if (paths == null) {
            return
        }
        LogUtil.e("img",isDelet.toString())
        if (isDelet==null){
            throw NullPointerException()
        }
        // When isDelet is false, the picked images are dropped without any message to the user.
        if (isDelet!!){
        uploadImages(requestCode,paths)
        }
    }

    /**
     * Registers the receiver for the action that rzdialog's button broadcasts. onDestroy
     * unregisters it, so this must run exactly once per instance.
     */
    private fun regist(){
        var filter=IntentFilter()
        filter.addAction("android.guestcount.choice.action")
        registerReceiver(reciever,filter)
    }
    /**
     * A property initializer runs during construction, so the receiver already exists by the time
     * regist uses it in initViews.
     */
    private val reciever=MyFinishReciever(this)
    /**
     * Dismisses any dialog still on screen before unregistering the receiver that regist added.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(downdialg!=null&&downdialg.isShowing){
            downdialg.dismiss()
        }
        if(rzdialog!=null&&rzdialog.isShowing){
            rzdialog.dismiss()
        }
        unregisterReceiver(reciever)

    }
    //tag 1:营业执照 2:公函
    inner class ImageListener(private val tag:Int):View.OnClickListener{
        /**
         * The picker limit is 3 minus the images the adapter already holds. For example, with 1
         * license image shown, obtainImage(1, 2) lets the user pick at most 2 more. With 3 already
         * shown, only a toast appears.
         */
        override fun onClick(p0: View?) {
            if(tag==1){
                if (licenseadapter.getlist().size==3){
                    ToastUtils.show("可上传图片数量以达到最大")
                    return
                }
                obtainImage(tag,3-licenseadapter.getlist().size)
            }else if(tag==2){
                if(letteradapter.getlist().size==3){
                    ToastUtils.show("可上传图片数量以达到最大")
                    return
                }
                obtainImage(tag,3-letteradapter.getlist().size)
            }

        }

    }

    /**
     * Asks for camera and storage permissions at runtime. The picker opens only if all are
     * granted, with tag as its request code, and a denial just shows a toast.
     */
    private fun obtainImage(tag:Int,num:Int) {
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.CAMERA","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE")
                .onGranted(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>?) {
                        Matisse.from(this@InstitutionApplydataActivity)
                                .choose(MimeType.ofImage(), false) // 选择 mime 的类型
                                .showSingleMediaType(true)
                                .autoHideToolbarOnSingleTap(true)
                                .countable(true)
                                .maxSelectable(num) // 图片选择的最多数量
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //图片方向
                                .capture(true)
                                .captureStrategy(CaptureStrategy(true, "com.garbenia.fileprovider"))
                                .thumbnailScale(0.8f) // 缩放比例
                                .imageEngine(Glide4Engine())
                                .forResult(tag)
                    }
                })
                .onDenied(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>?) {
                        ToastUtils.show("获取权限失败")
                    }
                }).start()
    }
    /**
     * Builds one multipart form: a "type" field ("1" when type is 1, otherwise "2") and one
     * "upload_files[]" part per local file. Only the parts list is passed to the API.
     */
    private fun uploadImages(type:Int,pathlist:List<String>) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("type", if (type == 1) "1" else "2")
        for (path in pathlist) {
            // Paths starting with https are treated as images already on the server and are not
            // sent again.
            if (path.startsWith("https")) continue
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), File(path) )
            builder.addFormDataPart("upload_files[]", FileUtil.getFileName(path), requestFile)
        }
        ServiceGenerator.webApi().applyInstitutionqualifications(builder.build().parts()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<InstitutionQualificationJson>(this,true){
                override fun onNext(t: InstitutionQualificationJson?) {
                    LogUtil.e("QUAl","${t?.code.toString()} ${t?.message}")
                    // On code 0, data holds the full set the server returned. It is split by type
                    // again, and each adapter gets its whole list through setlist, which replaces
                    // what was there before.
                    if(t!=null&&t.code==0){
                        val licenses=ArrayList<InstitutionApplyQualficationMsg>()
                        val letters=ArrayList<InstitutionApplyQualficationMsg>()
                        for (i in t.data){
                            if(i.type==1&&i!=null&&i.path!=null){
                                licenses.add(i)
                            }else if(i.type==2&&i!=null&&i.path!=null){
                                letters.add(i)
                            }
                        }
                        // These checks read licensepaths and letterpaths, which come from the
                        // startup profile, not the lists just built from the reply.
                        if (licensepaths.size!=0){
                            licensetiptext.visibility=View.GONE
                        }
                        if (letterpaths.size!=0){
                            lettertiptext.visibility=View.GONE
                        }
                        licenseadapter.setlist(licenses)
                        letteradapter.setlist(letters)
                        // Keeps the saved profile in step with the server. It creates the
                        // institution object if missing, or else replaces the qualification list
                        // contents with t.data, and then persists it with saveUser.
                        if (profile.institution == null) {
                            val msg=InstitutionApplyMsg()
                            msg.qualifications=t.data
                            profile.institution = msg
                        } else{
                            if(profile.institution!!.qualifications==null){
                                profile.institution!!.qualifications=t.data
                            }else{
                                profile.institution!!.qualifications!!.clear()
                                profile.institution!!.qualifications!!.addAll(t.data)
                            }


                        }
                        saveUser(mContext,profile)
                    }else if(t!=null&&t.code==1){
                        // Code 1 with the real-name verification message opens rzdialog. Any other
                        // code-1 message is shown as a toast. Other codes do nothing.
                        if(t.message.equals("请先完成实名认证")){
                            rzdialog.show()
                        }else{
                            ToastUtils.show(t.message)
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    LogUtil.e("QUALI",e.toString())
                    ToastUtils.show("图片上传失败")
                }

            })
    }


    /**
     * Loads url, or an empty string when it is null, as a bitmap with 6dp rounded corners. The
     * same color resource is shown while loading and on error.
     */
    private fun setImageView(view: ImageView, url: String?){
        Glide.with(mContext)
            .asBitmap()
            .load(url ?: "")
            .transform(RoundedCorners(DpUtils.dip2px(mContext, 6f)))
            .placeholder(R.color.dracula_album_dropdown_count_text)
            .error(R.color.dracula_album_dropdown_count_text)

            .into(view)
    }
    /**
     * Sends one delete request whose vararg holds the ids of all entries in p. Every branch
     * handles success and failure the same way; only the number of ids differs.
     */
    private fun delet(p:ArrayList<InstitutionApplyQualficationMsg>){
        LogUtil.e("delet",p.size.toString())
        // Only sizes 1 to 6 send a request. An empty list, or one with more than 6 entries, sends
        // nothing and leaves isDelet true.
        if(p.size!=0){
            if (p.size==1){
                // Each id goes through !!, so a null element or a null id throws here before any
                // request is made.
                ServiceGenerator.webApi().applyInstitutiondeletqualification(*intArrayOf(p[0]?.id!!)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :BaseSubscriber<InstitutionDeletQualificationJson>(this,true){
                        override fun onNext(t: InstitutionDeletQualificationJson?) {
                            if (t!=null&&t.code==0){
                                // On success the stored qualification list is emptied and the
                                // profile saved, so reopening the screen finds nothing to delete.
                                profile.institution!!.qualifications!!.clear()

                                saveUser(mContext,profile)}else{
                                // Any non-zero code, like a network error below, turns off uploads
                                // for the rest of this activity's life.
                                isDelet=false
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            isDelet=false
                            LogUtil.e("QUALI",e.toString())
                        }
                    })
            }else if (p.size==2){
                ServiceGenerator.webApi().applyInstitutiondeletqualification(*intArrayOf(p[0]?.id!!,p[1]?.id!!)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :BaseSubscriber<InstitutionDeletQualificationJson>(this,true){
                        override fun onNext(t: InstitutionDeletQualificationJson?) {
                            if (t!=null&&t.code==0){
                                profile.institution!!.qualifications!!.clear()

                                saveUser(mContext,profile)}else{
                                isDelet=false
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            isDelet=false
                            LogUtil.e("QUALI",e.toString())
                        }
                    })
            }else if (p.size==3){
                ServiceGenerator.webApi().applyInstitutiondeletqualification(*intArrayOf(p[0]?.id!!,p[1]?.id!!,p[2]?.id!!)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :BaseSubscriber<InstitutionDeletQualificationJson>(this,true){
                        override fun onNext(t: InstitutionDeletQualificationJson?) {
                            if (t!=null&&t.code==0){
                                profile.institution!!.qualifications!!.clear()

                                saveUser(mContext,profile)}else{
                                isDelet=false
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            isDelet=false
                            LogUtil.e("QUALI",e.toString())
                        }
                    })
            }else if (p.size==4){
                ServiceGenerator.webApi().applyInstitutiondeletqualification(*intArrayOf(p[0]?.id!!,p[1]?.id!!,p[2]?.id!!,p[3]?.id!!)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :BaseSubscriber<InstitutionDeletQualificationJson>(this,true){
                        override fun onNext(t: InstitutionDeletQualificationJson?) {
                            if (t!=null&&t.code==0){
                                profile.institution!!.qualifications!!.clear()

                                saveUser(mContext,profile)}else{
                                isDelet=false
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            isDelet=false
                            LogUtil.e("QUALI",e.toString())
                        }
                    })
            }else if (p.size==5){
                ServiceGenerator.webApi().applyInstitutiondeletqualification(*intArrayOf(p[0]?.id!!,p[1]?.id!!,p[2]?.id!!,p[3]?.id!!,p[4]?.id!!)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :BaseSubscriber<InstitutionDeletQualificationJson>(this,true){
                        override fun onNext(t: InstitutionDeletQualificationJson?) {
                            if (t!=null&&t.code==0){
                                profile.institution!!.qualifications!!.clear()

                                saveUser(mContext,profile)}else{
                                isDelet=false
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            isDelet=false
                            LogUtil.e("QUALI",e.toString())
                        }
                    })
            }else if (p.size==6){
                ServiceGenerator.webApi().applyInstitutiondeletqualification(*intArrayOf(p[0]?.id!!,p[1]?.id!!,p[2]?.id!!,p[3]?.id!!,p[4]?.id!!,p[5]?.id!!)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :BaseSubscriber<InstitutionDeletQualificationJson>(this,true){
                        override fun onNext(t: InstitutionDeletQualificationJson?) {
                            if (t!=null&&t.code==0){

                                profile.institution!!.qualifications!!.clear()

                                saveUser(mContext,profile)}else{
                                isDelet=false
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            isDelet=false
                            LogUtil.e("QUALI",e.toString())
                        }
                    })
            }
        }
    }

    /**
     * Copies the stream into file, then shows downdialg. Both streams are closed in the finally
     * block even if the copy fails, and an IOException ends in a failure toast instead of a crash.
     */
    fun writefile(file:File,input:InputStream){
        if (!file.exists()) {
            // mkdir creates only the last directory, so this works only when the parent's own
            // parent (the storage root) already exists.
            if (!file.parentFile.exists()) {
                file.getParentFile().mkdir()
            }
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        var outputStream: OutputStream? = null
        try {

            outputStream = BufferedOutputStream(FileOutputStream(file))
            val buffer = ByteArray(8192)
            var length = 0
            // The loop writes before it reads, so the first pass writes 0 bytes. For a 10000-byte
            // body read as 8192 and then 1808 bytes, it writes 0, 8192, 1808 and then stops when
            // read returns -1.
            while (length != -1) {
                outputStream.write(buffer, 0, length)
                length = input.read(buffer, 0, buffer.size)
            }
            // Runs only after the whole stream has been copied without an IOException.
            downdialg.show()
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtils.show("文件已下载失败")

        } finally {
            // Each close has its own try, so a failure closing the input still lets the output
            // stream be flushed and closed.
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

    }
}
