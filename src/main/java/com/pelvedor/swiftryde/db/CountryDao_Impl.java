/*
 * Maps Country objects to rows of the `country` table and back for the database created in
 * AppDatabase_Impl. Statements are built once in the constructor (an upsert keyed on countryId and
 * a delete-all), while the three read methods each build a query per call. Every method closes its
 * cursor and releases its statement in a finally block, even when reading throws.
 */
package com.pelvedor.swiftryde.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.pelvedor.swiftryde.models.Country;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CountryDao_Impl implements CountryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCountry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CountryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter compiles and reuses the INSERT OR REPLACE statement. A Country whose
    // countryId already exists replaces that row instead of failing: inserting countryId 5 twice
    // leaves one row holding the second object's values.
    this.__insertionAdapterOfCountry = new EntityInsertionAdapter<Country>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `country`(`countryId`,`name`,`dial_code`,`country_code`,`flag`,`selectedIndex`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Country value) {
        // Bind positions 1 to 6 follow the column order in createQuery. Null strings are bound as
        // SQL NULL, which the nullable TEXT columns accept.
        stmt.bindLong(1, value.getCountryId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDial_code() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDial_code());
        }
        if (value.getCountry_code() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountry_code());
        }
        if (value.getFlag() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFlag());
        }
        stmt.bindLong(6, value.getSelectedIndex());
      }
    };
    // The shared statement compiles DELETE FROM country once and lets callers borrow it through
    // acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM country";
        return _query;
      }
    };
  }

  @Override
  public void insert(Country country) {
    // Wrapping the single insert in a transaction lets it join a caller's outer transaction. If
    // the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCountry.insert(country);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction begins and released only after it ends, in
    // the finally block. This returns it for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Country> getAllCountry() {
    // Reads every row without ORDER BY, so the list follows whatever order SQLite returns.
    final String _sql = "SELECT * FROM country";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCountryId = _cursor.getColumnIndexOrThrow("countryId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDialCode = _cursor.getColumnIndexOrThrow("dial_code");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
      final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
      final int _cursorIndexOfSelectedIndex = _cursor.getColumnIndexOrThrow("selectedIndex");
      // The list is presized to the cursor's row count. An empty table yields an empty list, not
      // null.
      final List<Country> _result = new ArrayList<Country>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Country _item;
        _item = new Country();
        final int _tmpCountryId;
        // Each column is looked up by name once before the loop and then read by index for every
        // row. getColumnIndexOrThrow fails fast if the table lacks a column.
        _tmpCountryId = _cursor.getInt(_cursorIndexOfCountryId);
        _item.setCountryId(_tmpCountryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpDial_code;
        _tmpDial_code = _cursor.getString(_cursorIndexOfDialCode);
        _item.setDial_code(_tmpDial_code);
        final String _tmpCountry_code;
        _tmpCountry_code = _cursor.getString(_cursorIndexOfCountryCode);
        _item.setCountry_code(_tmpCountry_code);
        final String _tmpFlag;
        _tmpFlag = _cursor.getString(_cursorIndexOfFlag);
        _item.setFlag(_tmpFlag);
        final int _tmpSelectedIndex;
        _tmpSelectedIndex = _cursor.getInt(_cursorIndexOfSelectedIndex);
        _item.setSelectedIndex(_tmpSelectedIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countCountry() {
    final String _sql = "SELECT COUNT(*) from country";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row. The else branch returns 0 only if the cursor is
      // unexpectedly empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Country getCountry() {
    // Uses the same unordered query as getAllCountry but reads only the first row. With several
    // countries stored, which one is returned is not fixed.
    final String _sql = "SELECT * FROM country";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCountryId = _cursor.getColumnIndexOrThrow("countryId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDialCode = _cursor.getColumnIndexOrThrow("dial_code");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("country_code");
      final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
      final int _cursorIndexOfSelectedIndex = _cursor.getColumnIndexOrThrow("selectedIndex");
      final Country _result;
      if(_cursor.moveToFirst()) {
        _result = new Country();
        final int _tmpCountryId;
        _tmpCountryId = _cursor.getInt(_cursorIndexOfCountryId);
        _result.setCountryId(_tmpCountryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpDial_code;
        _tmpDial_code = _cursor.getString(_cursorIndexOfDialCode);
        _result.setDial_code(_tmpDial_code);
        final String _tmpCountry_code;
        _tmpCountry_code = _cursor.getString(_cursorIndexOfCountryCode);
        _result.setCountry_code(_tmpCountry_code);
        final String _tmpFlag;
        _tmpFlag = _cursor.getString(_cursorIndexOfFlag);
        _result.setFlag(_tmpFlag);
        final int _tmpSelectedIndex;
        _tmpSelectedIndex = _cursor.getInt(_cursorIndexOfSelectedIndex);
        _result.setSelectedIndex(_tmpSelectedIndex);
      } else {
        // An empty table returns null rather than throwing, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
