/*
 * Lets the user edit their profile (name, gender, home region, bio, skill tags and avatar),
 * loading current values from the stored user in refreshView and sending edits to the web API.
 * Name and bio are edited in child activities and come back through onActivityResult. Gender and
 * region use option pickers; the region picker is fed by initJsonData, which runs on an IO thread
 * and uses getJson and parseData to read an asset file. An avatar change runs a permission
 * request, a single-image Matisse pick, a system crop into uritempFile and then a multipart
 * upload. Tags are added or deleted on the server one at a time as the TagGroup changes; mTags
 * mirrors the confirmed server state and is copied into the saved user.
 */
package com.garbenia.app.ui.setting

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.gson.Gson
import com.garbenia.getUser
import com.garbenia.saveUser
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.JsonBean
import com.garbenia.app.bean.Tag
import com.garbenia.app.event.ModifyUserEvent
import com.garbenia.app.model.req.PutUserProfileInfo
import com.garbenia.app.model.resp.AddTagJson
import com.garbenia.app.model.resp.CreateAvatarJson
import com.garbenia.app.model.resp.DeleteTagJson
import com.garbenia.app.model.resp.PutUserProfileJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.SoftKeyBoardListener
import com.garbenia.app.utils.ToastUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.URI
import java.net.URISyntaxException

import kotlinx.android.synthetic.main.activity_user_setting.*

import me.gujun.android.taggroup.TagGroup
import me.gujun.android.taggroup.setCursorVisible

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Deprecation warnings are suppressed for the whole class, which covers calls such as
 * Environment.getExternalStorageDirectory.
 */
@Suppress("DEPRECATION")
class UserSettingActivity : BaseActivity() {

    /**
     * Province list for the region picker, filled by initJsonData; index p here lines up with
     * index p in options2Items and options3Items.
     */
    private var options1Items: List<JsonBean> = ArrayList<JsonBean>()
    /**
     * City names per province: options2Items[p][c] is city c of province p.
     */
    private var options2Items: List<List<String>> = ArrayList<List<String>>()
    /**
     * Areas per city: options3Items[p][c][a]; initJsonData gives a city with no areas a single
     * empty string, so every inner list has at least one entry.
     */
    private var options3Items: List<List<List<String>>> = ArrayList<List<List<String>>>()
    /**
     * Target file of the crop, set by startImageZoom before the crop starts and read by
     * uploadAvatar; while it is null, uploadAvatar does nothing.
     */
    private var uritempFile: Uri? = null
    /**
     * Tags the server has confirmed, with their ids; the TagGroup's text is rebuilt from this list
     * through tagStringArrayList whenever a change is rejected.
     */
    internal val mTags = arrayListOf<Tag>()

    /**
     * Copies the fields the server returns into the locally stored user, saves it and posts the
     * new name to subscribers; if no user is stored, nothing is saved or posted.
     */
    private fun handleResult(result: PutUserProfileJson) {
        val user = getUser(mContext)
        user?.let {
            it.sex = result.data.sex
            it.location = result.data.location
            it.profile = result.data.profile
            it.name = result.data.name
            saveUser(this, it)
            EventBus.getDefault().post(ModifyUserEvent(it.name))
        }

    }

    /**
     * Only inflates the layout and colours the status bar; listeners and field values are set in
     * initViews.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_user_setting)
        setStateBar(R.color.white)
    }

    /**
     * Views come from the synthetic accessors imported for the layout, so no lookups are done
     * here.
     */
    override fun findViews() {

    }

