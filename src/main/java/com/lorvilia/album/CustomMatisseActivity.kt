package com.lorvilia.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.ui.MatisseActivity

import java.util.EnumSet

/**
 * 自定义相册：opens Matisse's picker for the album's type with the picks left, then keeps the
 * picked items that fit in the time left and returns them after the items already chosen, under
 * MatisseActivity.EXTRA_RESULT_SELECTION_ITEM (read with AlbumResult.fromIntentData). Shows no
 * view of its own.
 */
class CustomMatisseActivity : Activity() {

    companion object {
        private const val EXTRA_CHOSEN_ITEMS = "extra_chosen_items"
        private const val EXTRA_MAX_SELECTABLE = "extra_max_selectable"
        private const val EXTRA_MAX_DURATION = "extra_max_duration"
        private const val EXTRA_COLLECTION_TYPE = "extra_collection_type"
        private const val REQUEST_CODE_PICK = 1

        fun startToChoose(activity: Activity, requestCode: Int, chosenItems: ArrayList<Item>, maxSelectable: Int,
                          maxDuration: Long, collectionType: AlbumCollectionType) {
            activity.startActivityForResult(newIntent(activity, chosenItems, maxSelectable, maxDuration, collectionType), requestCode)
        }

        fun startToChoose(fragment: Fragment, requestCode: Int, chosenItems: ArrayList<Item>, maxSelectable: Int,
                          maxDuration: Long, collectionType: AlbumCollectionType) {
            fragment.startActivityForResult(newIntent(fragment.requireContext(), chosenItems, maxSelectable, maxDuration, collectionType), requestCode)
        }

        private fun newIntent(context: Context, chosenItems: ArrayList<Item>, maxSelectable: Int, maxDuration: Long,
                              collectionType: AlbumCollectionType) =
            Intent(context, CustomMatisseActivity::class.java)
                .putParcelableArrayListExtra(EXTRA_CHOSEN_ITEMS, chosenItems)
                .putExtra(EXTRA_MAX_SELECTABLE, maxSelectable)
                .putExtra(EXTRA_MAX_DURATION, maxDuration)
                .putExtra(EXTRA_COLLECTION_TYPE, collectionType)
    }

    private val chosenItems: ArrayList<Item>
        get() = intent.getParcelableArrayListExtra(EXTRA_CHOSEN_ITEMS) ?: ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restart the picker is open already.
        if (savedInstanceState != null) return
        val type = intent.getSerializableExtra(EXTRA_COLLECTION_TYPE) as AlbumCollectionType
        Matisse.from(this)
            .choose(if (type == AlbumCollectionType.IMAGE) MimeType.ofImage() else EnumSet.allOf(MimeType::class.java),
                type != AlbumCollectionType.MIXED)
            .countable(true)
            .maxSelectable(intent.getIntExtra(EXTRA_MAX_SELECTABLE, 0) - chosenItems.size)
            .thumbnailScale(0.8f)
            .imageEngine(GlideEngine)
            .forResult(REQUEST_CODE_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.getParcelableArrayListExtra<Item>(MatisseActivity.EXTRA_RESULT_SELECTION_ITEM)
        if (resultCode != RESULT_OK || picked == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val collection = CustomSelectedItemCollection(intent.getLongExtra(EXTRA_MAX_DURATION, CustomSelectedItemCollection.COLLECTION_MAX_DURATION))
        chosenItems.forEach { collection.add(it) }
        if (picked.count { !collection.add(it) } > 0) {
            Toast.makeText(this, "超出可选时长，部分内容未添加", Toast.LENGTH_SHORT).show()
        }
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_ITEM, collection.items))
        finish()
    }

    /**
     * Loads the picker's pictures with Glide.
     */
    private object GlideEngine : ImageEngine {
        override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) {
            Glide.with(context).asBitmap().load(uri)
                .apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop()).into(imageView)
        }

        override fun loadGifThumbnail(context: Context, resize: Int, placeholder: Drawable, imageView: ImageView, uri: Uri) =
            loadThumbnail(context, resize, placeholder, imageView, uri)

        override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
            Glide.with(context).load(uri).apply(RequestOptions().override(resizeX, resizeY).fitCenter()).into(imageView)
        }

        override fun loadGifImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
            Glide.with(context).asGif().load(uri).apply(RequestOptions().override(resizeX, resizeY).fitCenter()).into(imageView)
        }

        override fun supportAnimatedGif() = true
    }
}
