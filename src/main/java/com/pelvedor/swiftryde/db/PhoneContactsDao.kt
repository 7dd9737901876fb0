/*
 * Room access for the phone_contacts table, with replace-on-conflict inserts, a bulk delete, a row
 * count and reads of all rows or one.
 */
package com.pelvedor.swiftryde.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import com.pelvedor.swiftryde.models.PhoneContactModel

@Dao
interface PhoneContactsDao{

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(model: PhoneContactModel)

    @Query("DELETE FROM phone_contacts")
    fun deleteAll()

    @Query("SELECT COUNT(*) FROM phone_contacts")
    fun countContacts(): Int

    @get:Query("SELECT * FROM phone_contacts")
    val allContacts: List<PhoneContactModel>

    /**
     * Without WHERE or LIMIT this gives the first row read, or null when there are none.
     */
    @get:Query("SELECT * FROM phone_contacts")
    val contact: PhoneContactModel?

}
