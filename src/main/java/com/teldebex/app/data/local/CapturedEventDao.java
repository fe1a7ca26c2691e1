package com.teldebex.app.data.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CapturedEventDao {
    /** A row whose rawBodyHash is already queued is dropped. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(CapturedEventEntity event);

    @Query("SELECT * FROM captured_event WHERE synced = 0 ORDER BY id")
    List<CapturedEventEntity> pending();

    @Query("SELECT COUNT(*) FROM captured_event WHERE synced = 0")
    int pendingCount();

    @Query("UPDATE captured_event SET synced = 1 WHERE id IN (:ids)")
    void markSynced(List<Long> ids);

    @Query("UPDATE captured_event SET attempts = attempts + 1 WHERE synced = 0")
    void countAttempt();
}
