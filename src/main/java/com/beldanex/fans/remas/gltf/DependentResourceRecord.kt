/*
 * Maps one dependent resource of a parent glTF file to a row in tb_resource_dependence through
 * ORMLite annotations. The url is the primary key. Children are grouped under a parent by
 * parent_url and parent_id, and size feeds the size queries and totals.
 */
package com.beldanex.fans.remas.gltf

import com.alibaba.j256.ormlite.field.DataType
import com.alibaba.j256.ormlite.field.DatabaseField
import com.alibaba.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "tb_resource_dependence")
class DependentResourceRecord {
    /**
     * As the id column, url is what the DAO's createIfNotExists and update use to find the row.
     */
    @DatabaseField(columnName = "url", dataType = DataType.STRING, id = true)
    var url: String? = null

    @DatabaseField(
        columnName = "cache_path",
        dataType = DataType.STRING,
    )
    var cachePath: String? = null

    @DatabaseField(columnName = "ts_create", dataType = DataType.LONG)
    var tsCreate: Long = 0

    @DatabaseField(columnName = "file_md5", dataType = DataType.STRING)
    var fileMd5: String? = null

    @DatabaseField(columnName = "parent_id", dataType = DataType.STRING)
    var parentId: String? = null

    /**
     * Indexed because children are looked up and summed by parent_url.
     */
    @DatabaseField(
        columnName = "parent_url",
        dataType = DataType.STRING,
        index = true
    )
    var parentUrl: String? = null

    @DatabaseField(columnName = "type", dataType = DataType.STRING)
    var type: String? = null

    /**
     * The default of 0 counts as an invalid size in queryInvalidSizeRecords.
     */
    @DatabaseField(columnName = "size", dataType = DataType.LONG)
    var size: Long = 0

    @DatabaseField(columnName = "ext_info", dataType = DataType.STRING)
    var extInfo: String? = null

}
