/*
 * Builds a cover picker for a list of EditableVideo items and returns the chosen still path, plus
 * a gif path for video frames, as the activity result. initData starts two worker threads that
 * share mediaBitmaps. getVideoThumb walks the items one at a time, adding one bean and one strip
 * cell per image or sampled frame. loadGift polls that list and fills in missing gif paths.
 * Selecting an item, on load or while dragging over the strip, refreshes the three preview views
 * through funSet3GWidthWifi. onDestroy sets both stop flags so the thumb chain and the polling
 * loop end.
 */
package com.garbenia.app.ui.note

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.MediaBitmapBean
import com.garbenia.app.widget.DragChildLayout
import com.garbenia.isEmpty
import com.lorvilia.editor.GlideGifRequestListener
import com.lorvilia.editor.GlideRequestListener
import com.lorvilia.editor.util.ThumbUtils
import com.lorvilia.editor.video.EditableVideo
import com.lorvilia.extension.getDp
import java.io.File
import java.io.FileInputStream
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

class ChoseCoverActivity : BaseActivity() {

    /**
     * Read from img_3g's layout params in initViews, then applied to all three preview views
     * before every load.
     */
    private var coverImageHeight: Int = 0
    private var coverImageWidth: Int = 0
    var normalLeft: Int = 0
    var normalWidth: Int = 0
    var normalHeight: Int = 0
    var isSetFirstImage: Boolean = false
    private var maxWidth: Int = 0
    var maxHeight: Int = 0
    /**
     * Input items copied from the intent extra; getVideoThumb walks them by index.
     */
    var videos: MutableList<EditableVideo> = ArrayList()
    var needGetThumbVideos: MutableList<EditableVideo> = ArrayList()
    /**
     * Display width minus 20 dp; each strip cell is one eighth of this wide.
     */
    var screenWidth: Int = 0
    var isDestory: Boolean = false
    /**
     * Replaced by a CopyOnWriteArrayList in initData so loadGift can iterate while the thumb
     * thread appends. Beans are added in the same order as strip cells, so a cell's position is
     * also its index here and in selectItemPosition.
     */
    var mediaBitmaps:MutableList<MediaBitmapBean> = ArrayList()
    /**
     * Strip cells left for video frames once each image has taken one of the eight.
     */
    var videosImgCount:Int = 0
    var imageCount: Int = 0
    var gifFolder: File = File("")
    /**
     * Sum of all video durations, used to size the sampling step between frames.
     */
    var totalDuration: Double = 0.toDouble()
    /**
     * Volatile because the gif thread reads it in its loop condition while onDestroy clears it
     * from the UI thread.
     */
    @Volatile var isLoadFinish = true
    /**
     * -1 until an item has been shown; the done button treats -1 as no choice made.
     */
    var selectItemPosition = -1
    /**
     * Reset to -1 at the start of every drag.
     */
    var lastScale = -1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_chose)
        setStateBar(R.color.black)
    }

    override fun initData(savedInstanceState: Bundle?) {
        val intent = intent
        // Reads the list that startEdit stores under the same key.
        val arrayList = intent.getSerializableExtra("extra_file") as ArrayList<EditableVideo>

        screenWidth = resources.displayMetrics.widthPixels
        screenWidth -= getDp(20)

        if (arrayList != null && arrayList.size > 0) {
            videos.clear()
            videos.addAll(arrayList)
        }
        gifFolder = File(cacheDir,"gif")
        if (videos.size > 0) {
            for ( editableVideo in videos){
                if (editableVideo.isVideo){
                    needGetThumbVideos.add(editableVideo)
                    totalDuration += editableVideo.duration.toDouble()
                }else{
                    imageCount ++
                }
            }
            // With 2 images and 3 videos, 6 cells remain for frames, and the frame step becomes
            // totalDuration / 6.
            videosImgCount = 8-imageCount
            // Swapped in before either thread starts, so both threads see the same list instance.
            mediaBitmaps = CopyOnWriteArrayList<MediaBitmapBean>()
            // The thumb chain starts at the first item, at time 0.
            var thr: Thread = Thread(Runnable {
                getVideoThumb(0,0)
            })
            thr.start()

            // Runs the gif polling loop in parallel; it only finds work once the thumb thread has
            // added video beans.
            var thrs: Thread = Thread(Runnable {
                loadGift()
            })
            thrs.start()
        }
    }

    // Polls once a second and generates the missing gif for every video thumb
    private fun loadGift() {
        while (isLoadFinish){
            Thread.sleep(1000)
            if (mediaBitmaps.size > 0){
                var i = 0
                for ( mediaBitmapBean in mediaBitmaps){
                    // Precomputes the next index so i keeps matching the current bean's position
                    // during the body.
                    val i1 = i+1
                    // Only video beans that have no gif yet are processed; image beans and
                    // finished beans are skipped on every pass.
                    if (mediaBitmapBean.isVideo
                            &&(mediaBitmapBean.gifPath == null
                                    || mediaBitmapBean.gifPath.isEmpty())){

                        // Blocking call on this worker thread; only its giftPath is kept, copied
                        // onto the bean already in the list.
                        val mediaBitmpaBean = ThumbUtils.getInstance().loadThumbGiftAtTime(mediaBitmapBean.time, mediaBitmapBean.videoPath, mediaBitmapBean.duration,gifFolder.absolutePath,mContext)
                        mediaBitmapBean.gifPath = mediaBitmpaBean.giftPath
                        // When the first item's gif is ready and no other item is selected, the flag
                        // is cleared so the preview reloads and the wifi view can switch to the gif.
                        if (i == 0 && selectItemPosition <= 0){
                            isSetFirstImage = false
                            loadFirstImage()
                        }
                    }
                    i = i1
                }
            }


        }
    }

    private fun getVideoThumb(index: Int,startTime: Long) {

        // Stops the chain after destroy, so no further thumbs are extracted or cells added.
        if (isDestory) {
            return
        }
        // Called on every step so the first bean is previewed as soon as the list is non-empty;
        // the isSetFirstImage flag keeps it to one post.
        loadFirstImage()
        if (index < videos.size) {
            val editableVideo = videos[index]
            if (editableVideo.isVideo){
                val duration = editableVideo.duration
                // Time 0 is always accepted if the video has length; later starts need a full step
                // to fit. For a 25000 ms video with a 10000 ms step: 0 passes, 10000 passes (20000
                // ≤ 25000), and 20000 fails (30000 > 25000), so the chain moves to the next item.
                if (startTime<duration && (startTime == 0L || startTime + (totalDuration / videosImgCount).toLong() <= duration)){
                    var time = startTime
                    // The first frame is taken at 10 rather than 0.
                    if (time == 0L) {
                        time = 10
                    }
                    // Keeps the requested frame at least 200 before the video's end.
                    if (time > (duration - 200)) {
                        time = (duration - 200)
                    }
                    ThumbUtils.getInstance().loadThumbAtTime(time, editableVideo.url, editableVideo.duration,gifFolder.absolutePath,object : ThumbUtils.BitmapCallBack {
                        override fun onComplete(bitmapPath: String, s: String) {
                            // An "error" path adds no bean or cell and moves on to the next item,
                            // so a failed frame ends sampling for that video.
                            if ("error" != bitmapPath) {
                                val mediaBitmaps = MediaBitmapBean()
                                mediaBitmaps.bitmapPath = bitmapPath
                                mediaBitmaps.isVideo = true
                                mediaBitmaps.duration = editableVideo.duration
                                mediaBitmaps.videoPath = editableVideo.url
                                mediaBitmaps.time = time
                                // Orientation is measured on the extracted frame file.
                                mediaBitmaps.isVertical = getBitmapDirection(mediaBitmaps.bitmapPath)
                                this@ChoseCoverActivity.mediaBitmaps.add(mediaBitmaps)
                                this@ChoseCoverActivity.addThumbInThumbLayout()
                                // Steps from startTime, not the clamped time, by an equal share of
                                // all video time. For 60000 ms in total over 6 cells, each step is
                                // 10000 ms, so a video keeps yielding frames while a whole step
                                // still fits before its end, always giving at least one frame.
                                getVideoThumb(index, (startTime + (totalDuration / videosImgCount).toLong()))
                            } else {
                                getVideoThumb(index + 1,0L)
                            }

                        }
                    })
                }else{
                    getVideoThumb(index + 1,0L)
                }

            }else{
                // Image items use their own url as the still and get no gif, so choosing one
                // returns only img_path.
                val mediaBitmaps = MediaBitmapBean()
                mediaBitmaps.bitmapPath = editableVideo.url
                mediaBitmaps.isVertical = getBitmapDirection(mediaBitmaps.bitmapPath)
                this@ChoseCoverActivity.mediaBitmaps.add(mediaBitmaps)
                this@ChoseCoverActivity.addThumbInThumbLayout()
                getVideoThumb(index + 1,0L)
            }
        }
    }

    /**
     * Decodes the whole file and reports true only when it is taller than wide; a square image
     * gives false. Any exception, including a failed decode, leaves the default true.
     */
    private fun getBitmapDirection(bitmapPath: String): Boolean {
        var isVerticalBitmap = true
        try {
            var sourceBitmap = FileInputStream(bitmapPath).use { BitmapFactory.decodeStream(it) }
            if (sourceBitmap.height>sourceBitmap.width){
                isVerticalBitmap = true
            }else{
                isVerticalBitmap = false
            }
            if (sourceBitmap!=null&&!sourceBitmap.isRecycled){
                sourceBitmap.recycle()
            }
            System.gc()
        }catch (e: Exception){}

        return isVerticalBitmap
    }

    private fun loadFirstImage() {

        // The flag makes this post at most once until loadGift clears it to force a refresh of the
        // first item.
        if (mediaBitmaps.size > 0 && !isSetFirstImage) {
            runOnUiThread { funSet3GWidthWifi(0) }
            isSetFirstImage = true
        }
    }

    /**
     * Ignores indexes past the list, because the drag layout can report a cell whose bean is out
     * of range. Otherwise it records the index as the selection and resizes the three previews to
     * the cover size. It then loads the still into both 3G views and, for a video with a gif, the
     * gif into the wifi view.
     */
    private fun funSet3GWidthWifi(item: Int) {
        if (item > mediaBitmaps.size - 1 || isDestory) {
            return
        }
        selectItemPosition = item
        val mediaBitmaps = mediaBitmaps[item]
        findViewById<ImageView>(R.id.img2_3g).layoutParams.width = coverImageWidth
        findViewById<ImageView>(R.id.img2_3g).layoutParams.height = coverImageHeight
        findViewById<ImageView>(R.id.img_3g).layoutParams.width = coverImageWidth
        findViewById<ImageView>(R.id.img_3g).layoutParams.height = coverImageHeight
        findViewById<ImageView>(R.id.img_wifi).layoutParams.width = coverImageWidth
        findViewById<ImageView>(R.id.img_wifi).layoutParams.height = coverImageHeight
        Glide.with(mContext).load(mediaBitmaps!!.bitmapPath).listener(GlideRequestListener(findViewById<ImageView>(R.id.img2_3g),coverImageWidth,coverImageHeight,0,maxHeight)).dontAnimate().into(findViewById<ImageView>(R.id.img2_3g))
        println("设置3G图片")
        Glide.with(mContext).load(mediaBitmaps!!.bitmapPath).listener(GlideRequestListener(findViewById<ImageView>(R.id.img_3g),coverImageWidth,coverImageHeight,0,maxHeight)).dontAnimate().into(findViewById<ImageView>(R.id.img_3g))
        println("设置wifi图片")
        // Until loadGift has produced the gif, the wifi view falls back to the still; it is
        // reloaded with the gif only when this runs again.
        if (mediaBitmaps.isVideo&&mediaBitmaps.gifPath!=null&&mediaBitmaps.gifPath.length>0){
            Glide.with(mContext).asGif()
                    .load(mediaBitmaps!!.gifPath)
                    .listener(GlideGifRequestListener(findViewById<ImageView>(R.id.img_wifi),coverImageWidth,coverImageHeight,0))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(findViewById<ImageView>(R.id.img_wifi))
        }else{
            Glide.with(mContext).load(mediaBitmaps!!.bitmapPath).listener(GlideRequestListener(findViewById<ImageView>(R.id.img_wifi),coverImageWidth,coverImageHeight,0)).into(findViewById<ImageView>(R.id.img_wifi))
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        isDestory = true
        isLoadFinish = false
    }

    private fun addThumbInThumbLayout() {
        if (mediaBitmaps.size > 0 && !isDestory) {
            // Each call follows exactly one add, so the newest bean now is the one this cell
            // shows; it is taken before posting, as the worker adds more before the UI runs.
            val mediaBitmaps = mediaBitmaps[mediaBitmaps.size - 1]
            runOnUiThread {
                if (isDestory) {
                    return@runOnUiThread
                }

                val context = this@ChoseCoverActivity
                val view = View.inflate(context, R.layout.image_thumb_item, null)
                val imageView = view.findViewById<ImageView>(R.id.image)
                // Cells are one eighth of screenWidth wide and 1.25 times as tall; for screenWidth
                // 1040 that is 130 by 162 pixels.
                findViewById<LinearLayout>(R.id.thumbLayout).addView(view, LinearLayout.LayoutParams(screenWidth / 8, (screenWidth / 8 * 1.25).toInt()))
                Glide.with(this@ChoseCoverActivity).load(mediaBitmaps!!.bitmapPath).into(imageView)
            }
        }
    }

    override fun findViews() {}

    override fun initViews() {

        coverImageWidth = findViewById<ImageView>(R.id.img_3g).layoutParams.width
        coverImageHeight = findViewById<ImageView>(R.id.img_3g).layoutParams.height
        var tvRight = findViewById<TextView>(R.id.tv_right)
        tvRight.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // With no selection, the activity finishes without calling setResult, so the
                // caller gets Android's default canceled result.
                if (selectItemPosition != -1) {
                    val mediaBitmaps = mediaBitmaps[selectItemPosition]
                    val intent = Intent()
                    intent.putExtra("img_path",mediaBitmaps.bitmapPath)
                    if (mediaBitmaps.isVideo){
                        // A video frame can't be confirmed until its gif exists; the activity
                        // stays open and the user must tap again later.
                        if (isEmpty(mediaBitmaps.gifPath)){
                            showToast("请等待该片段视频gif图片生成")
                            return
                        }else{
                            intent.putExtra("gif_path",mediaBitmaps.gifPath)
                        }
                    }
                    setResult(Activity.RESULT_OK,intent)
                }
                finish()
            }

        })
        findViewById<TextView>(R.id.tv_close).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).setText("完成")
        findViewById<DragChildLayout>(R.id.dragLayout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
            }
        })
        findViewById<DragChildLayout>(R.id.dragLayout).setListener(object :DragChildLayout.OnTouchChildListener{
            // Bounds-checked because touches can land on a cell index the list does not hold; each
            // touch start also resets lastScale.
            override fun onStartTouch(view: ImageView, item: Int) {
                if (item <= mediaBitmaps.size - 1) {
                    val mediaBitmaps = mediaBitmaps[item]
                    Glide.with(mContext).load(mediaBitmaps!!.bitmapPath).dontAnimate().into(view)
                    if (view.visibility != View.VISIBLE) {
                        view.visibility = View.VISIBLE
                    }
                    funSet3GWidthWifi(item)
                }
                findViewById<TextView>(R.id.tv_status).setText("松手查看动态效果")
                lastScale = -1f
            }

            // Each new cell under the finger becomes the selection and refreshes the previews.
            override fun onTouchChild(imageView: ImageView, position: Int, cx: Float) {

                if (position <= mediaBitmaps.size - 1) {
                    val mediaBitmaps = mediaBitmaps[position]
                    Glide.with(mContext).load(mediaBitmaps!!.bitmapPath).dontAnimate().into(imageView)
                    funSet3GWidthWifi(position)
                }
            }

            // On release, the status text is restored and img_3g returns to its resting layout.
            override fun onTouchUpChild() {
                findViewById<TextView>(R.id.tv_status).setText("拖动以选择封面")
                set3GNormalSize()
            }
        })

        // Runs on every global layout pass and re-measures each time. The width of space_1 becomes
        // the resting left margin of img_3g.
        findViewById<Space>(R.id.space_1).viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                normalLeft = findViewById<Space>(R.id.space_1).width
                setnormalMargin()
            }
        })

    }



    /**
     * Stores the parent frame's measured size as the bound for preview scaling. Then it writes the
     * resting left margin into img_3g's existing params object.
     */
    private fun setnormalMargin() {
        maxWidth = findViewById<FrameLayout>(R.id.flParent).width
        maxHeight = findViewById<FrameLayout>(R.id.flParent).height
        normalWidth = findViewById<ImageView>(R.id.img_3g).width
        normalHeight = findViewById<ImageView>(R.id.img_3g).height
        var layoutParams = findViewById<ImageView>(R.id.img_3g).layoutParams as FrameLayout.LayoutParams
        layoutParams.leftMargin = normalLeft
    }

    /**
     * Restores the resting state after a drag: scale 1 with the pivot at the left edge, top margin
     * 0, and the view centered vertically at the normal left margin.
     */
    private fun set3GNormalSize() {
        var layoutParams = findViewById<ImageView>(R.id.img_3g).layoutParams as FrameLayout.LayoutParams
        layoutParams.leftMargin = normalLeft
        layoutParams.topMargin = 0
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        findViewById<ImageView>(R.id.img_3g).pivotX = 0f
        findViewById<ImageView>(R.id.img_3g).scaleX = 1f
        findViewById<ImageView>(R.id.img_3g).scaleY = 1f
        findViewById<ImageView>(R.id.img_3g).invalidate()

    }


    // Scales the 3G preview up with the drag distance, capped at the parent's size
    private fun change3GSize(changeX: Float) {
        var layoutParams: FrameLayout.LayoutParams
        var width1 = findViewById<ImageView>(R.id.img_3g).width
        var height1 = findViewById<ImageView>(R.id.img_3g).height

        val n = Math.abs(changeX) / 200
        var mediaBitmaps = mediaBitmaps[selectItemPosition]
        if (lastScale > -1 && lastScale > n) {
            layoutParams = findViewById<ImageView>(R.id.img_3g).layoutParams as FrameLayout.LayoutParams
            layoutParams?.apply {
                leftMargin = 0
                rightMargin = 0
                gravity = Gravity.CENTER_VERTICAL
                if (mediaBitmaps.isVertical){
                    topMargin = 0
                }else{
                    topMargin = ((maxHeight - lastScale * height1) / 2.0).toInt()
                }



            }
            return
        }

        lastScale = n

        var f6 = maxWidth / (width1 * 1.0f) * n + 1
        if (f6 < findViewById<ImageView>(R.id.img_3g).scaleX) {
            return
        }

        var left = 0

        if (width1 * f6 > maxWidth) {
            findViewById<ImageView>(R.id.img_3g).pivotX = 0f
            findViewById<ImageView>(R.id.img_3g).scaleX = maxWidth / (width1 * 1.0f)
            left = 0
        } else {
            left = (normalLeft * (1 - f6 / (maxWidth / (width1 * 1.0f)))).toInt()
            if (mediaBitmaps.isVertical){
                findViewById<ImageView>(R.id.img_3g).pivotX = left.toFloat()
            }else{
                findViewById<ImageView>(R.id.img_3g).pivotX = 0f
            }

            findViewById<ImageView>(R.id.img_3g).scaleX = f6
        }

        if (mediaBitmaps.isVertical){
            val f2 = maxHeight / (height1 * 1.0f)
            val f4 = f2 * n + 1
            val f5 = height1 * f4
            if (f5> maxHeight){
                findViewById<ImageView>(R.id.img_3g).scaleY = maxHeight / (height1 * 1.0f)
            }else{
                findViewById<ImageView>(R.id.img_3g).scaleY = f4
            }
            println(maxHeight.toString()+"------" +f5)
        }else{
            findViewById<ImageView>(R.id.img_3g).scaleY = findViewById<ImageView>(R.id.img_3g).scaleX
        }





        layoutParams = findViewById<ImageView>(R.id.img_3g).layoutParams as FrameLayout.LayoutParams
        if (layoutParams != null) {

            layoutParams.leftMargin = left
            if (!mediaBitmaps.isVertical)
            {
                layoutParams.leftMargin = 0
                layoutParams.gravity = Gravity.CENTER_VERTICAL
            }

        }
    }

    companion object {

        /**
         * Caller code matches on this in onActivityResult to read img_path and gif_path.
         */
        const val REQUEST_CODE_CHOOSE_COVER = 108


        /**
         * Copies into an ArrayList because the extra must be Serializable. It is stored under the
         * key initData reads, and the activity is started for a result with
         * REQUEST_CODE_CHOOSE_COVER.
         */
        fun startEdit(activity: Activity, files: List<EditableVideo>) {
            var newList = ArrayList<EditableVideo>()
            newList.addAll(files)
            val starter = Intent(activity, ChoseCoverActivity::class.java)
            starter.putExtra("extra_file", newList as Serializable)
            activity.startActivityForResult(starter, REQUEST_CODE_CHOOSE_COVER)
        }
    }


}
