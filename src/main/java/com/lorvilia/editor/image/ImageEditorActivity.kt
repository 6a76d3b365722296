/*
 * Hosts an editor for a list of images passed in through the launching intent, where each image
 * can carry text labels, be cropped with UCrop, rotated or rescaled, while an AudioFragment
 * records or edits a clip. The images appear both in a ViewPager and in a horizontally snapping
 * RecyclerView. Scrolling either one writes the shared companion index imagePagerSelected and
 * calls choiceImagePage, which rebuilds the label views for that image in the container. Label
 * changes are stored in each EditableImage's label list, and toReturn hands back the pager
 * adapter's images with the audio path and scale type. Callers should launch it through startEdit
 * so the intent extras read during onCreate are present.
 */
package com.lorvilia.editor.image

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.lorvilia.R
import com.lorvilia.editor.InputTextActivity
import com.lorvilia.editor.Label
import com.lorvilia.editor.LabelView
import com.lorvilia.editor.adapter.ImageRVPagerAdapter
import com.lorvilia.editor.adapter.SelectColorAdapter
import com.lorvilia.editor.adapter.ViewPagerAdapter
import com.lorvilia.editor.audio.AudioFragment
import com.lorvilia.editor.audio.EditInfoBean
import com.lorvilia.editor.util.FileUtils
import com.lorvilia.editor.util.ImageUtils
import com.lorvilia.editor.util.MyLinearLayoutManager
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.showScale
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.utils.PathUtils
import java.io.File

/**
 * Implements LabelView.Listener so every LabelView it creates reports clicks, deletions and edit
 * requests back to this activity.
 */
class ImageEditorActivity : AppCompatActivity(), LabelView.Listener {

    /**
     * The image whose labels are currently shown in the container; only loadImage assigns it.
     */
    private var currentImage: EditableImage? = null
    /**
     * The selected label, or null when none is selected; setCurrentLabel keeps the colour grid
     * visible only while this is non-null.
     */
    private var currentLabel: ImageLabel? = null

    lateinit var adapter: ImageRVPagerAdapter
    lateinit var fragment: AudioFragment
    var editInfo: EditInfoBean? = null

