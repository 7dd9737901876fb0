/*
 * Stores rider records in the SQLite table user through Room and turns the rows back into
 * RiderModel objects. The constructor builds three reusable helpers over one shared RoomDatabase:
 * an insert-or-replace adapter that binds all 23 columns, a delete-by-id adapter, and a shared
 * statement that deletes every row. Each write method runs its helper inside a begin,
 * mark-successful, end transaction. Each read method acquires a pooled query, walks the resulting
 * Cursor and copies each column into a RiderModel through its setters. The INSERT column list, the
 * bind positions and the column names looked up on read must change together whenever the table
 * changes.
 */
package com.pelvedor.swiftryde.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.pelvedor.swiftryde.models.RiderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so calls such as insert(user) on them raise
 * unchecked warnings, which this annotation silences.
 */
@SuppressWarnings("unchecked")
public class RiderDao_Impl implements RiderDao {
  /**
   * Shared by every helper and method in the class; it supplies the transactions and runs the
   * queries.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by each insertOrReplaceUser call; it holds the INSERT
   * OR REPLACE statement over all 23 columns.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRiderModel;

  /**
   * Removes rows by the id column only; every other field of the model passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRiderModel;

  /**
   * Reusable DELETE-all statement. Each acquire must be paired with a release so later deleteAll
   * calls can use it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Keeps the database and wires up the three helpers that the write methods reuse. The SQL text
   * for each helper comes from its createQuery.
   */
  public RiderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRiderModel = new EntityInsertionAdapter<RiderModel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that collides with an existing one on a primary key or unique
        // constraint replaces the old row instead of failing, so saving the same rider twice
        // leaves a single row. The 23 placeholders are filled by bind in the same order as this
        // column list.
        return "INSERT OR REPLACE INTO `user`(`pid`,`id`,`secret`,`firstname`,`lastname`,`country_id`,`country_name`,`city_id`,`city_name`,`state_id`,`state_name`,`mobile`,`email`,`image`,`gender`,`phone_verified`,`email_verified`,`mobile_verification_code`,`email_verification_code`,`referral_code`,`secret_key`,`language`,`average_rating`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RiderModel value) {
        // pid comes from a primitive getter, so it is bound with no null check. Positions are
        // 1-based and follow the column list: for example, country_id is the sixth column, so it
        // binds at index 6 below.
        stmt.bindLong(1, value.getPid());
        // Boxed fields are checked for null first, because unboxing a null Long into bindLong
        // would throw NullPointerException. A null field is stored as SQL NULL instead.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        if (value.getSecret() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSecret());
        }
        if (value.getFirstname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirstname());
        }
        if (value.getLastname() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastname());
        }
        if (value.getCountry_id() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getCountry_id());
        }
        if (value.getCountry_name() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountry_name());
        }
        if (value.getCity_id() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getCity_id());
        }
        if (value.getCity_name() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCity_name());
        }
        if (value.getState_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getState_id());
        }
        if (value.getState_name() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getState_name());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMobile());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getEmail());
        }
        if (value.getImage() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImage());
        }
        if (value.getGender() == null) {
          stmt.bindNull(15);
        } else {
          // gender, phone_verified, email_verified and language are boxed integers, so each is
          // widened to a long for binding after its null check.
          stmt.bindLong(15, value.getGender());
        }
        if (value.getPhone_verified() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getPhone_verified());
        }
        if (value.getEmail_verified() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getEmail_verified());
        }
        if (value.getMobile_verification_code() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getMobile_verification_code());
        }
        if (value.getEmail_verification_code() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getEmail_verification_code());
        }
        if (value.getReferral_code() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getReferral_code());
        }
        if (value.getSecret_key() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getSecret_key());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getLanguage());
        }
        // average_rating is the only field bound with bindDouble. A null rating is stored as NULL,
        // not as 0.
        if (value.getAverage_rating() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindDouble(23, value.getAverage_rating());
        }
      }
    };
    this.__deletionAdapterOfRiderModel = new EntityDeletionOrUpdateAdapter<RiderModel>(__db) {
      @Override
      public String createQuery() {
        // Matches on id, not on pid. A model with a null id binds NULL, and because id = NULL is
        // never true in SQL, such a model deletes nothing.
        return "DELETE FROM `user` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RiderModel value) {
        // Only the id field is bound here, at position 1, the single placeholder in the DELETE.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in user with no WHERE clause. It takes no arguments, so the shared
        // statement can be reused without rebinding anything.
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
  }

  @Override
  public void insertOrReplaceUser(RiderModel user) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back. endTransaction must run on every path, or the transaction would
    // stay open.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRiderModel.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RiderModel riderModel) {
    __db.beginTransaction();
    try {
      // handle binds the model's id and runs the DELETE. The count of removed rows that it reports
      // is discarded, so a caller cannot tell whether any row matched.
      __deletionAdapterOfRiderModel.handle(riderModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count returned here is dropped, and setTransactionSuccessful then commits
      // the wipe when endTransaction runs.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Loads every row of user into new RiderModel objects in cursor order. The query has no ORDER
   * BY, so the order is whatever SQLite returns.
   */
  @Override
  public List<RiderModel> getAllUsers() {
    final String _sql = "SELECT * FROM user";
    // The second argument is the number of bound parameters, zero here. The pooled query object
    // goes back through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once, by name, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if a named column is missing from the result, for example after a
      // column is renamed in the table but not here.
      final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSecret = _cursor.getColumnIndexOrThrow("secret");
      final int _cursorIndexOfFirstname = _cursor.getColumnIndexOrThrow("firstname");
      final int _cursorIndexOfLastname = _cursor.getColumnIndexOrThrow("lastname");
      final int _cursorIndexOfCountryId = _cursor.getColumnIndexOrThrow("country_id");
      final int _cursorIndexOfCountryName = _cursor.getColumnIndexOrThrow("country_name");
      final int _cursorIndexOfCityId = _cursor.getColumnIndexOrThrow("city_id");
      final int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("city_name");
      final int _cursorIndexOfStateId = _cursor.getColumnIndexOrThrow("state_id");
      final int _cursorIndexOfStateName = _cursor.getColumnIndexOrThrow("state_name");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfPhoneVerified = _cursor.getColumnIndexOrThrow("phone_verified");
      final int _cursorIndexOfEmailVerified = _cursor.getColumnIndexOrThrow("email_verified");
      final int _cursorIndexOfMobileVerificationCode = _cursor.getColumnIndexOrThrow("mobile_verification_code");
      final int _cursorIndexOfEmailVerificationCode = _cursor.getColumnIndexOrThrow("email_verification_code");
      final int _cursorIndexOfReferralCode = _cursor.getColumnIndexOrThrow("referral_code");
      final int _cursorIndexOfSecretKey = _cursor.getColumnIndexOrThrow("secret_key");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfAverageRating = _cursor.getColumnIndexOrThrow("average_rating");
      // Sized to the row count up front. An empty table yields an empty list, never null.
      final List<RiderModel> _result = new ArrayList<RiderModel>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // returns false after the last one.
      while(_cursor.moveToNext()) {
        final RiderModel _item;
        _item = new RiderModel();
        final int _tmpPid;
        // pid is kept as a primitive int with no NULL check, unlike the boxed numeric columns that
        // follow.
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _item.setPid(_tmpPid);
        final Long _tmpId;
        // The numeric getters return primitives, which cannot hold NULL, so isNull is checked
        // first and a NULL id is mapped to a null Long. Without this check, a NULL id could not be
        // told apart from a stored number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpSecret;
        // Text columns are copied straight from getString, with no isNull check before the read.
        _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
        _item.setSecret(_tmpSecret);
        final String _tmpFirstname;
        _tmpFirstname = _cursor.getString(_cursorIndexOfFirstname);
        _item.setFirstname(_tmpFirstname);
        final String _tmpLastname;
        _tmpLastname = _cursor.getString(_cursorIndexOfLastname);
        _item.setLastname(_tmpLastname);
        final Integer _tmpCountry_id;
        // Same isNull pattern as id, but read as an int and boxed to Integer to match the model's
        // setter; the city, state, gender, verification and language ids below follow it too.
        if (_cursor.isNull(_cursorIndexOfCountryId)) {
          _tmpCountry_id = null;
        } else {
          _tmpCountry_id = _cursor.getInt(_cursorIndexOfCountryId);
        }
        _item.setCountry_id(_tmpCountry_id);
        final String _tmpCountry_name;
        _tmpCountry_name = _cursor.getString(_cursorIndexOfCountryName);
        _item.setCountry_name(_tmpCountry_name);
        final Integer _tmpCity_id;
        if (_cursor.isNull(_cursorIndexOfCityId)) {
          _tmpCity_id = null;
        } else {
          _tmpCity_id = _cursor.getInt(_cursorIndexOfCityId);
        }
        _item.setCity_id(_tmpCity_id);
        final String _tmpCity_name;
        _tmpCity_name = _cursor.getString(_cursorIndexOfCityName);
        _item.setCity_name(_tmpCity_name);
        final Integer _tmpState_id;
        if (_cursor.isNull(_cursorIndexOfStateId)) {
          _tmpState_id = null;
        } else {
          _tmpState_id = _cursor.getInt(_cursorIndexOfStateId);
        }
        _item.setState_id(_tmpState_id);
        final String _tmpState_name;
        _tmpState_name = _cursor.getString(_cursorIndexOfStateName);
        _item.setState_name(_tmpState_name);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _item.setMobile(_tmpMobile);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _item.setEmail(_tmpEmail);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final Integer _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        }
        _item.setGender(_tmpGender);
        final Integer _tmpPhone_verified;
        if (_cursor.isNull(_cursorIndexOfPhoneVerified)) {
          _tmpPhone_verified = null;
        } else {
          _tmpPhone_verified = _cursor.getInt(_cursorIndexOfPhoneVerified);
        }
        _item.setPhone_verified(_tmpPhone_verified);
        final Integer _tmpEmail_verified;
        if (_cursor.isNull(_cursorIndexOfEmailVerified)) {
          _tmpEmail_verified = null;
        } else {
          _tmpEmail_verified = _cursor.getInt(_cursorIndexOfEmailVerified);
        }
        _item.setEmail_verified(_tmpEmail_verified);
        final String _tmpMobile_verification_code;
        _tmpMobile_verification_code = _cursor.getString(_cursorIndexOfMobileVerificationCode);
        _item.setMobile_verification_code(_tmpMobile_verification_code);
        final String _tmpEmail_verification_code;
        _tmpEmail_verification_code = _cursor.getString(_cursorIndexOfEmailVerificationCode);
        _item.setEmail_verification_code(_tmpEmail_verification_code);
        final String _tmpReferral_code;
        _tmpReferral_code = _cursor.getString(_cursorIndexOfReferralCode);
        _item.setReferral_code(_tmpReferral_code);
        final String _tmpSecret_key;
        _tmpSecret_key = _cursor.getString(_cursorIndexOfSecretKey);
        _item.setSecret_key(_tmpSecret_key);
        final Integer _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getInt(_cursorIndexOfLanguage);
        }
        _item.setLanguage(_tmpLanguage);
        final Double _tmpAverage_rating;
        // A NULL rating stays null in the model, so an unrated rider can be told apart from one
        // rated 0.0.
        if (_cursor.isNull(_cursorIndexOfAverageRating)) {
          _tmpAverage_rating = null;
        } else {
          _tmpAverage_rating = _cursor.getDouble(_cursorIndexOfAverageRating);
        }
        _item.setAverage_rating(_tmpAverage_rating);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released. Both steps run on every path, including
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rider whose id column equals the argument, or null when no row matches.
   */
  @Override
  public RiderModel getUserById(long id) {
    final String _sql = "select * from user where id = ?";
    // One placeholder is declared, and id is bound to it at index 1 just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Same name-to-index lookup as in getAllUsers. When a column is added, both methods need the
      // matching lookup and setter call, or the new field stays at its default on read.
      final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("pid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSecret = _cursor.getColumnIndexOrThrow("secret");
      final int _cursorIndexOfFirstname = _cursor.getColumnIndexOrThrow("firstname");
      final int _cursorIndexOfLastname = _cursor.getColumnIndexOrThrow("lastname");
      final int _cursorIndexOfCountryId = _cursor.getColumnIndexOrThrow("country_id");
      final int _cursorIndexOfCountryName = _cursor.getColumnIndexOrThrow("country_name");
      final int _cursorIndexOfCityId = _cursor.getColumnIndexOrThrow("city_id");
      final int _cursorIndexOfCityName = _cursor.getColumnIndexOrThrow("city_name");
      final int _cursorIndexOfStateId = _cursor.getColumnIndexOrThrow("state_id");
      final int _cursorIndexOfStateName = _cursor.getColumnIndexOrThrow("state_name");
      final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
      final int _cursorIndexOfPhoneVerified = _cursor.getColumnIndexOrThrow("phone_verified");
      final int _cursorIndexOfEmailVerified = _cursor.getColumnIndexOrThrow("email_verified");
      final int _cursorIndexOfMobileVerificationCode = _cursor.getColumnIndexOrThrow("mobile_verification_code");
      final int _cursorIndexOfEmailVerificationCode = _cursor.getColumnIndexOrThrow("email_verification_code");
      final int _cursorIndexOfReferralCode = _cursor.getColumnIndexOrThrow("referral_code");
      final int _cursorIndexOfSecretKey = _cursor.getColumnIndexOrThrow("secret_key");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfAverageRating = _cursor.getColumnIndexOrThrow("average_rating");
      final RiderModel _result;
      // Only the first matching row is mapped; any further matches are ignored. moveToFirst
      // returns false when nothing matched, which leads to the null result below rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        _result = new RiderModel();
        final int _tmpPid;
        _tmpPid = _cursor.getInt(_cursorIndexOfPid);
        _result.setPid(_tmpPid);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpSecret;
        _tmpSecret = _cursor.getString(_cursorIndexOfSecret);
        _result.setSecret(_tmpSecret);
        final String _tmpFirstname;
        _tmpFirstname = _cursor.getString(_cursorIndexOfFirstname);
        _result.setFirstname(_tmpFirstname);
        final String _tmpLastname;
        _tmpLastname = _cursor.getString(_cursorIndexOfLastname);
        _result.setLastname(_tmpLastname);
        final Integer _tmpCountry_id;
        if (_cursor.isNull(_cursorIndexOfCountryId)) {
          _tmpCountry_id = null;
        } else {
          _tmpCountry_id = _cursor.getInt(_cursorIndexOfCountryId);
        }
        _result.setCountry_id(_tmpCountry_id);
        final String _tmpCountry_name;
        _tmpCountry_name = _cursor.getString(_cursorIndexOfCountryName);
        _result.setCountry_name(_tmpCountry_name);
        final Integer _tmpCity_id;
        if (_cursor.isNull(_cursorIndexOfCityId)) {
          _tmpCity_id = null;
        } else {
          _tmpCity_id = _cursor.getInt(_cursorIndexOfCityId);
        }
        _result.setCity_id(_tmpCity_id);
        final String _tmpCity_name;
        _tmpCity_name = _cursor.getString(_cursorIndexOfCityName);
        _result.setCity_name(_tmpCity_name);
        final Integer _tmpState_id;
        if (_cursor.isNull(_cursorIndexOfStateId)) {
          _tmpState_id = null;
        } else {
          _tmpState_id = _cursor.getInt(_cursorIndexOfStateId);
        }
        _result.setState_id(_tmpState_id);
        final String _tmpState_name;
        _tmpState_name = _cursor.getString(_cursorIndexOfStateName);
        _result.setState_name(_tmpState_name);
        final String _tmpMobile;
        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
        _result.setMobile(_tmpMobile);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        _result.setEmail(_tmpEmail);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _result.setImage(_tmpImage);
        final Integer _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getInt(_cursorIndexOfGender);
        }
        _result.setGender(_tmpGender);
        final Integer _tmpPhone_verified;
        if (_cursor.isNull(_cursorIndexOfPhoneVerified)) {
          _tmpPhone_verified = null;
        } else {
          _tmpPhone_verified = _cursor.getInt(_cursorIndexOfPhoneVerified);
        }
        _result.setPhone_verified(_tmpPhone_verified);
        final Integer _tmpEmail_verified;
        if (_cursor.isNull(_cursorIndexOfEmailVerified)) {
          _tmpEmail_verified = null;
        } else {
          _tmpEmail_verified = _cursor.getInt(_cursorIndexOfEmailVerified);
        }
        _result.setEmail_verified(_tmpEmail_verified);
        final String _tmpMobile_verification_code;
        _tmpMobile_verification_code = _cursor.getString(_cursorIndexOfMobileVerificationCode);
        _result.setMobile_verification_code(_tmpMobile_verification_code);
        final String _tmpEmail_verification_code;
        _tmpEmail_verification_code = _cursor.getString(_cursorIndexOfEmailVerificationCode);
        _result.setEmail_verification_code(_tmpEmail_verification_code);
        final String _tmpReferral_code;
        _tmpReferral_code = _cursor.getString(_cursorIndexOfReferralCode);
        _result.setReferral_code(_tmpReferral_code);
        final String _tmpSecret_key;
        _tmpSecret_key = _cursor.getString(_cursorIndexOfSecretKey);
        _result.setSecret_key(_tmpSecret_key);
        final Integer _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getInt(_cursorIndexOfLanguage);
        }
        _result.setLanguage(_tmpLanguage);
        final Double _tmpAverage_rating;
        if (_cursor.isNull(_cursorIndexOfAverageRating)) {
          _tmpAverage_rating = null;
        } else {
          _tmpAverage_rating = _cursor.getDouble(_cursorIndexOfAverageRating);
        }
        _result.setAverage_rating(_tmpAverage_rating);
      } else {
        // No row has that id, so the caller receives null and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows in user without loading them into RiderModel objects.
   */
  @Override
  public int countUser() {
    // COUNT(*) yields one row even for an empty table, so the count is read from column 0 of that
    // row. For example, with three riders stored it returns 3, and with none it returns 0.
    final String _sql = "SELECT COUNT(*) from user";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Fallback for a cursor that has no row at all, so the method still returns 0 instead of
        // reading past the end.
        _result = 0;
      }
      return _result;
    } finally {
      // Same cleanup order as the other reads: close the cursor, then hand the pooled query back.
      _cursor.close();
      _statement.release();
    }
  }
}
