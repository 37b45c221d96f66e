/*
 * Room entity holding one link between two WorkSpec rows: workSpecId names a work item and
 * prerequisiteId names its prerequisite. The composite primary key rejects duplicate pairs, and
 * both foreign keys cascade, so deleting or changing either WorkSpec id removes or updates the
 * link.
 */
package androidx.work.impl.model

import androidx.annotation.RestrictTo
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * An internal dependency between two [WorkSpec]s.
 */
@Entity(
    primaryKeys = ["work_spec_id", "prerequisite_id"],
    foreignKeys = [ForeignKey(entity = WorkSpec::class, parentColumns = ["id"], childColumns = ["work_spec_id"], onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE), ForeignKey(entity = WorkSpec::class, parentColumns = ["id"], childColumns = ["prerequisite_id"], onDelete = ForeignKey.CASCADE, onUpdate = ForeignKey.CASCADE)],
    indices = [Index(value = ["work_spec_id"]), Index(value = ["prerequisite_id"])]
)
@RestrictTo(
    RestrictTo.Scope.LIBRARY_GROUP
)
class Dependency(
    @ColumnInfo(name = "work_spec_id") val workSpecId: String,
    @ColumnInfo(name = "prerequisite_id") val prerequisiteId: String
)
