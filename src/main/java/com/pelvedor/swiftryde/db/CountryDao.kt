/*
 * Room access for the country table: inserts that replace on conflict, clearing the table,
 * counting rows and reading all rows or one.
 */
package com.pelvedor.swiftryde.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.pelvedor.swiftryde.models.Country

@Dao
interface CountryDao{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: Country)

    @Query("DELETE FROM country")
    fun deleteAll()

    @Query("SELECT COUNT(*) FROM country")
    fun countCountry(): Int

    @get:Query("SELECT * FROM country")
    val allCountry: List<Country>

    /**
     * Uses the same unfiltered query as allCountry, so Room returns the first row read, or null
     * when the table is empty.
     */
    @get:Query("SELECT * FROM country")
    val country: Country?
}
