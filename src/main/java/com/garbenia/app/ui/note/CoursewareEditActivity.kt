/*
 * Lets the user build or edit a note made of media items (images, a video, an optional audio
 * recording), a title, a description, categories and tags, and then save it as a draft or publish
 * it. The companion setUp overloads start the screen in one of two ways. Given a media list, it
 * starts a new note. Given a note id, it loads that note from the server and downloads its media
 * files to local storage before editing. The medias list is the shared state: the grid adapter,
 * the popups, the editor launches and onActivityResult all read and rewrite it, and
 * selectedMeidaIndex carries the tapped position from the grid tap to the popup choice. Saving
 * runs as a chain: validate, upload the media, create or update the note, optionally upload a
 * video cover, post EventBus events, then finish.
 */
package com.garbenia.app.ui.note

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.Tag
import com.garbenia.app.event.CreateNoteSuccessEvent
import com.garbenia.app.event.ReleaseImageEvent
import com.garbenia.app.extension.toEditableImage
import com.garbenia.app.extension.toEditableVideo
import com.garbenia.app.extension.toMediaInfoList
import com.garbenia.app.model.CategorysInfoJson
import com.garbenia.app.model.MediaInfoJson
import com.garbenia.app.model.NoteInfoJson
import com.garbenia.app.model.PostNoteInfo
import com.garbenia.app.model.TagInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.MediaUtil
import com.garbenia.app.utils.SoftKeyBoardListener
import com.garbenia.app.utils.ToastUtils
import com.garbenia.app.widget.DragRecyclerView
import com.garbenia.app.widget.GridSpacingItemDecoration
import com.garbenia.app.widget.HoldTouchHelper
import com.garbenia.app.widget.MyProgressDialog
import com.garbenia.isEmpty
import com.garbenia.onClick
import com.lorvilia.SmartMediaPicker
import com.lorvilia.album.Album
import com.lorvilia.album.AlbumCollectionType
import com.lorvilia.album.AlbumResult
import com.lorvilia.editor.EditableFile
import com.lorvilia.editor.Editor
import com.lorvilia.editor.toArrayList
import com.lorvilia.editor.audio.EditInfoBean
import com.lorvilia.editor.image.EditableImage
import com.lorvilia.editor.video.EditableVideo
import com.lorvilia.popup.SelectPop
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import me.gujun.android.taggroup.TagGroup
import me.gujun.android.taggroup.setCursorVisible
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CoursewareEditActivity : BaseActivity(), SelectPop.ICallBackSelect, CategoryListener {

    /**
     * Grid adapter over medias. It is created in initViews, and every later change to medias is
     * followed by a notify on it.
     */
    var adapter: CourseWareEditAdapter? = null
    lateinit var pop: SelectPop
    lateinit var popAdd: SelectPop
    lateinit var alertDialog: AlertDialog
    var progressDialog: Dialog? = null

    var recyclerView: RecyclerView? = null

    var mTagData: ArrayList<TagInfo> = ArrayList()
    var tagAdapter: RecyclerviewAdapter? = null
    /**
     * The worker currently grabbing the first video frame. Setting this to null (or to a newer
     * thread) makes any pending result from an older worker be ignored, because the worker
     * compares itself with this field before applying its cover.
     */
    var getFirstCoverThread: Thread? = null

    var noteInfo: NoteInfoJson.NoteInfo? = NoteInfoJson.NoteInfo()
    var medias: ArrayList<MediaInfoJson.MediaInfo> = ArrayList()

    /**
     * Ids of the selected categories. It is refilled from a loaded note or from a category
     * selection, and publishing a new note requires it to be non-empty.
     */
    var mSelectCategoryId: ArrayList<Long> = ArrayList()

    /**
     * 笔记id，传此id表示编辑笔记
     */
    var noteId: Long = -1L
    /**
     * True only while the album opened from the add popup is in flight, so that the editor result
     * under request code 100 is appended to medias instead of replacing it.
     */
    var isAdd: Boolean = false
    /**
     * Index into medias (not into the editor's file list) of the tile last tapped. deleteMedia and
     * editMedia read it after the popup choice.
     */
    var selectedMeidaIndex: Int = -1
    var audioPath: String = ""
    var isPlayFinish = true

    /**
     * Set by delAudio. It is true when the tapped tile is the audio item, and it tells the editor
     * to open on the audio instead of a visual item.
     */
    var isEditAudio: Boolean = false
    val mTags = ArrayList<Tag>()

    /**
     * The audio recording state that is passed into and out of the editor. An empty path means
     * there is no recording, and setAudio then adds nothing.
     */
    var editInfoTemp: EditInfoBean = EditInfoBean()

    /**
     * Works as two flags. Adding 1 means another image may still be added, and adding 2 means no
     * audio item exists yet. So 0 means nothing can be added, 1 means images only, 2 means audio
     * only and 3 means both.
     */
    var addType = 3

    val categories = ArrayList<CategorysInfoJson.CategoryInfo>()
    val selectedCategories = ArrayList<ArrayList<CategorysInfoJson.CategoryInfo>>()
    val noteCategoryAction = NoteCategoryAction()

    /**
     * Handles the edit popup. Its rows depend on whether medias holds a video: with a video they
     * are "choose cover" and "edit video", otherwise "edit" and "delete". For example, a note with
     * a video and position 0 stops the cover worker and opens cover selection, while an image-only
     * note and position 1 deletes the tapped item.
     */
    override fun onSelect(position: Int) {
        val containVideo = medias.any { it.type == "video" }
        when (position) {
            0 -> {
                if (containVideo) {
                    try {
                        // The field is cleared before the thread is interrupted, so a frame that
                        // is already grabbed is dropped by the worker's identity check and cannot
                        // overwrite a cover the user picks next.
                        val coverThread = getFirstCoverThread
                        getFirstCoverThread = null
                        coverThread?.interrupt()
                        coverThread?.stop()
                    } catch (e: Exception) {
                    }
                    choseCover()
                } else {
                    editMedia(containVideo)
                }
            }
            1 -> {
                if (containVideo) {
                    editMedia(containVideo)
                } else {
                    deleteMedia()
                }
            }
            2 -> deleteMedia()
        }
    }

    /**
     * Wires the media grid (3 columns, drag to reorder), the tag chip list, the draft and publish
     * buttons, and the two popups. After that it applies the video or no-video mode through
     * containVideo.
     */
    override fun initViews() {
        findViewById<TextView>(R.id.tv_close).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            finishAlert()
        }
        findViewById<TextView>(R.id.tv_back).visibility = View.GONE
        findViewById<DragRecyclerView>(R.id.rv_courseware).layoutManager =
                GridLayoutManager(this, 3)
        findViewById<DragRecyclerView>(R.id.rv_courseware).addItemDecoration(GridSpacingItemDecoration(3, 30, true))
        adapter = CourseWareEditAdapter(R.layout.item_course_edit, medias)
        findViewById<DragRecyclerView>(R.id.rv_courseware).adapter = adapter
        findViewById<DragRecyclerView>(R.id.rv_courseware).setHasFixedSize(false)
        findViewById<DragRecyclerView>(R.id.rv_courseware)
                .dragEnable(true)
                .showDragAnimation(true)
                .setDragAdapter(adapter!! as DragRecyclerView.OnItemChangeListener)
                .bindEvent(onItemTouchEvent)
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, i: Int) {
                // An id of -1 marks the trailing add tile. Audio items never reach this branch,
                // even if their id were -1.
                if (medias[i].id == -1L && !TextUtils.equals(medias[i].type, "audio")) {
                    addType = 0
                    // Counts the real visual items (id above -1, not audio). With 4 images and no
                    // audio, addType ends at 1 + 2 = 3 and both add options are offered. With 9
                    // images plus an audio item, it stays at 0 and only the toast appears.
                    var isAddImage = medias.filter {
                        it.id > -1
                    }.filter { it.type != "audio" }.size < 9
                    if (isAddImage) {
                        addType = 1
                    }

                    val isSetAudio = medias.all {
                        it.type != "audio"
                    }
                    if (isSetAudio) {
                        addType += 2
                    }
                    when (addType) {
                        0 -> {
                            showToast("媒体资源最多选择10个")
                        }
                        1 -> {
                            selectedMeidaIndex = i
                            popAdd.setData("添加图片")
                            popAdd.show()
                        }
                        2 -> {
                            selectedMeidaIndex = i
                            popAdd.setData("添加录音")
                            popAdd.show()
                        }
                        3 -> {
                            selectedMeidaIndex = i
                            popAdd.setData("添加图片", "添加录音")
                            popAdd.show()
                        }

                    }
                } else if (TextUtils.equals(medias[i].type, "image")) {
                    selectedMeidaIndex = i
                    pop.setData("编辑图片", "删除图片")
                    pop.show()
                } else if (TextUtils.equals(medias[i].type, "audio")) {
                    selectedMeidaIndex = i
                    pop.setData("编辑录音", "删除录音")
                    pop.show()
                } else {
                    selectedMeidaIndex = i
                    pop.show()
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_tags).layoutManager = FlexboxLayoutManager(this).apply {
            flexDirection = FlexDirection.ROW
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
        }
        tagAdapter = RecyclerviewAdapter(this, mTagData)
        findViewById<RecyclerView>(R.id.rv_tags).adapter = tagAdapter

        findViewById<LinearLayout>(R.id.ll_caogao).onClick { getNotePostInfo(false) }
        findViewById<TextView>(R.id.tv_fabu).onClick { getNotePostInfo(true) }
        setTag()
        pop = SelectPop(this, this)
        popAdd = SelectPop(this, object : SelectPop.ICallBackSelect {
            // When addType is 2, audio is the only thing that can be added, so every row leads to
            // the audio editor. Otherwise row 0 opens the image album and row 1 opens the audio
            // editor.
            override fun onSelect(position: Int) {
                isAdd = false
                if (addType == 2) {
                    editAudio()
                } else {
                    when (position) {
                        0 -> {
                            isAdd = true
                            val album = Album(this@CoursewareEditActivity)
                            // The album receives the paths of the existing real audio items and
                            // the summed duration of every item in medias.
                            album.chosenFilePaths = medias.filter { it.id > -1 }
                                    .filter { it.type == "audio" }.map { it.path }.toArrayList()
                            album.chosenTime = medias.map { it.duration }.sum()
                            album.collectionType = AlbumCollectionType.IMAGE
                            album.start()
                        }
                        1 -> {
                            editAudio()
                        }
                    }
                }

            }

        })
        // Default rows before any add tile is tapped. The tap handler overwrites them according to
        // addType.
        popAdd.setData("添加图片", "添加录音")
        containVideo()
    }

    /**
     * Switches the grid and the edit popup between video mode and image mode. Each call first
     * deletes the cache "gif" directory, so a cover.jpg grabbed earlier is removed before a new
     * one is made. In video mode it starts a background thread that decodes a frame of the first
     * video item and saves it as the default cover.
     */
    private fun containVideo() {
        val containVideo = medias.any { it.type == "video" }
        val gifDir = File(cacheDir, "gif")
        if (gifDir.exists()) {
            FileUtil.deleteDirWihtFile(gifDir)
        }
        if (containVideo) {
            adapter?.setIsContainVideo(true, coverImagePath, coverGifPath)
            pop.setData("选择封面", "编辑视频")
            // 后台截取视频首帧作为默认封面
            getFirstCoverThread = Thread(Runnable {
                // Only the first video item is used, and this runs only when containVideo found
                // one, so first() has a match.
                val videoMediaInfo = medias.first { it.type == "video" }
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(videoMediaInfo.path)
                val frame = retriever.frameAtTime
                retriever.release()
                if (frame != null) {
                    gifDir.mkdirs()
                    val coverFile = File(gifDir, "cover.jpg")
                    // Writes the frame as a JPEG at quality 90 to cache/gif/cover.jpg. The use
                    // block closes the stream even if compress throws.
                    FileOutputStream(coverFile).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    val worker = Thread.currentThread()
                    runOnUiThread {
                        // Applies the cover only if this worker is still the current one. onSelect
                        // clears the field before the user chooses a cover, so a late frame cannot
                        // replace that choice.
                        if (getFirstCoverThread === worker) {
                            coverImagePath = coverFile.absolutePath
                            adapter?.setIsContainVideo(true, coverImagePath, coverGifPath)
                        }
                    }
                }
            })
            getFirstCoverThread!!.start()
        } else {
            adapter?.setIsContainVideo(false, coverImagePath, coverGifPath)
            pop.setData("编辑图片", "删除图片")
        }

    }

    /**
     * Safe to call when no dialog was ever shown, because it checks both for null and for
     * isShowing.
     */
    fun dimisDialog() {
        progressDialog?.let { if (it.isShowing) it.dismiss() }
    }

    /**
     * A draft needs only one real media item. Publishing also requires a title (edit_description),
     * a description (edit_content), a category, at least one tag, and a cover when a video is
     * present. When every check passes, it shows the upload dialog and hands updateNote to
     * MediaUtil as the callback it is constructed with.
     */
    fun getNotePostInfo(isPublish: Boolean) {
        if (medias.filter { it.id > -1 }.size < 1) {
            showToast("请添加至少一个媒体")
            return
        }
        if (isPublish) {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_description).text.toString())) {
                showToast("请填写笔记标题")
                return
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_content).text.toString())) {
                showToast("请填写内容描述")
                return
            }
            // The category check applies only to new notes. When editing, mSelectCategoryId is
            // filled from the loaded note.
            if (mSelectCategoryId.size < 1 && noteId == -1L) {
                showToast("请选择分类")
                return
            }
            if (getTagStringArrayList().isEmpty()) {
                showToast("请设置知识点")
                return
            }
            if (medias.any { it.type == "video" }) {
                if (coverImagePath.isNullOrEmpty()) {
                    showToast("请选择视频封面")
                    return
                }
            }
        }


        progressDialog = MyProgressDialog.showDialogReturn(this, "正在上传")

        MediaUtil(this, medias) {
            updateNote(isPublish)
        }.uploadMedias()
    }

    /**
     * Shows the TagGroup cursor only while the soft keyboard is up. On every tag append or delete
     * it rebuilds mTags from the group's current tags, so mTags always mirrors what the group
     * displays.
     */
    private fun setTag() {
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                findViewById<TagGroup>(R.id.tg_tag).setCursorVisible(true)
            }

            override fun keyBoardHide(height: Int) {
                findViewById<TagGroup>(R.id.tg_tag).setCursorVisible(false)
            }
        })
        findViewById<TagGroup>(R.id.tg_tag).setOnTagChangeListener(object : TagGroup.OnTagChangeListener {
            override fun onAppend(tagGroup: TagGroup?, tag: String?) {
                refreshTags()
            }

            override fun onDelete(tagGroup: TagGroup?, tag: String?) {
                refreshTags()
            }

            private fun refreshTags() {
                mTags.clear()
                for (name in findViewById<TagGroup>(R.id.tg_tag).tags) {
                    mTags.add(Tag().apply { this.name = name })
                }
            }

        })
    }

    /**
     * Returns the typed tags (mTags) first, then the chip names, skipping empty chip names (the
     * add tile) and names already collected. For example, mTags [a, b] and chips [b, c, ""] give
     * [a, b, c]. Duplicates within mTags are kept.
     */
    internal fun getTagStringArrayList(): ArrayList<String> {
        val tags = ArrayList<String>()
        for (tag in mTags) {
            tags.add(tag.name)
        }
        // Tags added through AddTagActivity (the chips) count too, each name once.
        mTagData.filter { !TextUtils.isEmpty(it.name) && !tags.contains(it.name) }.forEach { tags.add(it.name) }
        return tags
    }

    /**
     * Stores the recording in editInfoTemp and, when it has a path, appends an audio item to
     * medias. The duration is read by preparing a MediaPlayer on the file.
     */
    private fun setAudio(audioInfo: Serializable?) {
        if (audioInfo == null) {
            return
        }
        editInfoTemp = audioInfo as EditInfoBean
        audioPath = editInfoTemp.path

        if (TextUtils.isEmpty(audioPath)) {
            return
        }
        val audioDuration = MediaPlayer()
        try {
            audioDuration.setDataSource(audioPath)
            audioDuration.isLooping = false
            audioDuration.prepare()
            audioDuration.seekTo(0)
        } catch (e: IOException) {
            e.printStackTrace()
        }


        MediaInfoJson.MediaInfo().run {
            path = audioPath
            name = FileUtil.getFileName(audioPath)
            type = "audio"
            duration = audioDuration.duration.toLong()
            audioDuration.release()
            // Id 0 counts as a real item wherever filters use id > -1. updateNote sends only ids
            // above 0, so this local item is never listed in the posted media ids.
            id = 0L
            annotations = ArrayList()
            medias.add(this)

        }
    }

    /**
     * Looks only at the first audio item in medias. isEditAudio becomes true only if that item
     * sits at selectedMeidaIndex.
     */
    private fun delAudio() {
        isEditAudio = false
        for (i in 0 until medias.size) {
            if (TextUtils.equals(medias[i].type, "audio")) {
                if (i == selectedMeidaIndex) {
                    isEditAudio = true
                }
                return
            }
        }
    }

    internal fun getNote() {
        getNote2()
    }

    /**
     * Only a note without video gets the trailing add tile and the 2000-character description
     * limit. A note with a video gets no add tile and a 200-character limit. An empty list also
     * gets the add tile, since all() is true on an empty list.
     */
    private fun addButtonToImageMedia() {
        if (medias.all { it.type == "image" || it.type == "audio" }) {
            medias.add(MediaInfoJson.MediaInfo(-1L))
            findViewById<EditText>(R.id.edit_content).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(2000))
        } else {
            findViewById<EditText>(R.id.edit_content).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        }
    }

    /**
     * Loads the note by noteId. When the response code is 0, it fills the categories, the text
     * fields, the tag chips, the media grid and the TagGroup. If any media item is a video, it
     * then starts the sequential download through downVideo(0) behind a progress dialog.
     */
    private fun getNote2() {
        ServiceGenerator.webApi().getNote(noteId).subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .compose(loadingManager())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscriber<NoteInfoJson>(mContext
                        as Context, false) {
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }

                    override fun onNext(noteJson: NoteInfoJson) {
                        if (noteJson.code == 0) {
                            LogUtil.d("wl", noteJson.toString())
                            noteInfo = noteJson.data
                            StringBuilder().run {
                                mSelectCategoryId.clear()
                                for (cate in noteJson.data.categories) {
                                    this.append(cate.name).append("-")
                                    mSelectCategoryId.add(cate.id)
                                }
                                if (length > 0) deleteCharAt(length - 1)
                            }
                            // Passes the loaded note to the category list so it can show the
                            // existing selection.
                            noteCategoryAction.noteLoaded(noteJson.data)
                            findViewById<EditText>(R.id.edit_content).setText(noteInfo?.content)
                            findViewById<EditText>(R.id.edit_description).setText(noteInfo?.description)
                            mTagData.addAll(noteInfo?.tags ?: ArrayList())
                            medias.addAll(noteInfo?.media ?: ArrayList())
                            addButtonToImageMedia()

                            // The empty-name chip renders as the "+add" tile. It must stay last,
                            // because a tag result is inserted at size - 1, just before it.
                            mTagData.add(TagInfo().apply { name = "" })
                            tagAdapter?.notifyDataSetChanged()
                            adapter?.notifyDataSetChanged()

                            val tags = ArrayList<String>()
                            noteInfo?.tags?.forEach {
                                mTags.add(Tag().apply {
                                    name = it.name
                                })
                                tags.add(it.name)
                            }
                            findViewById<TagGroup>(R.id.tg_tag).setTags(tags)
                            //当中含有视频，提示需要下载源文件
                            if (medias.any { it.type == "video" }) {
                                progressDialog = MyProgressDialog.showDialogReturn(mContext, "媒体文件下载中")
                                progressDialog?.show()
                                downVideo(0)
                            }
                        } else {
                            Toast.makeText(mContext, noteJson.message, Toast.LENGTH_SHORT).show()
                        }

                    }
                })
    }

    /**
     * Walks medias one index at a time, recursing only after the current item is resolved, so
     * downloads never overlap. An item whose file already exists under external storage
     * kegua/video/<name> just takes that local path. An http path is downloaded there first. Any
     * failure closes the screen. When the index passes the end, containVideo is run again so the
     * cover grab uses the local files. Example: [video] with a cached file sets its path, then
     * downVideo(1) ends the walk.
     */
    internal fun downVideo(index: Int) {
        if (index < medias.size) {
            val videoMediaInfo = medias[index]
            val videorFile = File(Environment.getExternalStorageDirectory(),
                                  "kegua/video/" + videoMediaInfo.name)
            if (videorFile != null && videorFile.exists()) {
                medias[index].path = videorFile.absolutePath
                downVideo(index + 1)
            } else {
                if (videoMediaInfo.path != null && videoMediaInfo.path?.contains(
                                "http") as Boolean) {
                    ServiceGenerator.webApi().download(videoMediaInfo.path!!).subscribeOn(Schedulers.io()).map { body ->
                        writefile(videorFile, body.byteStream())
                    }.observeOn(
                            AndroidSchedulers.mainThread()).subscribe(object : BaseSubscriber<Boolean>(this as Context,
                                                                                                           true) {
                        override fun onNext(written: Boolean) {
                            if (written) {
                                medias[index].path = videorFile.absolutePath
                                downVideo(index + 1)
                            } else {
                                videorFile.delete()
                                dimisDialog()
                                ToastUtils.show("媒体文件下载失败")
                                finish()
                            }
                        }

                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            videorFile.delete()
                            dimisDialog()
                            ToastUtils.show("媒体文件下载失败")
                            finish()
                        }
                    })
                } else {
                    dimisDialog()
                    ToastUtils.show("媒体文件下载失败")
                    finish()
                }
            }
        } else {
            containVideo()
            dimisDialog()
        }
    }

    /**
     * Copies the stream to the file in 8 KB chunks. It creates missing parent directories first.
     * It returns false if reading or writing throws an IOException and true otherwise. Both
     * streams are closed in every case. downVideo calls it inside map, so it runs on the io
     * scheduler.
     */
    internal fun writefile(destination: File, input: InputStream): Boolean {
        if (!destination.exists()) {
            if (!destination.parentFile.exists()) destination.parentFile.mkdirs()
            try {
                destination.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        var output: OutputStream? = null
        try {
            output = BufferedOutputStream(FileOutputStream(destination))
            val buffer = ByteArray(8192)
            var size: Int
            while (true) {
                size = input.read(buffer, 0, buffer.size)
                if (size == -1) break
                output.write(buffer, 0, size)
            }
            output.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            try {
                input.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                output?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return true
    }

    /**
     * Fetches the category list and invokes complete after any response. When the code is
     * non-zero, categories keeps its old contents. complete is not called on error.
     */
    internal fun getCategory(complete: () -> Unit) {
        ServiceGenerator.webApi().category.subscribeOn(Schedulers.io()).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscriber<CategorysInfoJson>(
                this as Context, false) {
            override fun onNext(body: CategorysInfoJson) {
                if (body.code == 0) {
                    categories.clear()
                    categories.addAll(body.data.list)
                }
                complete()
            }
        })
    }

    /**
     * Opens the editor on the real visual items. In image mode they become EditableImage. With a
     * video every item is wrapped as EditableVideo. The audio item sits after the visual items, so
     * selectedMeidaIndex lines up with the editor list. For example, [img0, img1, audio, +] tapped
     * at 1 opens img1, while tapping the audio item sets isEditAudio and opens index 0.
     */
    private fun editMedia(isVideo: Boolean) {
        isAdd = false
        delAudio()
        val editableFiles = ArrayList<EditableFile>().apply {
            addAll(medias.filter { it.id > -1 }.filter { it.type != "audio" }.map {
                if (it.type == "image" && !isVideo) it.toEditableImage() as EditableFile else it.toEditableVideo() as EditableFile
            })
        }
        val editor = Editor(this)
        editor.editableFiles = editableFiles
        editor.defaultIndex = if (isEditAudio) 0 else selectedMeidaIndex
        editor.audioBean = editInfoTemp.apply { isEditAudio = this@CoursewareEditActivity.isEditAudio;isEditImage = true }
        editor.start()
    }

    /**
     * Hands the real media items, as editable videos, to the cover chooser.
     */
    private fun choseCover() {
        ChoseCoverActivity.startEdit(this, medias.filter { it.id > -1 }.map {
            it.toEditableVideo()
        })
    }

    /**
     * Opens the editor in audio mode over the current images, starting at the first one.
     */
    private fun editAudio() {
        val editableFiles = ArrayList<EditableFile>().apply {
            addAll(medias.filter { it.id > -1 }.filter { it.type != "audio" }.map {
                it.toEditableImage() as EditableFile
            })
        }
        val editor = Editor(this)
        editor.editableFiles = editableFiles
        editor.defaultIndex = 0
        editor.audioBean = editInfoTemp.apply { isEditAudio = true; isEditImage = true }
        editor.start()
    }

    /**
     * Deleting a visual item is refused when it is the only real visual item left, so a note
     * always keeps one. Deleting the audio item also clears editInfoTemp.path, so a later setAudio
     * with that bean adds nothing.
     */
    private fun deleteMedia() {
        if (!TextUtils.equals(medias[selectedMeidaIndex].type, "audio")) {
            if (medias.filter { it.id > -1 }.filter { it.type != "audio" }.size <= 1) {
                AlertDialog.Builder(this).apply {
                    setMessage("至少发布一个媒体资源哦")
                    setPositiveButton("知道啦", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    show()
                }
                return
            }
        } else {
            editInfoTemp.path = ""
        }
        medias.removeAt(selectedMeidaIndex)
        adapter!!.notifyDataSetChanged()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_courseware_edit)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * Sets up the category list and loads categories into it. A noteId extra switches to edit
     * mode, which needs storage permission because the media is downloaded to external storage;
     * without the permission the screen closes. Without a noteId, the screen seeds medias from the
     * intent, appends the passed recording, then adds the add tile and the "+add" chip.
     */
    override fun findViews() {
        recyclerView = findViewById<RecyclerView>(R.id.rl_type)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        noteCategoryAction.setRecyclerView(recyclerView)
        noteCategoryAction.setActivity(this)
        getCategory { noteCategoryAction.categoryListLoaded(categories) }
        if (intent.getLongExtra("noteId", -1L) != -1L) {
            noteId = intent.getLongExtra("noteId", -1L)
            AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                          Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(object : Action<List<String>> {
                override fun onAction(data: List<String>) {
                    getNote()
                }
            }).onDenied(object : Action<List<String>> {
                override fun onAction(data: List<String>) {
                    ToastUtils.show("您未授权存储卡权限,将无法使用视频发布功能")
                    finish()
                }
            }).start()

        } else {
            //初始化时刚进入，medias包含图片与音频
            medias.addAll(intent.getParcelableArrayListExtra<MediaInfoJson.MediaInfo>(MEDIA_KEY))
            setAudio(intent.getSerializableExtra(AUDIO_KEY))
            addButtonToImageMedia()
            getAddTypeList()
        }
    }

    /**
     * Appends the empty-name chip that renders as the "+add" tag tile.
     */
    private fun getAddTypeList() {
        mTagData.add(TagInfo().apply { name = "" })
        adapter?.notifyDataSetChanged()
    }

    /**
     * Collects the form into a PostNoteInfo. Only media ids above 0 are sent, which drops the add
     * tile (-1) and the local audio item (0). Empty tag names are skipped. A note id of -1 creates
     * a new note, and any other id updates that note.
     */
    private fun updateNote(isPublish: Boolean) {
        val postNoteInfo = PostNoteInfo().apply {
            description = findViewById<EditText>(R.id.edit_description).text.toString()
            content = findViewById<EditText>(R.id.edit_content).text.toString()
            categories = noteCategoryAction.getSelectedCategoryList().toArrayList()
            media = medias.filter { it.id > 0 }.map { it.id }.toArrayList()
            published = isPublish
            getTagStringArrayList().forEach {
                if (!TextUtils.isEmpty(it)) tags.add(it)
            }
        }
        if (noteId != -1L)
            updateNoteInfo(postNoteInfo)
        else setNoteInfo(postNoteInfo)
    }

    /**
     * Callback from the category list. It refreshes mSelectCategoryId and forwards the selection
     * back to the list.
     */
    override fun onCategorySelected(data: ArrayList<CategorysInfoJson.CategoryInfo>) {
        setTypeString(data)
        noteCategoryAction.onCategorySelected(data)
    }

    var onItemTouchEvent: HoldTouchHelper.OnItemTouchEvent = ItemTouchEventListener()

    /**
     * On code 0 it keeps the returned note, whose id upCover needs, and continues to the cover
     * upload. A non-zero code or an error only closes the dialog and leaves the user on the form.
     */
    fun setNoteInfo(postNoteInfo: PostNoteInfo) {
        ServiceGenerator.webApi().setNote(postNoteInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscriber<NoteInfoJson>(
                this as Context) {
            override fun onNext(body: NoteInfoJson) {
                if (body.code == 0) {
                    noteInfo = body.data
                    upCover()
                } else {
                    dimisDialog()
                    Toast.makeText(mContext, body.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                dimisDialog()
                Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                e?.printStackTrace()
            }
        })
    }

    /**
     * Same success and failure handling as setNoteInfo, but updates the existing note identified
     * by noteId.
     */
    fun updateNoteInfo(postNoteInfo: PostNoteInfo) {
        ServiceGenerator.webApi().updateNote(noteId, postNoteInfo).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscriber<NoteInfoJson>(
                this as Context) {
            override fun onNext(body: NoteInfoJson) {
                if (body.code == 0) {
                    noteInfo = body.data
                    upCover()
                } else {
                    dimisDialog()
                    Toast.makeText(mContext, body.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                dimisDialog()
                Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                e?.printStackTrace()
            }
        })
    }

    /**
     * Cover image file path. It is filled by the first-frame worker or by the request-code 108
     * result, and it must be non-empty to publish a note with video.
     */
    var coverImagePath: String = ""

    var coverGifPath: String = ""

    /**
     * Uploads the cover for the saved note when a cover path exists, and finishes through
     * successFinish when that upload returns code 0. A cover upload error closes the screen even
     * though the note itself was already saved. With no cover, it finishes right away.
     */
    private fun upCover() {
        if (!coverImagePath.isNullOrEmpty() && noteInfo != null) {
            if (coverImagePath.isEmpty()) {
                coverGifPath = coverImagePath
            }
            showProgress("正在上传")
            ServiceGenerator.createMediaCover(noteInfo!!.id, coverImagePath, coverGifPath).subscribeOn(
                    Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    object : BaseSubscriber<NoteInfoJson>(this as Context) {
                        override fun onCompleted() {}

                        override fun onError(e: Throwable?) {
                            dimisDialog()
                            Toast.makeText(mContext, "封面上传失败", Toast.LENGTH_SHORT).show()
                            finish()
                        }

                        override fun onNext(noteJson: NoteInfoJson?) {
                            if (noteJson != null && noteJson.code == 0) {
                                successFinish()
                            } else {
                                dimisDialog()
                                Toast.makeText(mContext, noteJson?.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
        } else {
            successFinish()
        }
    }

    /**
     * Posts the two EventBus events other screens listen for, then closes the dialog and this
     * screen.
     */
    private fun successFinish() {
        EventBus.getDefault().post(ReleaseImageEvent(1))
        dimisDialog()
        Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(CreateNoteSuccessEvent())
        finish()
    }

    /**
     * A resultCode of 0 (RESULT_CANCELED) is ignored. The remaining branches route the album and
     * picker results into the editor, merge editor results into medias, and apply category, tag
     * and cover results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.e("wl", "requestCode:" + requestCode)
        if (resultCode == 0) {
            return
        }
        if (requestCode == 23) {
            val result = AlbumResult.fromIntentData(data, AlbumCollectionType.UNDEFINED)
            val editor = Editor(this)
            editor.items = result!!.chosenItems!!
            editor.audioBean = editInfoTemp.apply { isEditImage = false }
            editor.start()
        } else if (requestCode == 100) {
            // Add mode drops the trailing add tile and then the last audio item, appends the
            // edited items, re-adds the audio from the result, and finally re-adds the add tile.
            // Example: [img0, audio, +] with two new images becomes [img0, img1, img2, audio, +].
            val result = Editor.resultFromIntent(data)
            if (isAdd) {
                if (medias.last().id == -1L) {
                    medias.removeAt(medias.lastIndex)
                }
                if (TextUtils.equals(medias.last().type, "audio")) {
                    medias.removeAt(medias.lastIndex)
                }
                medias.addAll(result!!.toMediaInfoList())
                setAudio(data?.getSerializableExtra(AUDIO_KEY))
                medias.add(MediaInfoJson.MediaInfo(-1L))
            } else {
                //            关闭Editor activity后获取需要编辑的mediaList
                val isAddButton = medias.last().id == -1L
                medias.clear()
                medias.addAll(result!!.toMediaInfoList())
                setAudio(data?.getSerializableExtra(AUDIO_KEY))
                if (isAddButton) medias.add(MediaInfoJson.MediaInfo(-1L))
            }
            adapter!!.notifyDataSetChanged()

        } else if (requestCode == 101) {
            val result = SmartMediaPicker.getResultData(this, requestCode, resultCode, data)
            val editor = Editor(this)
            editor.editableFiles = arrayListOf<EditableFile>(EditableImage(false, result[0]))
            editor.audioBean = editInfoTemp.apply { isEditImage = false }
            editor.start()
        } else if (requestCode == 102) {
            val result = SmartMediaPicker.getResultData(this, requestCode, resultCode, data)
            val editor = Editor(this)
            // Each picked video is wrapped with its duration read from the file.
            editor.editableFiles = result.map { EditableVideo(false, true, it, FileUtil.getViedoTime(it)) }
            editor.start()
        } else if (requestCode == TYPE_REQUEST_CODE) {
            setTypeString(data?.getParcelableArrayListExtra<CategorysInfoJson.CategoryInfo>("result") ?: throw NullPointerException())
        } else if (requestCode == TAG_REQUEST_CODE) {
            data?.getStringExtra("result")?.let {
                // Inserts the new chip just before the trailing "+add" tile, so the tile stays
                // last.
                mTagData.add(mTagData.size - 1, TagInfo().apply { name = it })
                tagAdapter?.notifyDataSetChanged()

            }
        } else if (requestCode == 108) {
            // The cover image path is replaced only by a non-empty value. The gif path is cleared
            // whenever none is returned.
            var imgPath = data?.getStringExtra("img_path")
            var gifPath = data?.getStringExtra("gif_path")
            if (!imgPath.toString().isEmpty())
                coverImagePath = imgPath.toString()
            if (!isEmpty(gifPath))
                coverGifPath = gifPath.toString()
            else coverGifPath = ""
            adapter?.setIsContainVideo(true, coverImagePath, coverGifPath)
        }
    }

    /**
     * The back key goes through the same draft-or-exit choice as the close button.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finishAlert()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Row 0 saves a draft, which checks only that one real media item exists. Row 1 leaves without
     * saving.
     */
    fun finishAlert() {
        SelectPop(this, object : SelectPop.ICallBackSelect {
            override fun onSelect(position: Int) {
                when (position) {
                    0 -> getNotePostInfo(false)
                    1 -> finish()
                }
            }

        }).run {
            setData("保存为草稿", "退出发布")
            show()
        }
    }

    /**
     * Replaces mSelectCategoryId with the ids of the given categories, keeping their order.
     */
    fun setTypeString(categoryData: ArrayList<CategorysInfoJson.CategoryInfo>) {
        StringBuilder().run {
            mSelectCategoryId.clear()
            for (cate in categoryData) {
                this.append(cate.name).append("-")
                mSelectCategoryId.add(cate.id)
            }
            if (length > 0) deleteCharAt(length - 1)
        }
    }

    /**
     * Shows the tag chips in a flex-wrapped row. A chip with an empty name is drawn as the "+add"
     * tile without a delete icon, and tapping it starts AddTagActivity. Tapping a chip's delete
     * icon removes it and every typed tag with the same name, then resets the TagGroup, so that
     * name disappears from both tag sources.
     */
    inner class RecyclerviewAdapter(private val context: Context, val data: ArrayList<TagInfo>) : RecyclerView.Adapter<RecyclerviewAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(context)
            val v = inflater.inflate(R.layout.tag_text, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (TextUtils.isEmpty(data[position].name)) {
                holder.name.text = "+添加"
                holder.image.visibility = View.GONE
            } else {
                holder.name.text = data[position].name
                holder.image.visibility = View.VISIBLE
            }
            if (holder.itemView.layoutParams is FlexboxLayoutManager.LayoutParams) {
                val layoutParams = holder.itemView.layoutParams as FlexboxLayoutManager.LayoutParams
                layoutParams.rightMargin = 10
                layoutParams.bottomMargin = 10
                holder.itemView.layoutParams = layoutParams
            }
            holder.image.setOnClickListener {
                // The position is captured at bind time. notifyDataSetChanged rebinds every row
                // afterwards, which keeps the captured positions current.
                val removed = data.removeAt(position)
                mTags.removeAll { it.name == removed.name }
                findViewById<TagGroup>(R.id.tg_tag).setTags(mTags.map { it.name })
                notifyDataSetChanged()
            }
            holder.name.setOnClickListener {
                if (context is CoursewareEditActivity) {
                    if (TextUtils.isEmpty(data[position].name)) {
                        AddTagActivity.setUp(context)
                    }
                }
            }
        }


        override fun getItemCount(): Int {
            return data.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.tv_tag)
            val image: ImageView = itemView.findViewById(R.id.img_del_tag)
        }
    }

    /**
     * MEDIA_KEY and AUDIO_KEY are read back in findViews and setAudio. The request codes have
     * public getters but private setters.
     */
    companion object {
        private const val MEDIA_KEY = "media"
        private const val AUDIO_KEY = "extra_audio"
        var TYPE_REQUEST_CODE = 10001
            private set
        var TAG_REQUEST_CODE = 10002
            private set

        fun setUp(context: Context, mediaInfo: MediaInfoJson.MediaInfo) {
            context.startActivity(Intent(context, CoursewareEditActivity::class.java).apply {
                putParcelableArrayListExtra(MEDIA_KEY, arrayListOf(mediaInfo))
            })
        }

        fun setUp(context: Context, mediaList: ArrayList<MediaInfoJson.MediaInfo>) {
            context.startActivity(Intent(context, CoursewareEditActivity::class.java).apply {
                putParcelableArrayListExtra(MEDIA_KEY, mediaList)
            })
        }

        /**
         * The recording is cast to Serializable because setAudio reads it back with
         * getSerializableExtra.
         */
        fun setUp(context: Context, mediaList: ArrayList<MediaInfoJson.MediaInfo>, audioInfo: EditInfoBean?) {
            context.startActivity(Intent(context, CoursewareEditActivity::class.java).apply {
                putParcelableArrayListExtra(MEDIA_KEY, mediaList)
                putExtra(AUDIO_KEY, audioInfo as Serializable?)
            })
        }

        /**
         * A note id passed here puts the screen in edit mode, which loads that note from the
         * server.
         */
        fun setUp(context: Context, data: Long) {
            context.startActivity(Intent(context, CoursewareEditActivity::class.java)
                                          .apply {
                                              putExtra("noteId", data)
                                          })
        }
    }
}
