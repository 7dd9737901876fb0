/*
 * Room access for the saved_places table: inserts replace on key conflict, deletes match by
 * primary key, and list reads filter by riderId and optionally type, highest id first.
 */
package com.pelvedor.swiftryde.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.pelvedor.swiftryde.models.SavedPlacesModel

@Dao
interface SavedPlacesDao{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: SavedPlacesModel)

    @Delete
    fun delete(model: SavedPlacesModel)

    @Query("DELETE FROM saved_places")
    fun deleteAll()

    @Query("SELECT * FROM saved_places WHERE riderId = :riderId ORDER BY id DESC")
    fun getAllSavedPlaces(riderId: Long): List<SavedPlacesModel>

    @Query("SELECT * FROM saved_places WHERE type = :type AND riderId = :riderId ORDER BY id DESC")
    fun getSavedPlaces(type: Int, riderId: Long): List<SavedPlacesModel>

    /**
     * Counts rows of every rider, unlike the rider-filtered reads above.
     */
    @Query("SELECT COUNT(*) FROM saved_places")
    fun countSavedPlaces(): Int

    /**
     * Not filtered by rider; null when the table is empty.
     */
    @get:Query("SELECT * FROM saved_places")
    val savedPlace: SavedPlacesModel?
}
