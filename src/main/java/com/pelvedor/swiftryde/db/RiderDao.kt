/*
 * Room data access for rider records kept in the user table: insert or replace, delete one or all,
 * look up by id, list all and count them.
 */
package com.pelvedor.swiftryde.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.pelvedor.swiftryde.models.RiderModel

@Dao
interface RiderDao {

    /**
     * REPLACE overwrites an existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplaceUser(users: RiderModel)

    @Delete
    fun delete(user: RiderModel)

    @Query("DELETE FROM user")
    fun deleteAll()

    @Query("SELECT * FROM user WHERE id = :id")
    fun getUserById(id: Long): RiderModel?

    @get:Query("SELECT * FROM user")
    val allUsers: List<RiderModel>

    @Query("SELECT COUNT(*) FROM user")
    fun countUser(): Int
}
