/*
 * Reads and writes the client table of a Room database through the rows, update and insert
 * helpers, so each statement runs on the IO dispatcher with bound parameters. Each row is turned
 * into a ClientEntity by client. CardDaoImpl adds nothing to it but a companion.
 */
package com.pelvinex.mobileEnablement.displayCard.cardstore

import android.database.Cursor
import androidx.room.RoomDatabase
import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity

/**
 * [ClientDao] on a Room database, with the queries its annotations give.
 */
open class CardDao(private val db: RoomDatabase) : ClientDao {

    override suspend fun getAllClients(): List<ClientEntity> = db.rows("SELECT * FROM client", row = ::client)

    /**
     * first() throws NoSuchElementException when no row has this id, unlike getClientByDataHash,
     * which gives null.
     */
    override suspend fun getClientById(entityId: Long): ClientEntity =
        db.rows("SELECT * FROM client WHERE id = ?", entityId, row = ::client).first()

    override suspend fun deleteClientById(entityId: Long) {
        db.update("DELETE FROM client WHERE id = ?", entityId)
    }

    /**
     * One insert per entity, in array order and outside any transaction; the id column is left to
     * the database, and each returned row id matches its entity's position.
     */
    override suspend fun insertClients(clients: Array<ClientEntity>): List<Long> = clients.map {
        db.insert("INSERT INTO client (data, data_hashcode, size) VALUES (?, ?, ?)", it.data, it.dataHashCode, it.dataSize)
    }

    /**
     * When several clients share a hash, only the first row the query returns is used.
     */
    override suspend fun getClientByDataHash(dataHashCode: Int): ClientEntity? =
        db.rows("SELECT * FROM client WHERE data_hashcode = ?", dataHashCode, row = ::client).firstOrNull()

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
     * result.
     */
    private fun client(cursor: Cursor) =
        ClientEntity(cursor.long("id"), cursor.text("data"), cursor.int("data_hashcode"), cursor.int("size"))

    companion object {
        @JvmStatic
        fun emptyClassList(): List<Class<*>> = emptyList()
    }
}

/**
 * The same [ClientDao] under the name that the analytics database builds.
 */
class CardDaoImpl(db: RoomDatabase) : CardDao(db) {
    companion object {
        @JvmStatic
        fun emptyList(): List<Class<*>> = kotlin.collections.emptyList()
    }
}
