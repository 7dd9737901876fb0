/*
 * Implements SavedPlacesDao on the saved_places table, mapping each SavedPlacesModel's id, name,
 * address, type, coordinates and rider id to columns of the same names. The constructor sets up
 * three write statements: insert-or-replace, delete by id and delete of every row. Each write
 * method runs one of them inside a transaction. Two list queries filter by rider, one also by
 * type, and return the highest id first, while the count and the single-row lookup look at the
 * whole table regardless of rider. Every cursor and pooled query is released in a finally block.
 */
package com.pelvedor.swiftryde.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.pelvedor.swiftryde.models.SavedPlacesModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class SavedPlacesDao_Impl implements SavedPlacesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSavedPlacesModel;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSavedPlacesModel;

  /**
   * Shared DELETE FROM saved_places statement; deleteAll acquires it for one use and must release
   * it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SavedPlacesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSavedPlacesModel = new EntityInsertionAdapter<SavedPlacesModel>(__db) {
      @Override
      public String createQuery() {
        // nullif binds an id of 0 as NULL, so a new place with id 0 is stored without a key value.
        // An id of 5 is stored as 5 and, under OR REPLACE, replaces any row it clashes with on a
        // uniqueness constraint.
        return "INSERT OR REPLACE INTO `saved_places`(`id`,`name`,`address`,`type`,`lat`,`lng`,`riderId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedPlacesModel value) {
        // Indexes 1 to 7 follow the column list above in order; adding or moving a column means
        // renumbering the binds.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        // type, lat, lng and riderId have no null branch and are always bound as numbers; lat and
        // lng keep their full double value.
        stmt.bindLong(4, value.getType());
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLng());
        stmt.bindLong(7, value.getRiderId());
      }
    };
    this.__deletionAdapterOfSavedPlacesModel = new EntityDeletionOrUpdateAdapter<SavedPlacesModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so deleting a model removes the row with its id whatever
        // its name or coordinates hold, and removes nothing if no row has that id.
        return "DELETE FROM `saved_places` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SavedPlacesModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM saved_places";
        return _query;
      }
    };
  }

  @Override
  public void insert(SavedPlacesModel model) {
    // Committed only if setTransactionSuccessful is reached; if the insert fails, endTransaction
    // rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSavedPlacesModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SavedPlacesModel model) {
    __db.beginTransaction();
    try {
      // handle binds the model's id into the DELETE above and executes it.
      __deletionAdapterOfSavedPlacesModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so it stays available even when the delete throws.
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
  public List<SavedPlacesModel> getAllSavedPlaces(long riderId) {
    // Only rows whose riderId equals the argument are returned, highest id first: stored ids 3, 9
    // and 5 for rider 42 come back as 9, 5, 3, and a rider with no rows gets an empty list.
    final String _sql = "SELECT * FROM saved_places WHERE riderId = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, riderId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, and getColumnIndexOrThrow throws if one is missing instead of
      // reading the wrong one.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfRiderId = _cursor.getColumnIndexOrThrow("riderId");
      // Sized to the row count; no matching rows gives an empty list rather than null.
      final List<SavedPlacesModel> _result = new ArrayList<SavedPlacesModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SavedPlacesModel _item;
        _item = new SavedPlacesModel();
        final int _tmpId;
        // id is read with getInt and riderId with getLong, so the two columns are copied at
        // different widths.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final double _tmpLat;
        // Coordinates come back as doubles exactly as bindDouble stored them.
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final long _tmpRiderId;
        _tmpRiderId = _cursor.getLong(_cursorIndexOfRiderId);
        _item.setRiderId(_tmpRiderId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SavedPlacesModel> getSavedPlaces(int type, long riderId) {
    // Both conditions must hold: for type 1 and rider 42, only that rider's rows of type 1 come
    // back, highest id first.
    final String _sql = "SELECT * FROM saved_places WHERE type = ? AND riderId = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // type fills the first placeholder and riderId the second, matching their order in the query;
    // swapping the indexes would filter by the wrong values.
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, riderId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfRiderId = _cursor.getColumnIndexOrThrow("riderId");
      final List<SavedPlacesModel> _result = new ArrayList<SavedPlacesModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SavedPlacesModel _item;
        _item = new SavedPlacesModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final long _tmpRiderId;
        _tmpRiderId = _cursor.getLong(_cursorIndexOfRiderId);
        _item.setRiderId(_tmpRiderId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countSavedPlaces() {
    // Counts every saved place of every rider; COUNT(*) always returns one row, so the 0 from the
    // else branch only covers a cursor with no rows.
    final String _sql = "SELECT COUNT(*) FROM saved_places";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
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
  public SavedPlacesModel getSavedPlace() {
    // Neither type nor riderId is filtered here; the first row SQLite yields from the whole table
    // is returned, or null when the table is empty.
    final String _sql = "SELECT * FROM saved_places";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfRiderId = _cursor.getColumnIndexOrThrow("riderId");
      final SavedPlacesModel _result;
      if(_cursor.moveToFirst()) {
        _result = new SavedPlacesModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _result.setAddress(_tmpAddress);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _result.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _result.setLng(_tmpLng);
        final long _tmpRiderId;
        _tmpRiderId = _cursor.getLong(_cursorIndexOfRiderId);
        _result.setRiderId(_tmpRiderId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
