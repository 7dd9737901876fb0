/*
 * Defines the SQLite schema for five tables (country, phone_contacts, saved_places, languages,
 * user) and hands out one DAO object per table from this database instance. createOpenHelper
 * builds a RoomOpenHelper whose delegate creates the tables on a fresh file, drops them on a
 * destructive reset, checks each table's actual layout against the expected one after a migration,
 * and sets up the invalidation tracker when the file opens. The invalidation tracker watches the
 * same five table names. clearAllTables empties every table in one transaction and then compacts
 * the file. Each DAO getter lazily creates its CountryDao_Impl-style object once and returns that
 * same object on later calls.
 */
package com.pelvedor.swiftryde.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so the unsynchronized null check in its getter sees an object that
   * another thread has fully constructed inside the synchronized block.
   */
  private volatile CountryDao _countryDao;

  private volatile PhoneContactsDao _phoneContactsDao;

  private volatile SavedPlacesDao _savedPlacesDao;

  private volatile LanguageDao _languageDao;

  private volatile RiderDao _riderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1. RoomOpenHelper also receives two hash strings after
    // the delegate, and the first of them must equal the value written into room_master_table in
    // createAllTables for an existing file to be accepted without migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // createAllTables runs only when the database file is first created. IF NOT EXISTS keeps a
        // second run from failing on tables that are already there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `country` (`countryId` INTEGER NOT NULL, `name` TEXT, `dial_code` TEXT, `country_code` TEXT, `flag` TEXT, `selectedIndex` INTEGER NOT NULL, PRIMARY KEY(`countryId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phone_contacts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `number` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `viewType` INTEGER NOT NULL, `headerName` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `saved_places` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `type` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `riderId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `languages` (`pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER, `name` TEXT, `symbol` TEXT, `isSelected` INTEGER NOT NULL)");
        // The user table's primary key is the nullable `id` column. `pid` is NOT NULL but is not
        // part of the key, and validateMigration below mirrors this with primary-key position 1 on
        // `id` and 0 on `pid`.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`pid` INTEGER NOT NULL, `id` INTEGER, `secret` TEXT, `firstname` TEXT, `lastname` TEXT, `country_id` INTEGER, `country_name` TEXT, `city_id` INTEGER, `city_name` TEXT, `state_id` INTEGER, `state_name` TEXT, `mobile` TEXT, `email` TEXT, `image` TEXT, `gender` INTEGER, `phone_verified` INTEGER, `email_verified` INTEGER, `mobile_verification_code` TEXT, `email_verification_code` TEXT, `referral_code` TEXT, `secret_key` TEXT, `language` INTEGER, `average_rating` REAL, PRIMARY KEY(`id`))");
        // room_master_table holds a single row. INSERT OR REPLACE on the fixed id overwrites that
        // row instead of adding another each time this runs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"67e63e46eae887166f97c3ce2edff1b7\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped. room_master_table stays, and createAllTables
        // rewrites its row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `country`");
        _db.execSQL("DROP TABLE IF EXISTS `phone_contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `saved_places`");
        _db.execSQL("DROP TABLE IF EXISTS `languages`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to any callbacks registered on the database, in list order. A null
        // list means none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker is initialised and before the
        // callbacks run. Both of those steps may then use the open database through this instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block describes one expected table as a map of columns. The TableInfo.Column
        // arguments are name, SQL type, not-null flag and primary-key position, where 0 means the
        // column is not in the key. The description is compared with what TableInfo.read finds in
        // the file.
        final HashMap<String, TableInfo.Column> _columns1 = new HashMap<String, TableInfo.Column>(6);
        _columns1.put("countryId", new TableInfo.Column("countryId", "INTEGER", true, 1));
        _columns1.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columns1.put("dial_code", new TableInfo.Column("dial_code", "TEXT", false, 0));
        _columns1.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0));
        _columns1.put("flag", new TableInfo.Column("flag", "TEXT", false, 0));
        _columns1.put("selectedIndex", new TableInfo.Column("selectedIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeys1 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices1 = new HashSet<TableInfo.Index>(0);
        final TableInfo _info1 = new TableInfo("country", _columns1, _foreignKeys1, _indices1);
        final TableInfo _existing1 = TableInfo.read(_db, "country");
        // Any difference in column names, types, nullability or key positions fails the open with
        // an IllegalStateException. The message prints both the expected and the found description
        // so the mismatch can be located.
        if (! _info1.equals(_existing1)) {
          throw new IllegalStateException("Migration didn't properly handle country(com.pelvedor.swiftryde.models.Country).\n"
                  + " Expected:\n" + _info1 + "\n"
                  + " Found:\n" + _existing1);
        }
        final HashMap<String, TableInfo.Column> _columns2 = new HashMap<String, TableInfo.Column>(6);
        _columns2.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columns2.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columns2.put("number", new TableInfo.Column("number", "TEXT", true, 0));
        _columns2.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        _columns2.put("viewType", new TableInfo.Column("viewType", "INTEGER", true, 0));
        _columns2.put("headerName", new TableInfo.Column("headerName", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeys2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _info2 = new TableInfo("phone_contacts", _columns2, _foreignKeys2, _indices2);
        final TableInfo _existing2 = TableInfo.read(_db, "phone_contacts");
        if (! _info2.equals(_existing2)) {
          throw new IllegalStateException("Migration didn't properly handle phone_contacts(com.pelvedor.swiftryde.models.PhoneContactModel).\n"
                  + " Expected:\n" + _info2 + "\n"
                  + " Found:\n" + _existing2);
        }
        final HashMap<String, TableInfo.Column> _columns3 = new HashMap<String, TableInfo.Column>(7);
        _columns3.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columns3.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columns3.put("address", new TableInfo.Column("address", "TEXT", true, 0));
        _columns3.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columns3.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columns3.put("lng", new TableInfo.Column("lng", "REAL", true, 0));
        _columns3.put("riderId", new TableInfo.Column("riderId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeys3 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices3 = new HashSet<TableInfo.Index>(0);
        final TableInfo _info3 = new TableInfo("saved_places", _columns3, _foreignKeys3, _indices3);
        final TableInfo _existing3 = TableInfo.read(_db, "saved_places");
        if (! _info3.equals(_existing3)) {
          throw new IllegalStateException("Migration didn't properly handle saved_places(com.pelvedor.swiftryde.models.SavedPlacesModel).\n"
                  + " Expected:\n" + _info3 + "\n"
                  + " Found:\n" + _existing3);
        }
        final HashMap<String, TableInfo.Column> _columns4 = new HashMap<String, TableInfo.Column>(5);
        _columns4.put("pid", new TableInfo.Column("pid", "INTEGER", true, 1));
        _columns4.put("id", new TableInfo.Column("id", "INTEGER", false, 0));
        _columns4.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columns4.put("symbol", new TableInfo.Column("symbol", "TEXT", false, 0));
        _columns4.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeys4 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices4 = new HashSet<TableInfo.Index>(0);
        final TableInfo _info4 = new TableInfo("languages", _columns4, _foreignKeys4, _indices4);
        final TableInfo _existing4 = TableInfo.read(_db, "languages");
        if (! _info4.equals(_existing4)) {
          throw new IllegalStateException("Migration didn't properly handle languages(com.pelvedor.swiftryde.models.LanguageModel).\n"
                  + " Expected:\n" + _info4 + "\n"
                  + " Found:\n" + _existing4);
        }
        final HashMap<String, TableInfo.Column> _columns5 = new HashMap<String, TableInfo.Column>(23);
        // pid is not null but has key position 0, while id on the next line has position 1. This
        // matches PRIMARY KEY(`id`) in createAllTables, and changing either side alone makes
        // validation throw.
        _columns5.put("pid", new TableInfo.Column("pid", "INTEGER", true, 0));
        _columns5.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columns5.put("secret", new TableInfo.Column("secret", "TEXT", false, 0));
        _columns5.put("firstname", new TableInfo.Column("firstname", "TEXT", false, 0));
        _columns5.put("lastname", new TableInfo.Column("lastname", "TEXT", false, 0));
        _columns5.put("country_id", new TableInfo.Column("country_id", "INTEGER", false, 0));
        _columns5.put("country_name", new TableInfo.Column("country_name", "TEXT", false, 0));
        _columns5.put("city_id", new TableInfo.Column("city_id", "INTEGER", false, 0));
        _columns5.put("city_name", new TableInfo.Column("city_name", "TEXT", false, 0));
        _columns5.put("state_id", new TableInfo.Column("state_id", "INTEGER", false, 0));
        _columns5.put("state_name", new TableInfo.Column("state_name", "TEXT", false, 0));
        _columns5.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columns5.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columns5.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columns5.put("gender", new TableInfo.Column("gender", "INTEGER", false, 0));
        _columns5.put("phone_verified", new TableInfo.Column("phone_verified", "INTEGER", false, 0));
        _columns5.put("email_verified", new TableInfo.Column("email_verified", "INTEGER", false, 0));
        _columns5.put("mobile_verification_code", new TableInfo.Column("mobile_verification_code", "TEXT", false, 0));
        _columns5.put("email_verification_code", new TableInfo.Column("email_verification_code", "TEXT", false, 0));
        _columns5.put("referral_code", new TableInfo.Column("referral_code", "TEXT", false, 0));
        _columns5.put("secret_key", new TableInfo.Column("secret_key", "TEXT", false, 0));
        _columns5.put("language", new TableInfo.Column("language", "INTEGER", false, 0));
        _columns5.put("average_rating", new TableInfo.Column("average_rating", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeys5 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indices5 = new HashSet<TableInfo.Index>(0);
        final TableInfo _info5 = new TableInfo("user", _columns5, _foreignKeys5, _indices5);
        final TableInfo _existing5 = TableInfo.read(_db, "user");
        if (! _info5.equals(_existing5)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.pelvedor.swiftryde.models.RiderModel).\n"
                  + " Expected:\n" + _info5 + "\n"
                  + " Found:\n" + _existing5);
        }
      }
    }, "67e63e46eae887166f97c3ce2edff1b7", "5be0ab366a434d9c5466f7e7e03546c3");
    // The helper configuration carries the context, the database file name from the Room
    // configuration, and the callback above. The callback is what drives table creation, opening
    // and migration checks.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration decides which SQLite helper implementation backs
    // this database. This method only wires the callback into it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables created above. Writes to any of them notify observers
    // registered through the tracker.
    return new InvalidationTracker(this, "country","phone_contacts","saved_places","languages","user");
  }

  @Override
  public void clearAllTables() {
    // Fails immediately when called on the main thread, because the deletes, checkpoint and VACUUM
    // below do blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction, so either every table is emptied or, if a
      // statement throws, none of them is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `country`");
      _db.execSQL("DELETE FROM `phone_contacts`");
      _db.execSQL("DELETE FROM `saved_places`");
      _db.execSQL("DELETE FROM `languages`");
      _db.execSQL("DELETE FROM `user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves the logged changes back into the main database file before
      // compaction. The returned cursor is closed at once since its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If this call was nested in an outer
      // transaction, endTransaction leaves that one open and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CountryDao countryDao() {
    // Double-checked locking: the fast path returns without locking once the DAO exists. The
    // second null check inside the lock stops two racing threads from each building an instance.
    // The other four getters follow the same pattern.
    if (_countryDao != null) {
      return _countryDao;
    } else {
      synchronized(this) {
        if(_countryDao == null) {
          _countryDao = new CountryDao_Impl(this);
        }
        return _countryDao;
      }
    }
  }

  @Override
  public PhoneContactsDao phoneContactsDao() {
    if (_phoneContactsDao != null) {
      return _phoneContactsDao;
    } else {
      synchronized(this) {
        if(_phoneContactsDao == null) {
          _phoneContactsDao = new PhoneContactsDao_Impl(this);
        }
        return _phoneContactsDao;
      }
    }
  }

  @Override
  public SavedPlacesDao savedPlacesDao() {
    if (_savedPlacesDao != null) {
      return _savedPlacesDao;
    } else {
      synchronized(this) {
        if(_savedPlacesDao == null) {
          _savedPlacesDao = new SavedPlacesDao_Impl(this);
        }
        return _savedPlacesDao;
      }
    }
  }

  @Override
  public LanguageDao languageDao() {
    if (_languageDao != null) {
      return _languageDao;
    } else {
      synchronized(this) {
        if(_languageDao == null) {
          _languageDao = new LanguageDao_Impl(this);
        }
        return _languageDao;
      }
    }
  }

  @Override
  public RiderDao riderDao() {
    if (_riderDao != null) {
      return _riderDao;
    } else {
      synchronized(this) {
        if(_riderDao == null) {
          _riderDao = new RiderDao_Impl(this);
        }
        return _riderDao;
      }
    }
  }
}
