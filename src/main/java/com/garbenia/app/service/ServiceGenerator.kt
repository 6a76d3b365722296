package com.garbenia.app.service

import com.garbenia.app.model.CreateMedialResultJson
import com.garbenia.app.model.NoteInfoJson
import com.garbenia.app.utils.FileUtil

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Observable

object ServiceGenerator {
    /** The server's address; the system property garbenia.server (or a test) points it at another server. */
    var baseUrl: String = System.getProperty("garbenia.server", "http://203.0.113.10")
        set(value) {
            field = value
            sWebApi = null
        }

    /** The file host that the letter template is downloaded from (system property garbenia.files). */
    var fileHost: String = System.getProperty("garbenia.files", "http://203.0.113.1")

    private var sWebApi: WebApi? = webApi()

    @Synchronized
    fun webApi(): WebApi {

        if (sWebApi == null) {
            val builder = Retrofit.Builder()
            builder.baseUrl(baseUrl)

            builder.client(Okhttp3Factory.sharedClient())
            // 设置转换器 这里用的Gson转换器
            builder.addConverterFactory(GsonConverterFactory.create())
            // 设置适配器 为RX的适配器
            builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            // 创建 WebApi实例 并返回
            val retrofit = builder.build()
            sWebApi = retrofit.create(WebApi::class.java)
        }
        return sWebApi!!
    }

    fun createMedia(path: String, type: String, duration: Long, ratio: Float, isCover: Int): Observable<CreateMedialResultJson> {
        val fileName = FileUtil.getFileName(path)

        val file = File(path)
        val mimeType: String = when (type) {
            "audio" -> {
                "audio/amr"
            }
            "image" -> {
                "image/png"
            }
            else -> {
                "video/mpeg4"
            }
        }

        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("upload_file", fileName, RequestBody.create(MediaType.parse(mimeType), file))
                .addFormDataPart("type", type)
                .addFormDataPart("duration", duration.toString())
                .addFormDataPart("ratio", ratio.toString())
                .addFormDataPart("is_cover", isCover.toString())

        return webApi().createMedia(builder.build())
    }

    fun createMediaCover(notedId: Int, imagePath: String, gifPath: String): Observable<NoteInfoJson> {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("noteId", notedId.toString())

        val file = File(imagePath)
        if (file.exists()) {
            builder.addFormDataPart("coverMobile", FileUtil.getFileName(imagePath),
                    RequestBody.create(MediaType.parse("image/png"), file))
        }

        val file1 = File(gifPath)
        if (file1.exists()) {
            val fileName = FileUtil.getFileName(gifPath)
            if (fileName.contains("png")) {
                builder.addFormDataPart("coverWifi", fileName, RequestBody.create(MediaType.parse("image/png"), file1))
            } else {
                builder.addFormDataPart("coverWifi", fileName, RequestBody.create(MediaType.parse("image/gif"), file1))
            }

        }

        return webApi().createMediaCover(builder.build())
    }

    fun uploadFileToOSS(path: String, key: String, policy: String, signature: String, endpoint: String, aliyun_access_key: String): Observable<String> {
        val host = "http://$endpoint"
        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("OSSAccessKeyId", aliyun_access_key)
                .addFormDataPart("policy", policy)
                .addFormDataPart("Signature", signature)
                .addFormDataPart("key", key)
                .addFormDataPart("file", FileUtil.getFileName(path), RequestBody.create(MediaType.parse("application/octet-stream"), File(path)))

        return webApi().uploadFileToOSS(host, builder.build())
    }
}
