/*
 * Creates one shared HTTP proxy cache server on first request from that caller's context, then
 * returns the same instance on every later call.
 */
package com.lorvilia.editor.player.video

import android.content.Context
import com.danikula.videocache.HttpProxyCacheServer

object ProxyCacheServer {
    private var proxy: HttpProxyCacheServer? = null

    fun getProxy(context: Context): HttpProxyCacheServer {
        if (proxy == null) proxy = HttpProxyCacheServer(context)
        return proxy!!
    }
}