    /**
     * Connects each row of the form to its editor or picker, then fills the form from the stored
     * user.
     */
    override fun initViews() {
        tv_title.text = "编辑资料"
        tv_right.text = "完成"
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener {
            // The when stops at the first empty field, checked in the order name, gender, region,
            // bio, so only one message shows; e.g. an empty name and an empty bio report only the
            // name.
            var flag = false
            var msg = ""
            when {
                TextUtils.isEmpty(tv_name.text.toString()) -> {
                    flag = true;msg = "姓名不能为空"
                }
                TextUtils.isEmpty(tv_gender.text.toString()) -> {
                    flag = true;msg = "性别不能为空"
                }
                TextUtils.isEmpty(tv_address.text.toString()) -> {
                    flag = true;msg = "常住地不能为空"
                }
                TextUtils.isEmpty(tv_profile.text.toString()) -> {
                    flag = true;msg = "个人简介不能为空"
                }
            }
            if (flag) {
                ToastUtils.show(msg)
                return@setOnClickListener
            }
            updateProfileInfo()
        }
        iv_back.setOnClickListener {
            finish()
        }
        // TagGroup has already changed its own chips when these callbacks run; the server call
        // follows, and a rejected or failed change puts the chips back from mTags.
        tg_tag.setOnTagChangeListener(object : TagGroup.OnTagChangeListener {
            override fun onAppend(tagGroup: TagGroup?, tag: String?) {
                if (null == tag) return
                var tag_: Tag? = null
                // Finds an existing tag with exactly the same name; the comparison is
                // case-sensitive and uses the untrimmed text.
                for (t in mTags) {
                    if (tag == t.name) {
                        tag_ = t
                    }
                }
                // True when five or more tags already exist, so a sixth is refused.
                val lessLimit = mTags.size >= 5
                // True for empty or whitespace-only text.
                val noEmpty = tag.trim().isEmpty()
                // The message is chosen in the order limit, then blank, then duplicate; e.g. a
                // blank sixth tag reports the limit. The view reset is posted 100 ms later rather
                // than done inside the callback.
                if (tag_ != null || noEmpty || lessLimit) {
                    Runnable {
                        ToastUtils.show(if (lessLimit) "最多设置五个擅长标签" else if (noEmpty) "标签不能为空字符串" else "重复标签")
                        tg_tag.setTags(tagStringArrayList)
                    }.apply { tg_tag.postDelayed(this, 100) }
                } else {
                    // The tag enters mTags only after the server confirms it, inside addTag.
                    addTag(tag)
                }
            }

            // Each stored tag whose name matches is deleted on the server; deleteTag removes the
            // local copy only after a success.
            override fun onDelete(tagGroup: TagGroup?, tag: String?) {
                mTags.forEach {
                    if (tag == it.name) {
                        deleteTag(it)
                    }
                }
            }
        })
        // The current name goes out under the key Name, and the edited one comes back as
        // RESULT_NAME.
        cl_name.setOnClickListener {
            Intent(this, SetUserNameActivity::class.java).apply {
                putExtra("Name", tv_name.text.toString())
                startActivityForResult(this, REQUEST_CODE_FOR_NAME)
            }
        }
        cl_address.setOnClickListener {
            // Asset parsing runs on the IO scheduler and the picker opens on the main thread after
            // the single emission, so the option lists are filled before setPicker reads them.
            // Parsing runs again on every tap.
            Observable.create<String> { subscriber ->
                initJsonData()
                subscriber?.onNext("")
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { showPickerView() }
        }
        ll_modify_head.setOnClickListener {
            // Camera and storage permissions are requested together. Only when they are granted
            // does Matisse open, for one image with camera capture allowed, and its result arrives
            // as REQUEST_CODE_CHOOSE.
            AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(Action<List<String>> { permissions ->
                    Matisse.from(this)
                        .choose(MimeType.ofImage(), false)
                        .showSingleMediaType(true)
                        .autoHideToolbarOnSingleTap(true)
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                        .capture(true)
                        .captureStrategy(CaptureStrategy(true, "com.garbenia.fileprovider"))
                        .thumbnailScale(0.8f)
                        .imageEngine(Glide4Engine())
                        .forResult(REQUEST_CODE_CHOOSE)
                })
                .onDenied(
                    { permissions ->
                        ToastUtils.show("获取权限失败")
                    })
                .start()
        }
        cl_gender.setOnClickListener { showSexPickerView() }
        cl_profile.setOnClickListener {
            Intent(this, SetUserProfileActivity::class.java).apply {
                putExtra("Profile", tv_profile.text.toString())
                startActivityForResult(this, REQUEST_CODE_FOR_PROFILE)
            }
        }
        // The tag input cursor is shown only while the soft keyboard is up.
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                tg_tag.setCursorVisible(true)
            }

            override fun keyBoardHide(height: Int) {
                tg_tag.setCursorVisible(false)
            }
        })
        refreshView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d(TAG, "requestCode:$requestCode")
        // Results are ignored unless the code is RESULT_OK and an Intent came back, except a crop,
        // which writes to its output file and may return no intent.
        if (resultCode == RESULT_OK && data == null && requestCode == REQUEST_CODE_CROP) {
            uploadAvatar()
        }
        // Name and bio results only update the text fields; nothing is sent until the right-hand
        // title button runs updateProfileInfo.
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_CODE_FOR_NAME-> {
                    tv_name.text = data.getStringExtra("RESULT_NAME")
                }
                REQUEST_CODE_FOR_PROFILE -> {
                    tv_profile.text = data.getStringExtra("RESULT_PROFILE")
                }

                // Only the first selected image is used; it goes to the crop step, and the crop's
                // result starts the upload.
                REQUEST_CODE_CHOOSE->{
                    val images = Matisse.obtainResult(data)
                    if (null != images && images.size > 0) {
                        val imageUrl = images[0]
                        startImageZoom(imageUrl)
                    }
                }

                // Crop apps that do return an Intent land here; the upload reads the file at
                // uritempFile, not the Intent.
                REQUEST_CODE_CROP->{
                    uploadAvatar()
                }
            }
        }
    }

    /**
     * Sends the cropped file as multipart field upload_file with a generic binary type. On code 0
     * the new thumbnail is shown circle-cropped and the three avatar URLs are saved to the stored
     * user; otherwise the server message, or a fallback text, is shown.
     */
    private fun uploadAvatar() {
        uritempFile?.let {
            var path = ""
            try {
                // java.net.URI with File(URI) turns the file-scheme Uri into a filesystem path; if
                // parsing throws, path stays an empty string.
                val uri = URI(it.toString())
                val file = File(uri)
                path = file.path
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("upload_file",
                    FileUtil.getFileName(path),
                    RequestBody.create(
                        MediaType.parse("application/octet-stream"),
                        File(path)
                    ))
            ServiceGenerator.webApi().createAvatar(builder.build()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<CreateAvatarJson?>(mContext, true) {
                    override fun onNext(t: CreateAvatarJson?) {
                        if (t != null && t.code == 0) {
                            val user = getUser(mContext)

                            LogUtil.d("HeadImageActivity", "上传头像返回：" + (t.data.detail_thumbnail ?: ""))
                            Glide.with(mContext)
                                .load(t.data.detail_thumbnail)
                                .placeholder(R.drawable.ic_default_head)
                                .error(R.drawable.ic_default_head)
                                .transform(CircleCrop())
                                .into(iv_head_image)
                            user?.avatar = t.data.avatar
                            user?.detail_thumbnail = t.data.detail_thumbnail
                            user?.list_thumbnail = t.data.list_thumbnail
                            user?.let { it1 -> saveUser(mContext, it1) }

                        } else {
                            ToastUtils.show(t?.message ?: "头像上传报错")
                        }
                    }
                })

        }

    }

    /**
     * Starts the system crop action on the picked image, asking for a square 500 by 500 JPEG
     * written to a new file in external storage. onActivityResult then reads that file through
     * uritempFile.
     */
    private fun startImageZoom(uri: Uri) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        // crop=true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", true)

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 500)
        intent.putExtra("outputY", 500)
        // With return-data false the bitmap is left out of the result Intent; the file named by
        // EXTRA_OUTPUT carries it instead.
        intent.putExtra("return-data", false)

        val fileUri = Environment.getExternalStorageDirectory()
        // The millisecond timestamp gives each crop its own file name.
        uritempFile = Uri.parse("file:///" + fileUri.path + "/" + System.currentTimeMillis() + ".jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        // From Android N onward, this flag grants the crop app read access to the source Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivityForResult(intent, REQUEST_CODE_CROP)
    }

    /**
     * 修改
     */
    private fun updateProfileInfo() {
        // Sends the four form fields as one profile update; tags and avatar are saved separately,
        // each as it changes.
        val putUserProfileInfo = PutUserProfileInfo()
        // Gender text equal to 男, the second option of the gender picker, maps to 1; anything
        // else, including 女, maps to 2.
        putUserProfileInfo.sex = if ("男" == tv_gender.text.toString()) 1 else 2
        putUserProfileInfo.name = tv_name.text.toString()
        putUserProfileInfo.location = tv_address.text.toString()
        putUserProfileInfo.profile = tv_profile.text.toString()
        ServiceGenerator.webApi().updateProfileInfo(putUserProfileInfo).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<PutUserProfileJson?>(mContext, true) {
                override fun onNext(t: PutUserProfileJson?) {
                    t?.let {
                        // On code 0 the local user is updated, the keyboard is hidden using the
                        // tag view's window token and the screen closes; any other code keeps the
                        // screen open and shows the server message.
                        if (it.code == 0) {
                            ToastUtils.show("修改成功")
                            handleResult(it)
                            //隐藏软键盘
                            val inputService = getSystemService(Context.INPUT_METHOD_SERVICE)
                            if (null != inputService && inputService is InputMethodManager) {
                                inputService.hideSoftInputFromWindow(
                                    tg_tag.windowToken,
                                    0
                                )
                            }
                            finish()
                        } else {
                            ToastUtils.show(it.message)
                        }
                    }

                }
            })
    }


    /**
     * Builds a new list of tag names from mTags, in order, on every read; it is used to reset the
     * TagGroup after a refused or failed change.
     */
    internal val tagStringArrayList: ArrayList<String>
        get() {
            val tags = arrayListOf<String>()
            mTags.forEach {
                tags.add(it.name)
            }
            return tags

        }

    /**
     * 删除标签，并从 mTags 与 user.tags 中移除对应项
     */
    internal fun deleteTag(tag: Tag) {
        // Deletes by the tag's numeric id. The stored user's copy is matched by the id the server
        // returns, not by the argument; if no tag matches, remove gets null and the list stays
        // unchanged.
        ServiceGenerator.webApi().deleteTag(tag.id.toLong()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<DeleteTagJson?>(mContext, true) {
                override fun onNext(t: DeleteTagJson?) {

                    t?.run {
                        if (code == 0) {
                            ToastUtils.show("删除成功")
                            mTags.remove(tag)
                            val user = getUser(mContext)
                            user?.run {
                                var needDelete: Tag? = null
                                tags.forEach {
                                    if (t.data.id == it.id) {
                                        needDelete = it
                                    }
                                }
                                tags.remove(needDelete)
                                saveUser(mContext, this)
                            }
                        } else {
                            // Setting the names again brings back the chip that TagGroup already
                            // removed.
                            tg_tag.setTags(tagStringArrayList)
                            ToastUtils.show(message)
                        }
                    }

                }
            })
    }

    /**
     * 添加Tag标签
     */
    internal fun addTag(tag: String) {
        // Sends the raw tag text. On code 0 the server's Tag, which carries its id, is appended,
        // and the stored user's tags are set from mTags and saved.
        ServiceGenerator.webApi().addTag(tag).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<AddTagJson?>(mContext, true) {
                override fun onNext(t: AddTagJson?) {
                    t?.run {
                        if (code == 0) {
                            mTags.add(data)
                            val user = getUser(mContext)
                            user?.run {
                                this.tags = mTags
                                saveUser(mContext, this)
                            }
                        } else {
                            // Resetting from mTags drops the chip TagGroup added.
                            tg_tag.setTags(tagStringArrayList)
                            ToastUtils.show(message)
                        }
                    }

                }
            })
    }


    /**
     * Shows the stored user's display_name, sex, location and profile, and rebuilds mTags from its
     * tags so later deletes can find ids. If no user is stored, the text fields keep their
     * previous values.
     */
    private fun refreshView() {
        val user = getUser(mContext)
        user?.run {
            tv_name.text = display_name
            tv_gender.text = sex
            tv_address.text = location
            tv_profile.text = profile
            val list = ArrayList<String>()
            mTags.clear()
            // If the user has no tags, the TagGroup keeps whatever chips it already had.
            if (tags != null) {
                tags.forEach {
                    mTags.add(it)
                    list.add(it.name)
                }
                tg_tag.setTags(list)
            }

        }
        Glide.with(mContext)
            .load(getUser(mContext)?.detail_thumbnail ?: "")
            .placeholder(R.drawable.ic_default_head)
            .error(R.drawable.ic_default_head)
            .transform(CircleCrop())
            .into(iv_head_image)

    }


    /**
     * Three-level picker over the lists initJsonData built. On confirm, the province, city and
     * area names are joined with no separator; e.g. province A, city B and area C give ABC.
     */
    internal fun showPickerView() {// 弹出选择器

        val pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                val province = if (options1Items.isEmpty()) "" else options1Items[options1].pickerViewText
                // A level whose list is empty contributes an empty string to the address.
                val city = if (options2Items.isEmpty() || options2Items[options1].isEmpty()) "" else options2Items[options1][options2]
                val district = if (options2Items.isEmpty() || options3Items[options1].isEmpty() || options3Items[options1][options2].isEmpty())
                    ""
                else
                    options3Items[options1][options2][options3]
                tv_address.text=province + city + district
            }).setTitleBgColor(Color.WHITE).setDividerColor(Color.BLACK).setLineSpacingMultiplier(2f)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setCancelText("取消").setCancelColor(Color.parseColor("#666666"))
            .setSubmitText("确认").setSubmitColor(Color.parseColor("#BFCC62"))
            .setContentTextSize(17)
            .build<Any>()

        pvOptions.setPicker(options1Items, options2Items, options3Items)
        //三级选择器
        pvOptions.show()
    }

    /**
     * Index 0 is 女 and index 1 is 男, so the chosen index maps straight to the label shown;
     * updateProfileInfo later turns that label into 1 or 2.
     */
    private fun showSexPickerView() {
        val sexList = MutableList(2) { if (it == 0) "女" else "男" }
        val pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                tv_gender.text=sexList[options1]

            })
            .setTitleBgColor(Color.WHITE)
            .setDividerColor(Color.BLACK)
            .setLineSpacingMultiplier(2f)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setCancelText("取消").setCancelColor(Color.parseColor("#666666"))
            .setSubmitText("确认").setSubmitColor(Color.parseColor("#BFCC62"))
            .setContentTextSize(17)
            .build<String>()
        pvOptions.setPicker(sexList)
        //一级选择器
        pvOptions.show()
    }


    /**
     * Reads province.json from assets, parses it, then builds the parallel city and area lists;
     * when started from the region row it runs off the main thread.
     */
    internal fun initJsonData() {//解析数据
        val JsonData = getJson(this, "province.json")//获取assets目录下的json文件数据
        val jsonBean = parseData(JsonData)//用Gson 转成实体
        /**
         * 添加省份数据
         */
        options1Items = jsonBean

        var CityList = ArrayList<List<String>>()//用来存城市列表
        var Province_AreaList = ArrayList<MutableList<MutableList<String>>>()//用来存储所有地区列表（三级列表）
        for (i in jsonBean.indices) {//遍历省份
            var City_AreaList = ArrayList<MutableList<String>>()//城市的地区列表
            var cityList = ArrayList<String>()//该省的城市列表
            for (c in 0 until jsonBean[i].cityList.size) {//遍历该省份的所有城市
                cityList.add(jsonBean[i].cityList[c].name)
                val City_AreaList_item = mutableListOf<String>()
                val areaArray = jsonBean[i].cityList[c].area
                // A null or empty area list becomes one empty string, so every city has at least
                // one area entry.
                if (null != areaArray) {
                    if (areaArray.isEmpty()) {
                        City_AreaList_item.add("")
                    } else {
                        for (element in areaArray) {
                            City_AreaList_item.add(element)
                        }
                    }
                } else {
                    City_AreaList_item.add("")
                }
                City_AreaList.add(City_AreaList_item)
            }


            /**
             * 添加城市数据
             */
            CityList.add(cityList)
            // Each pass assigns the same growing list, so after the loop it holds every province's
            // cities; the same holds for options3Items.
            options2Items = CityList

            /**
             * 添加地区数据
             */
            Province_AreaList.add(City_AreaList)
            options3Items = Province_AreaList
        }

    }

    /**
     * Parses a JSON array of provinces one object at a time with Gson. Any exception stops the
     * loop and returns what was read so far; e.g. a failure at index 3 leaves 3 entries, and an
     * unparsable array gives an empty list.
     */
    fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return detail
    }

    /**
     * Joins the asset's lines without line breaks, which JSON parsing tolerates. On an IOException
     * it returns the text read so far, which may be empty.
     */
    fun getJson(context: Context, fileName: String): String {

        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf = BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName)
                )
            )
            // use closes the reader even when reading throws.
            bf.use {
                var line: String? = bf.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = bf.readLine()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return stringBuilder.toString()
    }

    /**
     * These request codes keep the four onActivityResult cases apart, so each must stay distinct.
     */
    companion object {
        /**
         * 设置姓名
         */
        const val REQUEST_CODE_FOR_NAME = 100
        /**
         * 设置个人简介
         */
        const val REQUEST_CODE_FOR_PROFILE = 101
        /**
         * Result of the Matisse image pick.
         */
        const val REQUEST_CODE_CHOOSE = 102
        /**
         * Result of the system crop.
         */
        const val REQUEST_CODE_CROP = 103
        private const val TAG = "UserSettingActivity"
    }
}
