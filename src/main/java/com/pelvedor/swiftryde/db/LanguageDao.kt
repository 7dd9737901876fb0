/*
 * Room access for the languages table: inserts that replace a row with the same primary key,
 * single-row delete, clearing the table, counting and reading rows.
 */
package com.pelvedor.swiftryde.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.pelvedor.swiftryde.models.LanguageModel

@Dao
interface LanguageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: LanguageModel)

    @Delete
    fun delete(model: LanguageModel)

    @Query("DELETE FROM languages")
    fun deleteAll()

    @Query("SELECT COUNT(*) FROM languages")
    fun countLanguages(): Int

    @get:Query("SELECT * FROM languages")
    val allLanguages: List<LanguageModel>

    /**
     * The query has no filter, so this yields the first row Room reads, or null if the table is
     * empty.
     */
    @get:Query("SELECT * FROM languages")
    val language: LanguageModel?
}
