/*
 * Implements LanguageDao on the languages table of the RoomDatabase it is given, turning
 * LanguageModel objects into rows and rows back into models. Writes use three statements set up in
 * the constructor: an insert-or-replace, a delete by pid and a delete of every row. Each write
 * runs in its own transaction. Reads run plain SELECTs through pooled RoomSQLiteQuery objects and
 * copy every column onto a new LanguageModel, and finally blocks hand cursors and pooled objects
 * back even when an exception is thrown.
 */
package com.pelvedor.swiftryde.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.pelvedor.swiftryde.models.LanguageModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class LanguageDao_Impl implements LanguageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLanguageModel;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLanguageModel;

  /**
   * One reusable DELETE statement shared by all deleteAll calls; each use must acquire it and
   * release it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LanguageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLanguageModel = new EntityInsertionAdapter<LanguageModel>(__db) {
      @Override
      public String createQuery() {
        // nullif binds a pid of 0 as NULL, so a model with pid 0 is written without a key value
        // while pid 7 is written as 7. OR REPLACE makes a row that clashes with an existing one on
        // a uniqueness constraint replace it instead of failing.
        return "INSERT OR REPLACE INTO `languages`(`pid`,`id`,`name`,`symbol`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LanguageModel value) {
        // Placeholders count from 1 in the column order of the query above, so adding or moving a
        // column means renumbering every bind.
        stmt.bindLong(1, value.getPid());
        // A null id goes in as SQL NULL, and both readers below turn it back into null instead of
        // 0.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getSymbol() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSymbol());
        }
        final int _tmp;
        // SQLite has no boolean type, so isSelected is stored as 1 or 0; the readers treat any
        // non-zero value as true.
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__deletionAdapterOfLanguageModel = new EntityDeletionOrUpdateAdapter<LanguageModel>(__db) {
      @Override
      public String createQuery() {
        // Only pid is compared, so a delete removes the row with the model's pid whatever its
        // other fields hold, and removes nothing when no row has that pid.
        return "DELETE FROM `languages` WHERE `pid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LanguageModel value) {
        stmt.bindLong(1, value.getPid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM languages";
        return _query;
      }
    };
  }

  @Override
  public void insert(LanguageModel model) {
    // endTransaction commits only if setTransactionSuccessful was reached, so an exception from
    // the insert rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLanguageModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(LanguageModel model) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfLanguageModel.handle(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is taken before the transaction and handed back after the transaction
    // ends, also on failure, so the next call can use it.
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
  public int countLanguages() {
    // COUNT(*) without GROUP BY returns exactly one row, 0 for an empty table, so the else branch
    // only covers a cursor with no rows at all.
    final String _sql = "SELECT COUNT(*) FROM languages";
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
  public List<LanguageModel> getAllLanguages() {
    final String _sql = "SELECT * FROM languages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSymbol = _cursor.getColumnIndexOrThrow("symbol");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<LanguageModel> _result = new ArrayList<LanguageModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LanguageModel _item;
        _item = new LanguageModel();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpSymbol;
        _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
        _item.setSymbol(_tmpSymbol);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LanguageModel getLanguage() {
    // Same query as getAllLanguages, but only the first row the cursor yields is read; with no
    // ORDER BY, SQLite picks which row that is, and an empty table returns null.
    final String _sql = "SELECT * FROM languages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSymbol = _cursor.getColumnIndexOrThrow("symbol");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final LanguageModel _result;
      if(_cursor.moveToFirst()) {
        _result = new LanguageModel();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpSymbol;
        _tmpSymbol = _cursor.getString(_cursorIndexOfSymbol);
        _result.setSymbol(_tmpSymbol);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _result.setSelected(_tmpIsSelected);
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
