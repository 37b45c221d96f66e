package com.pelvinex.mobileEnablement.displayCard.cardstore

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity

@Dao
interface ClientDao {
    @Query("SELECT * FROM client")
    suspend fun getAllClients(): List<ClientEntity>
    @Query("SELECT * FROM client WHERE id = :entityId")
    suspend fun getClientById(entityId: Long): ClientEntity
    @Query("DELETE FROM client WHERE id = :entityId")
    suspend fun deleteClientById(entityId: Long)
    @Insert
    suspend fun insertClients(clients: Array<ClientEntity>): List<Long>
    @Query("SELECT * FROM client WHERE data_hashcode = :dataHashCode")
    suspend fun getClientByDataHash(dataHashCode: Int): ClientEntity?
}
