/*
 * Defines one row of the Room table captured_event, with a unique index on rawBodyHash so no two
 * rows can share that hash.
 */
package com.teldebex.app.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "captured_event",
    indices = [Index(value = ["rawBodyHash"], unique = true)]
)
data class CapturedEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val provider: String,
    val tid: String,
    val amountPkr: Int,
    val senderInfo: String?,
    val sourcePackage: String,
    val rawTitle: String?,
    val rawBody: String? = null,
    val rawBodyHash: String,
    val receivedAtIso: String,
    val synced: Boolean = false,
    val attempts: Int = 0,
)
