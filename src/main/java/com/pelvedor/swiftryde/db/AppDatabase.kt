/*
 * Declares the Room database over the country, phone contact, saved place, language and rider
 * entities, with a DAO accessor for each, and hands out one shared instance through getDatabase,
 * built on first use.
 */
package com.pelvedor.swiftryde.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

import com.pelvedor.swiftryde.models.Country
import com.pelvedor.swiftryde.models.LanguageModel
import com.pelvedor.swiftryde.models.PhoneContactModel
import com.pelvedor.swiftryde.models.RiderModel
import com.pelvedor.swiftryde.models.SavedPlacesModel

/**
 * The app's Room database. Its implementation is the checked-in AppDatabase_Impl (Room's generated code;
 * the annotation processor is not run), which Room finds by name.
 */
@Database(entities = [Country::class, PhoneContactModel::class, SavedPlacesModel::class, LanguageModel::class, RiderModel::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun countryDao(): CountryDao

    abstract fun phoneContactsDao(): PhoneContactsDao

    abstract fun savedPlacesDao(): SavedPlacesDao

    abstract fun languageDao(): LanguageDao

    abstract fun riderDao(): RiderDao

    companion object {
        private var INSTANCE: AppDatabase? = null
        private var INSTANCE_CONTEXT: Context? = null

        /** Every caller queries on the main thread. */
        @JvmStatic
        fun getDatabase(context: Context): AppDatabase {
            // Keying on the application context keeps the database from holding an Activity and
            // gives every caller in a process the same object to compare.
            val appContext = context.applicationContext
            synchronized(AppDatabase::class.java) {
                var instance = INSTANCE
                // The identity check (!==) rebuilds the database only when none exists yet or when
                // the application context differs from the one it was built with.
                if (instance == null || INSTANCE_CONTEXT !== appContext) {
                    instance = Room.databaseBuilder(appContext, AppDatabase::class.java, "swiftryde_database")
                            .allowMainThreadQueries()
                            .build()
                    INSTANCE = instance
                    INSTANCE_CONTEXT = appContext
                }
                return instance!!
            }
        }
    }
}
