/*
 * Room entity holding the image blobs of one deposit item, front and back each stored in a plain
 * and a Color column; the row is removed along with its DepositItem row.
 */
package com.alvetec.rdcframework.model

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore

/**
 * Defines a Room data item for a deposit image entity.
 *
 */
@Entity(tableName = "DepositImage", primaryKeys = ["member", "itemId"], foreignKeys = [ForeignKey(entity = DepositItem::class, parentColumns = ["member", "itemId"], childColumns = ["member", "itemId"], onDelete = ForeignKey.CASCADE)])
class DepositImage(val member: String, val itemId: Long) {
    var imageFront: ByteArray? = null

    var imageFrontColor: ByteArray? = null

    var imageBack: ByteArray? = null

    var imageBackColor: ByteArray? = null

    /**
     * Held in the companion object, so Room does not map it to a column.
     */
    companion object {
        @Ignore
        val VIP_COLOR_IMAGE_JPG_QUALITY = 30
    }
}
