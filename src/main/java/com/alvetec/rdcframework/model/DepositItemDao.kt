/*
 * Room data access for deposit items and their image rows, both keyed by member and itemId. The
 * open @Transaction methods chain the abstract queries so that every step commits or rolls back
 * together. Blobs live in DepositImage, while hash, size and results live in DepositItem, so the
 * paired update methods change both tables at once. Aggregate and list reads return LiveData that
 * Room refreshes when DepositItem changes.
 */
package com.alvetec.rdcframework.model

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
abstract class DepositItemDao {
    /**
     * An existing row with the same member and itemId is replaced rather than raising a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE
    )
    abstract fun insert(item: DepositItem)

    @Update
    abstract fun update(vararg items: DepositItem)

    /**
     * Rows are matched by primary key, and the matching DepositImage rows go with them through the
     * cascading foreign key declared on DepositImage.
     */
    @Delete
    @Transaction
    abstract fun delete(vararg items: DepositItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE
    )
    abstract fun insertImage(image: DepositImage)

    /**
     * The item row is inserted before the image row because DepositImage's foreign key needs the
     * parent DepositItem to exist; both start empty, with zero amounts and null blobs.
     */
    @Transaction
    open fun insertDepositItemImage(member: String, item_id: Long) {
        val item = DepositItem(member, item_id, 0.0, 0.0)
        val image = DepositImage(member, item_id)

        insert(item)
        insertImage(image)
    }

    /**
     * Nulls the four blobs and zeroes amounts, sizes and result strings but keeps both rows, so
     * the item can be captured again under the same itemId.
     */
    @Transaction
    open fun resetDepositItem(member: String, item_id: Long) {
        clearImagesForItem(member, item_id)
        clearItem(member, item_id)
    }

    /**
     * Blobs go to DepositImage and hash, size and results go to DepositItem in one transaction, so
     * both tables change together or not at all.
     */
    @Transaction
    open fun updateFrontImageDataForItem(member: String, item_id: Long, frontImage: ByteArray?, frontImageColor: ByteArray?, frontHash: String, widthFront: Int, heightFront: Int, resultsFront: String) {
        updateFrontImagesForItem(member, item_id, frontImage, frontImageColor)
        updateFrontImageInfoForItem(member, item_id, frontHash, widthFront, heightFront, resultsFront)
    }

    /**
     * Same pairing for the back side; no results string is written here, because that is done by
     * updateBackResults.
     */
    @Transaction
    open fun updateBackImageDataForItem(member: String, item_id: Long, backImage: ByteArray?, backImageColor: ByteArray?, backHash: String, widthBack: Int, heightBack: Int) {
        updateBackImagesForItem(member, item_id, backImage, backImageColor)
        updateBackImageInfoForItem(member, item_id, backHash, widthBack, heightBack)
    }

    /**
     * SUM gives NULL when the member has no items, so observers can receive null instead of 0.
     */
    @Query("SELECT SUM(amount) FROM DepositItem WHERE member = :member")
    abstract fun amountItemsForDeposit(member: String): LiveData<Double>

    @Query("SELECT COUNT(*) FROM DepositItem WHERE member = :member")
    abstract fun countItemsForDeposit(member: String): LiveData<Int>

    @Query("SELECT * FROM DepositItem WHERE member = :member")
    abstract fun selectItemsForDeposit(member: String): LiveData<List<DepositItem>>

    /**
     * A direct read outside LiveData, which Room rejects on the main thread unless main-thread
     * queries are allowed; it returns null when no row matches.
     */
    @Query("SELECT imageFront FROM DepositImage WHERE member = :member AND itemId = :itemId")
    abstract fun selectFrontImageForItem(member: String, itemId: Long): ByteArray?

    @Query("UPDATE DepositImage SET imageFront = :bwImage, imageFrontColor = :colorImage WHERE member = :member AND itemId = :itemId")
    abstract fun updateFrontImagesForItem(member: String, itemId: Long, bwImage: ByteArray?, colorImage: ByteArray?)

    @Query("SELECT imageFrontColor FROM DepositImage WHERE member = :member AND itemId = :itemId")
    abstract fun selectFrontImageColorForItem(member: String, itemId: Long): ByteArray?

    @Query("SELECT imageBack FROM DepositImage WHERE member = :member AND itemId = :itemId")
    abstract fun selectBackImageForItem(member: String, itemId: Long): ByteArray?

    @Query("UPDATE DepositImage SET imageBack = :bwImage, imageBackColor = :colorImage WHERE member = :member AND itemId = :itemId")
    abstract fun updateBackImagesForItem(member: String, itemId: Long, bwImage: ByteArray?, colorImage: ByteArray?)

    @Query("SELECT imageBackColor FROM DepositImage WHERE member = :member AND itemId = :itemId")
    abstract fun selectBackImageColorForItem(member: String, itemId: Long): ByteArray?

    @Query("UPDATE DepositItem SET frontHash = :frontHash, widthFront = :widthFront, heightFront = :heightFront, resultsFront = :resultsFront WHERE member = :member AND itemId = :itemId")
    abstract fun updateFrontImageInfoForItem(member: String, itemId: Long, frontHash: String, widthFront: Int, heightFront: Int, resultsFront: String)

    @Query("UPDATE DepositItem SET backHash = :backHash, widthBack = :widthBack, heightBack = :heightBack WHERE member = :member AND itemId = :itemId")
    abstract fun updateBackImageInfoForItem(member: String, itemId: Long, backHash: String, widthBack: Int, heightBack: Int)

    /**
     * Both rows stay; only the four blob columns are set to null.
     */
    @Query("UPDATE DepositImage SET imageFront = null, imageFrontColor = null, imageBack = null, imageBackColor = null WHERE member = :member AND itemId = :itemId")
    abstract fun clearImagesForItem(member: String, itemId: Long)

    @Query("UPDATE DepositItem SET amount = 0, amountCAR = 0, widthFront = 0, heightFront = 0, widthBack = 0, heightBack = 0, resultsFront = '', resultsBack = '' WHERE member = :member AND itemId = :itemId")
    abstract fun clearItem(member: String, itemId: Long)

    /**
     * Writes the values read from the front image in one statement; the hash and size columns are
     * set by updateFrontImageInfoForItem.
     */
    @Query("UPDATE DepositItem SET amount = :amount, amountCAR = :amountCAR, micrAuxOnus = :micrAuxOnUs, micrRouting = :micrRouting, micrField4 = :micrField4, micrAccount = :micrAccount, micrTrancode = :micrTrancode, resultsFront = :resultsFront WHERE member = :member AND itemId = :itemId")
    abstract fun updateFrontResults(member: String, itemId: Long, amount: Double, amountCAR: Double, micrAuxOnUs: String?, micrRouting: String?, micrField4: String?, micrAccount: String?, micrTrancode: String?, resultsFront: String)

    @Query("UPDATE DepositItem SET resultsBack = :resultsBack WHERE member = :member AND itemId = :itemId")
    abstract fun updateBackResults(member: String, itemId: Long, resultsBack: String)
}
