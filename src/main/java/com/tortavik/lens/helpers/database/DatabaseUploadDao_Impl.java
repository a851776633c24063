/*
 * Stores and reads upload records in the DatabaseUploadEntity table through Room, with each row
 * holding four text columns keyed by uploadId. The constructor builds one statement adapter for
 * each kind of write. Each write method runs its adapter inside its own transaction and commits
 * only when setTransactionSuccessful is reached before endTransaction. All members share the
 * single RoomDatabase passed in, and getAll maps rows back to entities by fixed column position.
 */
package com.tortavik.lens.helpers.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseUploadDao_Impl implements DatabaseUploadDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseUploadEntity> __insertionAdapterOfDatabaseUploadEntity;

  private final EntityDeletionOrUpdateAdapter<DatabaseUploadEntity> __deletionAdapterOfDatabaseUploadEntity;

  private final EntityDeletionOrUpdateAdapter<DatabaseUploadEntity> __updateAdapterOfDatabaseUploadEntity;

  private final SharedSQLiteStatement __preparedStmtOfTruncate;

  public DatabaseUploadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseUploadEntity = new EntityInsertionAdapter<DatabaseUploadEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR IGNORE skips a row whose uploadId already exists instead of replacing it or raising
        // an error, and insertAndReturnId then reports -1 rather than a row id.
        return "INSERT OR IGNORE INTO `DatabaseUploadEntity` (`uploadId`,`file_name`,`data_string`,`files_list`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, DatabaseUploadEntity value) {
        // Each getter is checked for null because bindString does not accept null. Parameter
        // numbers 1 to 4 follow the column order written in the INSERT text.
        if (value.getUploadId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUploadId());
        }
        if (value.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getFileName());
        }
        if (value.getDataString() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDataString());
        }
        if (value.getFilesList() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getFilesList());
        }
      }
    };
    this.__deletionAdapterOfDatabaseUploadEntity = new EntityDeletionOrUpdateAdapter<DatabaseUploadEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `DatabaseUploadEntity` WHERE `uploadId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, DatabaseUploadEntity value) {
        // A null uploadId binds NULL, and since `= NULL` is never true in SQL, such an entity
        // deletes nothing.
        if (value.getUploadId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUploadId());
        }
      }
    };
    this.__updateAdapterOfDatabaseUploadEntity = new EntityDeletionOrUpdateAdapter<DatabaseUploadEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT turns a constraint failure into an exception and backs out only this statement.
        // The key appears both in SET and in WHERE, so the update can change the other three
        // columns but never moves a row to a different key.
        return "UPDATE OR ABORT `DatabaseUploadEntity` SET `uploadId` = ?,`file_name` = ?,`data_string` = ?,`files_list` = ? WHERE `uploadId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, DatabaseUploadEntity value) {
        if (value.getUploadId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUploadId());
        }
        if (value.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getFileName());
        }
        if (value.getDataString() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDataString());
        }
        if (value.getFilesList() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getFilesList());
        }
        // Parameter 5 fills the WHERE clause and carries the same uploadId that parameter 1
        // writes.
        if (value.getUploadId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getUploadId());
        }
      }
    };
    this.__preparedStmtOfTruncate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row is removed. SQLite table names are case-insensitive, so
        // this lowercase name matches the quoted table used by the other statements.
        final String _query = "DELETE FROM databaseuploadentity";
        return _query;
      }
    };
  }

  @Override
  public long insert(final DatabaseUploadEntity obj) {
    // Room throws here if the current thread is inside a suspending (coroutine) transaction,
    // rejecting this blocking call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped a duplicate key.
      final long _result = __insertionAdapterOfDatabaseUploadEntity.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on failure. If setTransactionSuccessful was not reached, the insert is
      // rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DatabaseUploadEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's key and runs the DELETE. An entity with no matching row is not
      // an error.
      __deletionAdapterOfDatabaseUploadEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DatabaseUploadEntity obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDatabaseUploadEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final DatabaseUploadEntity obj) {
    __db.beginTransaction();
    try {
      // The steps of the interface's default upsert all run in this one transaction, so an
      // exception part-way through rolls all of them back together.
      DatabaseUploadDao.DefaultImpls.upsert(this, obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void truncate() {
    __db.assertNotSuspendingTransaction();
    // The statement is shared across calls. It is handed back in the outer finally so it is
    // released even when the delete or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTruncate.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfTruncate.release(_stmt);
    }
  }

  @Override
  public List<DatabaseUploadEntity> getAll() {
    final String _sql = "SELECT `databaseuploadentity`.`uploadId` AS `uploadId`, `databaseuploadentity`.`file_name` AS `file_name`, `databaseuploadentity`.`data_string` AS `data_string`, `databaseuploadentity`.`files_list` AS `files_list` FROM databaseuploadentity";
    // Zero bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These indexes are tied to the SELECT column order. Reordering the SELECT without changing
      // them would put values into the wrong fields.
      final int _cursorIndexOfUploadId = 0;
      final int _cursorIndexOfFileName = 1;
      final int _cursorIndexOfDataString = 2;
      final int _cursorIndexOfFilesList = 3;
      // Sized to the row count. An empty table yields an empty list, not null.
      final List<DatabaseUploadEntity> _result = new ArrayList<DatabaseUploadEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DatabaseUploadEntity _item;
        _item = new DatabaseUploadEntity();
        final String _tmpUploadId;
        if (_cursor.isNull(_cursorIndexOfUploadId)) {
          _tmpUploadId = null;
        } else {
          _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
        }
        _item.setUploadId(_tmpUploadId);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final String _tmpDataString;
        if (_cursor.isNull(_cursorIndexOfDataString)) {
          _tmpDataString = null;
        } else {
          _tmpDataString = _cursor.getString(_cursorIndexOfDataString);
        }
        _item.setDataString(_tmpDataString);
        final String _tmpFilesList;
        if (_cursor.isNull(_cursorIndexOfFilesList)) {
          _tmpFilesList = null;
        } else {
          _tmpFilesList = _cursor.getString(_cursorIndexOfFilesList);
        }
        _item.setFilesList(_tmpFilesList);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because all four columns are plain strings that need no type conversion.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
