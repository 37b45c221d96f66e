/*
 * Provides the Room database that holds deposit records with their items, images and history, and
 * hands out one shared instance per process. getInstance builds it lazily on first use with
 * double-checked locking on the class object, and release clears the reference so that the next
 * getInstance call builds a new one.
 */
package com.alvetec.rdcframework.model

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import app.strings.StringUtil2

@Database(entities = [
    DepositBase::class,
    DepositItem::class,
    DepositImage::class,
    DepositHistory::class
           ], version = 20240401, exportSchema = false)
@TypeConverters(ResultsConverters::class)
abstract class RDCDatabase : RoomDatabase() {

    abstract fun depositDao(): DepositDao
    abstract fun depositItemDao(): DepositItemDao
    abstract fun depositHistoryDao(): DepositHistoryDao

    companion object {
        private val DATABASE_NAME  = StringUtil2.decodeStringSecure("16692")
        @Volatile private var sInstance: RDCDatabase? = null
        fun getInstance(context: Context): RDCDatabase {
            if (sInstance == null) {
                synchronized(RDCDatabase::class.java) {
                    if (sInstance == null) {
                        // Uses the application context so that the singleton does not hold an
                        // Activity. With destructive fallback, a version change that has no
                        // migration drops and recreates the tables, so stored deposits are lost.
                        sInstance = Room.databaseBuilder(
                            context.applicationContext,
                            RDCDatabase::class.java, "RDC"
                        )
                            .fallbackToDestructiveMigration().build()
                    }
                }
            }
            return sInstance!!
        }

        fun release() {
            synchronized(RDCDatabase::class.java) {
                sInstance = null
            }
        }
    }
}
