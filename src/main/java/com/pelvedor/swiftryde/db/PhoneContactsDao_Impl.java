/*
 * Implements PhoneContactsDao on the phone_contacts table, copying a PhoneContactModel's id, name,
 * number, isSelected, viewType and headerName to and from columns of the same names. The
 * constructor sets up an insert-or-replace statement and a clear-the-table statement once, and
 * insert and deleteAll each run one of them inside a transaction. The three reads are a count, a
 * full list and a first-row lookup. Each takes a pooled RoomSQLiteQuery and releases it together
 * with the cursor when done.
 */
package com.pelvedor.swiftryde.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.pelvedor.swiftryde.models.PhoneContactModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PhoneContactsDao_Impl implements PhoneContactsDao {
  private final RoomDatabase __db;

  /**
   * Binds one contact to the INSERT OR REPLACE statement and executes it; insert wraps this in a
   * transaction.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPhoneContactModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PhoneContactsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhoneContactModel = new EntityInsertionAdapter<PhoneContactModel>(__db) {
      @Override
      public String createQuery() {
        // A model id of 0 is bound as NULL through nullif, so a freshly built contact with id 0 is
        // stored without a key value. An id of 12 is written as 12 and, under OR REPLACE,
        // overwrites a row it clashes with on a uniqueness constraint.
        return "INSERT OR REPLACE INTO `phone_contacts`(`id`,`name`,`number`,`isSelected`,`viewType`,`headerName`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhoneContactModel value) {
        // Bind indexes follow the column list above from 1 to 6; keep them in step when columns
        // change.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumber());
        }
        // isSelected becomes 1 or 0, and getAllContacts and getContact read any non-zero value
        // back as true.
        final int _tmp;
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // viewType has no null branch and is always bound as a number, while headerName, like name
        // and number, may be stored as NULL.
        stmt.bindLong(5, value.getViewType());
        if (value.getHeaderName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHeaderName());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM phone_contacts";
        return _query;
      }
    };
  }

  @Override
  public void insert(PhoneContactModel model) {
    // The insert is committed only when setTransactionSuccessful runs; an exception skips that
    // call and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPhoneContactModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquiring the shared statement outside the transaction and releasing it in finally after
    // endTransaction lets later deleteAll calls reuse it, even after a failure.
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
  public int countContacts() {
    // COUNT(*) always returns one row, so the 0 in the else branch applies only to a cursor with
    // no rows.
    final String _sql = "SELECT COUNT(*) FROM phone_contacts";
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
  public List<PhoneContactModel> getAllContacts() {
    final String _sql = "SELECT * FROM phone_contacts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column is located by name; getColumnIndexOrThrow throws if the table lacks it rather
      // than returning -1.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final int _cursorIndexOfViewType = _cursor.getColumnIndexOrThrow("viewType");
      final int _cursorIndexOfHeaderName = _cursor.getColumnIndexOrThrow("headerName");
      // The list is sized from the cursor's count and comes back empty, not null, when the table
      // is empty.
      final List<PhoneContactModel> _result = new ArrayList<PhoneContactModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PhoneContactModel _item;
        _item = new PhoneContactModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _item.setSelected(_tmpIsSelected);
        final int _tmpViewType;
        _tmpViewType = _cursor.getInt(_cursorIndexOfViewType);
        _item.setViewType(_tmpViewType);
        final String _tmpHeaderName;
        _tmpHeaderName = _cursor.getString(_cursorIndexOfHeaderName);
        _item.setHeaderName(_tmpHeaderName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PhoneContactModel getContact() {
    // Uses the first row the unordered SELECT yields, which SQLite chooses, and returns null when
    // the table has no rows.
    final String _sql = "SELECT * FROM phone_contacts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
      final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final int _cursorIndexOfViewType = _cursor.getColumnIndexOrThrow("viewType");
      final int _cursorIndexOfHeaderName = _cursor.getColumnIndexOrThrow("headerName");
      final PhoneContactModel _result;
      if(_cursor.moveToFirst()) {
        _result = new PhoneContactModel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        _result.setNumber(_tmpNumber);
        final boolean _tmpIsSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp != 0;
        _result.setSelected(_tmpIsSelected);
        final int _tmpViewType;
        _tmpViewType = _cursor.getInt(_cursorIndexOfViewType);
        _result.setViewType(_tmpViewType);
        final String _tmpHeaderName;
        _tmpHeaderName = _cursor.getString(_cursorIndexOfHeaderName);
        _result.setHeaderName(_tmpHeaderName);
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
