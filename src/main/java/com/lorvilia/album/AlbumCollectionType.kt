package com.lorvilia.album

/**
 * 相册分类类型
 */
enum class AlbumCollectionType {
    /** 未设置：图片或视频，一次只选一种 */
    UNDEFINED,
    /** 仅图片 */
    IMAGE,
    /** 图片视频混选 */
    MIXED
}
