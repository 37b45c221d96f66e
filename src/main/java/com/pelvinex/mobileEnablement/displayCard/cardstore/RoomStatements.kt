/*
 * Compiles each statement, binds its arguments by position and runs it on Dispatchers.IO, closing
 * the statement or cursor afterwards. Queries go through Room's query with the arguments as bind
 * values, and each row is mapped by the caller's function. The cursor getters find columns by
 * name.
 */
package com.pelvinex.mobileEnablement.displayCard.cardstore

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The statements of the DAO implementations, run off the main thread with their values bound as parameters.

internal suspend fun RoomDatabase.update(sql: String, vararg args: Any): Int = withContext(Dispatchers.IO) {
    statement(sql, args).use { it.executeUpdateDelete() }
}

internal suspend fun RoomDatabase.insert(sql: String, vararg args: Any): Long = withContext(Dispatchers.IO) {
    statement(sql, args).use { it.executeInsert() }
}

internal suspend fun <T> RoomDatabase.rows(sql: String, vararg args: Any, row: (Cursor) -> T): List<T> =
    withContext(Dispatchers.IO) {
        // The list is sized from cursor.count, and the cursor is moved to each position before row
        // reads it.
        query(sql, args).use { cursor -> List(cursor.count) { cursor.moveToPosition(it); row(cursor) } }
    }

private fun RoomDatabase.statement(sql: String, args: Array<out Any>): SupportSQLiteStatement =
    compileStatement(sql).apply {
        // Bind indexes start at 1. Strings are bound as text and anything else must be a Number,
        // bound as a long: for ("SENT", 7) index 1 gets text and index 2 gets 7L. Any other type
        // throws ClassCastException.
        args.forEachIndexed { i, arg -> if (arg is String) bindString(i + 1, arg) else bindLong(i + 1, (arg as Number).toLong()) }
    }

internal fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

internal fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

/**
 * getString gives null for a NULL column, which the non-null String return turns into a
 * NullPointerException.
 */
internal fun Cursor.text(column: String): String = getString(getColumnIndexOrThrow(column))