    /**
     * Rotation in degrees keyed by page index, written by setRotation and shared with the
     * RecyclerView adapter; a page that was never rotated has no entry.
     */
    var hashMap = HashMap<Int, Float>()
    lateinit var llm: MyLinearLayoutManager
    lateinit var images: ArrayList<EditableImage>
    /**
     * Crop aspect choice read by enterImageEdit: 0 and 1 give 3:4, 2 gives 1:1 and 3 gives 4:3; it
     * is restored from and returned in EditInfoBean.
     */
    var scaleType = 1
    /**
     * Taken from the EditInfoBean when one is passed; enterImageEdit offers the scale option only
     * when this is true and the first page is selected.
     */
    var isEditImageScale: Boolean = true  //是否可以编辑图片比例

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_editor)
        // initData runs before initView so scaleType and isEditImageScale come from the passed
        // bean before the pager is built or any crop starts.
        initData()
        initView()
        if (null == editInfo) { //无编辑信息时默认显示文字标签页
            setTabStatus(true)
        }
    }


    /**
     * Handles two results: edited label text coming back from InputTextActivity, and the output of
     * a UCrop session.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 234) {
            val str = InputTextActivity.getResultFromIntenet(data)
            if (null != str) {
                // The new text goes to currentLabel, so the label that was selected when
                // onEditLabel opened the input screen must still be selected when the result
                // arrives.
                if (null != currentLabel) {
                    currentLabel!!.textContent = str
                    findLabelViewByLabel(currentLabel)?.changeText(str)
                }
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            if (null != data)
                // The ratio cropped to gives the scale type; another ratio falls back to 1, which enterImageEdit maps to 3:4.
                scaleType = data.showScale()

            val resultUri = UCrop.getOutput(data!!)
            // Replaces the current page's url with the cropped file path, so a later crop of this
            // page starts from the cropped local file and toReturn returns it; only that
            // RecyclerView item is redrawn.
            images[imagePagerSelected].url = resultUri!!.path.toString()
            adapter.notifyItemChanged(imagePagerSelected)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Shows a short toast saying that cropping failed.
            UCrop.getError(data!!)
            Toast.makeText(this, "裁剪图片失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A touch that starts outside the focused EditText clears its focus and hides the keyboard;
     * raw coordinates and the global visible rect are both in screen space, and the event is still
     * dispatched normally afterwards.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun initData() {
        // The AudioFragment must be declared in the layout under fg_audio, because the cast fails
        // otherwise.
        fragment = supportFragmentManager.findFragmentById(R.id.fg_audio) as AudioFragment
        val serializableExtra = intent.getSerializableExtra("extra_audio")
        // A new session wipes the record folder on external storage and recreates it;
        // enterImageEdit also writes crop output there. A folder that does not exist yet is not
        // created here.
        if (null == serializableExtra) { //非编辑
            val path = Environment.getExternalStorageDirectory().toString() + "/record/"
            val file = File(path)
            if (file.exists()) {
                FileUtils.deleteFolderFile(path, true)
                file.mkdirs()
            }
        } else {
            // With a bean, the scale type, audio path and flags are restored, and the screen opens
            // on the audio tab when isEditAudio is true and on the text tab otherwise.
            editInfo = serializableExtra as EditInfoBean
            if (null != editInfo) {
                scaleType = editInfo!!.scaleType
                fragment.setAudioEdit(editInfo!!.path, editInfo!!.isEditAudio)
                isEditImageScale = editInfo!!.isEditImage
                setTabStatus(!editInfo!!.isEditAudio)
            }
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.backIv).setOnClickListener {
            finish()
        }

        // addBtn and addTv both add a new label to the current image.
        findViewById<Button>(R.id.addBtn).setOnClickListener {
            addImageLabel()
        }

        findViewById<TextView>(R.id.addTv).setOnClickListener {
            addImageLabel()
        }
        findViewById<TextView>(R.id.nextTv).setOnClickListener {
            toReturn()
        }
        findViewById<LinearLayout>(R.id.ll_add_text).setOnClickListener {
            setTabStatus(true)
        }
        findViewById<LinearLayout>(R.id.ll_add_audio).setOnClickListener {
            setTabStatus(false)
        }

        findViewById<ImageView>(R.id.img_option).setOnClickListener {
            optionShow(true)
        }
        initPager()
    }

    private fun initPager() {
        images = intent.getSerializableExtra("extra_file") as ArrayList<EditableImage>
        // An empty list stops setup here, so the pager, the strip and their adapters are never set
        // up.
        if (images.isEmpty()) return
        // Every image gets the first image's ratio, so all pages share one ratio.
        val ratio = images.first().ratio
        for (image in images) {
            image.ratio = ratio
        }

        val pager = findViewById<ViewPager>(R.id.imageViewPager)

        // Keeps every page alive off screen rather than only the neighbours.
        pager.offscreenPageLimit = images.size
        pager.adapter = ViewPagerAdapter(images)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {

                // clearLabelsWhileDragging lives in the companion object, so this whole block runs
                // only when some caller has set it to true.
                if (clearLabelsWhileDragging) {
                    // Label views are cleared as soon as a drag starts.
                    if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                        findViewById<RelativeLayout>(R.id.container).removeAllViews()
                    }
                    val viewPager = findViewById<ViewPager>(R.id.imageViewPager)
                    // If the drag settled back on the same page, onPageSelected does not fire, so
                    // the labels cleared above are rebuilt here.
                    if (viewPager.currentItem == imagePagerSelected && state == ViewPager.SCROLL_STATE_IDLE) {
                        if (clearLabelsWhileDragging) {
                            changeTitle(imagePagerSelected, images.size)
                            choiceImagePage(imagePagerSelected, images)
                        }
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // The shared index is updated before choiceImagePage so later crops, rotations and
                // label actions target the newly shown page.
                imagePagerSelected = position
                choiceImagePage(position, images)
            }

        })

        initAdapter()

        // extra_index defaults to 0 and has to be a valid index into images; with 3 images and
        // index 2 the title reads "3/3" and both views start on the last image.
        val i = intent.getIntExtra("extra_index", 0)
        changeTitle(i, images.size)
        pager.currentItem = i
        loadImage(images[i])
        findViewById<RecyclerView>(R.id.rv_pager).scrollToPosition(i)
        imagePagerSelected = i
    }

    /**
     * PagerSnapHelper makes the horizontal strip settle on one image at a time, in the same way as
     * a pager.
     */
    private fun initAdapter() {

        adapter = ImageRVPagerAdapter(this, images, hashMap)
        llm = MyLinearLayoutManager(this)
        //设置为横向滚动
        llm.orientation = LinearLayoutManager.HORIZONTAL
        val rv = findViewById<RecyclerView>(R.id.rv_pager)
        rv.layoutManager = llm
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.rv_pager))
        rv.adapter = adapter

        findViewById<RecyclerView>(R.id.rv_pager).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Remembers the last first-visible position, so choiceImagePage runs only when that
            // position changes and not on every scroll step.
            var poi = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (poi != llm.findFirstVisibleItemPosition()) {
                    poi = llm.findFirstVisibleItemPosition()
                    imagePagerSelected = poi
                    choiceImagePage(poi, images)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Updates the title, rebuilds the label views for the image and clears the selection, which
     * hides the colour grid.
     */
    private fun choiceImagePage(position: Int, images: ArrayList<EditableImage>) {
        changeTitle(position, images.size)
        loadImage(images[position])
        setCurrentLabel(null)
    }


    /**
     * Builds a new colour adapter bound to the selected label; picking a colour calls changeColor.
     * It does nothing when no label is selected.
     */
    private fun initGrid() {
        if (null != currentLabel) {
            val grid = findViewById<GridView>(R.id.colorGv)
            grid.adapter = SelectColorAdapter(currentLabel!!) { label: Label, color: Int ->
                changeColor(
                    label,
                    color
                )
            }
        }

    }

    /**
     * Removes every view from the container and then adds one LabelView per stored label, sized
     * from the label's width and height, so only labels held in the image's list survive.
     */
    private fun loadImage(image: EditableImage) {
        currentImage = image
        findViewById<RelativeLayout>(R.id.container).removeAllViews()
        image.labels.map { labelS ->
            LabelView(this, labelS, this)
        }
            .forEach {
                findViewById<RelativeLayout>(R.id.container).addView(
                    it,
                    RelativeLayout.LayoutParams(it.label.width, it.label.height)
                )
            }
    }


    private fun changeTitle(
        position: Int,
        size: Int
    ) {
        // The position is zero-based but shown one-based: position 0 of 4 images reads "1/4".
        findViewById<TextView>(R.id.indexTv).text = "${position + 1}/${size}"
    }

    private fun addImageLabel() {
        // The label is stored only when an image is loaded; its view is still added and selected
        // either way.
        val label = ImageLabel(this).also {
            currentImage?.labels?.add(it)
        }
        val labelView = LabelView(this, label, this)

        findViewById<RelativeLayout>(R.id.container).addView(
            labelView,
            RelativeLayout.LayoutParams(label.width, label.height)
        )
        setCurrentLabel(label)
    }

    /**
     * Removes focus from the previously selected label's view before switching; a non-null label
     * also gets a rebuilt colour grid and a focused view.
     */
    private fun setCurrentLabel(label: ImageLabel?) {
        findLabelViewByLabel(currentLabel)?.onFocused(false)
        currentLabel = label
        if (null == currentLabel) {
            findViewById<GridView>(R.id.colorGv).visibility = View.GONE
        } else {
            findViewById<GridView>(R.id.colorGv).visibility = View.VISIBLE
            initGrid()
            findLabelViewByLabel(label)?.onFocused(true)
        }
    }

    override fun onClickLabel(label: Label) {
        setCurrentLabel(label as? ImageLabel)
    }

    /**
     * Clears the selection first, then removes the label from the current image and redraws every
     * label through loadImage instead of removing the single view.
     */
    override fun onDeleteLabel(label: Label) {
        setCurrentLabel(null)
        currentImage?.let {
            it.labels.remove(label as? ImageLabel)
            loadImage(it)
        }
    }

    override fun onEditLabel(label: Label) {
        // Opens the text input prefilled with the label's text; onActivityResult applies the
        // returned text to currentLabel.
        InputTextActivity.start(this@ImageEditorActivity, label.textContent)
    }

    private fun changeColor(label: Label, color: Int) {
        // Only the view currently showing the label is recoloured; nothing happens when the label
        // has no view in the container.
        findLabelViewByLabel(label)?.let {
            it.changeColor(color)
        }
    }

    private fun findLabelViewByLabel(label: Label?): LabelView? {
        if (null == label)
            return null
        val container = findViewById<RelativeLayout>(R.id.container)
        // Scans the container's children on every call and returns the first LabelView whose label
        // equals the given one.
        val views = (0 until container.childCount).map {
            container.getChildAt(it)
        }.filterIsInstance<LabelView>()
        return views.firstOrNull {
            it.label == label
        }
    }


    private fun setTabStatus(showText: Boolean) {
        // The text tab shows bottomGroup and the text indicator and hides the audio frame, and the
        // audio tab does the reverse; the indicators use INVISIBLE so they keep their layout
        // space.
        if (showText) {
            findViewById<LinearLayout>(R.id.bottomGroup).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_audio).visibility = View.GONE
            findViewById<View>(R.id.v_add_text).visibility = View.VISIBLE
            findViewById<View>(R.id.v_add_audio).visibility = View.INVISIBLE
        } else {
            findViewById<FrameLayout>(R.id.fl_audio).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottomGroup).visibility = View.GONE
            findViewById<View>(R.id.v_add_text).visibility = View.INVISIBLE
            findViewById<View>(R.id.v_add_audio).visibility = View.VISIBLE
        }
    }

    /**
     * 点击图片编辑触发
     * @param opt 为true时进入图片编辑
     */
    fun optionShow(opt: Boolean) {
        if (opt) {
            val url = images[imagePagerSelected].url
            // An http or https url is first turned into a local file path through
            // ImageUtils.getGlideImagePath on a worker thread; both outcomes switch back to the UI
            // thread before cropping or showing a toast.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                Thread(Runnable {
                    val path = ImageUtils.getGlideImagePath(this, images[imagePagerSelected].url)
                    if (!TextUtils.isEmpty(path)) {
                        runOnUiThread {
                            enterImageEdit(path)
                        }
                    } else {
                        runOnUiThread {
                            Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).start()
            } else {
                enterImageEdit(url)
            }
        }
    }

    fun enterImageEdit(path: String) {
        val source = Uri.fromFile(File(path))

        val sdPath = Environment.getExternalStorageDirectory().path + "/record/"
        // The crop output is named after the current time in milliseconds and written into the
        // record folder that initData clears when a new session starts.
        val destinationUri = Uri.fromFile(File(sdPath, "${System.currentTimeMillis()}.png"))
        val uCrop = UCrop.of(source, destinationUri)
        // A scaleType outside 0 to 3 sets no aspect ratio on the crop.
        when (scaleType) {
            0, 1 -> uCrop.withAspectRatio(3f, 4f)
            2 -> uCrop.withAspectRatio(1f, 1f)
            3 -> uCrop.withAspectRatio(4f, 3f)
        }
        uCrop.showScale(isEditImageScale && imagePagerSelected == 0)
        uCrop.start(this)
    }

    /**
     * 更新图片
     * @param type 比例
     */
    fun refreshImageScale(type: Int) {
        // scaleType is a single value for the whole activity, but only the current page's item is
        // redrawn.
        scaleType = type
        adapter.notifyItemChanged(imagePagerSelected)
    }

    /**
     * 设置旋转
     * @param angle 角度
     */
    fun setRotation(angle: Int) {
        // Angles add up per page: with angle -90, successive calls store -90, -180 and -270, and
        // the fourth call resets to 0 whatever angle is passed. Only the exact value -270 triggers
        // the reset, so other step sizes keep adding up.
        if (hashMap.containsKey(imagePagerSelected)) {
            if (hashMap[imagePagerSelected] == -270.0f) { //已转到-270,再转即满一圈,重置为0
                hashMap[imagePagerSelected] = 0.0f
            } else {
                hashMap[imagePagerSelected] = hashMap[imagePagerSelected]!! + angle
            }
        } else {
            hashMap[imagePagerSelected] = angle.toFloat()
        }
        adapter.notifyItemChanged(imagePagerSelected)
    }

    private fun toReturn() {
        // Returning is refused with a toast while the fragment reports that recording is not
        // finished.
        if (!fragment.audioRecordStatus) {
            Toast.makeText(this, "请完成录制中的音频", Toast.LENGTH_SHORT).show()
            return
        }
        val viewpager = findViewById<ViewPager>(R.id.imageViewPager)
        val adapter = viewpager.adapter as ViewPagerAdapter
        val datas = adapter.images

        val intent = Intent()
        intent.putExtra("extra_file", datas)
        //录音
        val bean = EditInfoBean()
        bean.path = fragment.audioPath
        bean.scaleType = scaleType
        intent.putExtra("extra_audio", bean)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    companion object {
        private const val REQUEST_CODE = 100

        /**
         * Lives in the companion object, so it is one value shared by every instance and kept
         * between launches; initPager resets it to the starting index.
         */
        var imagePagerSelected = 0

        var clearLabelsWhileDragging = false

        fun startEdit(activity: Activity, items: List<Item>, images: List<EditableImage>, defaultIndex: Int, audioBean: EditInfoBean?) {
            // Picked media items are converted to file paths and placed after the images already
            // being edited, so defaultIndex counts across the combined list.
            val collection = items.map {
                val pathproto = PathUtils.getPath(activity, it.contentUri)
                EditableImage(false, pathproto)
            }

            val editImagesList = ArrayList<EditableImage>()
            editImagesList.addAll(images)
            editImagesList.addAll(collection)
            val intent = Intent(activity, ImageEditorActivity::class.java)
            intent.putExtra("extra_file", editImagesList)
            intent.putExtra("extra_index", defaultIndex)
            intent.putExtra("extra_audio", audioBean)
            // The result comes back to the calling activity's onActivityResult under REQUEST_CODE.
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        fun startEdit(fragment: Fragment, items: List<Item>, images: List<EditableImage>, defaultIndex: Int, audioBean: EditInfoBean?) {
            val collection = items.map {
                val pathproto = PathUtils.getPath(fragment.context, it.contentUri)
                EditableImage(false, pathproto)
            }

            val editImagesList = ArrayList<EditableImage>()
            editImagesList.addAll(images)
            editImagesList.addAll(collection)
            val intent = Intent(fragment.context, ImageEditorActivity::class.java)
            intent.putExtra("extra_file", editImagesList)
            intent.putExtra("extra_index", defaultIndex)
            intent.putExtra("extra_audio", audioBean)
            // Same as the activity version, except the result comes back to the fragment's
            // onActivityResult.
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
