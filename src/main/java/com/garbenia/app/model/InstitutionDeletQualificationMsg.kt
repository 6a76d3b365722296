/*
 * Holds one qualification record: id, name, type, image path, user and institution ids, and
 * timestamps; data-class equality and copy cover all eight properties.
 */
package com.garbenia.app.model

data class InstitutionDeletQualificationMsg (
        var id: Int? = 0,
        /**
         * 资质名称
         */
        var name: String? = null,
        /**
         * 资质类型
         */
        var type: Int? = 0,
        /**
         * 图片地址
         */
        var path: String? = null,
        /**
         * 用户id
         */
        var user_id: Int? = 0,
        /**
         * 机构id
         */
        var institution_id: Int? = 0,
        var created_at: String? = null,
        var updated_at: String? = null
) {

}
