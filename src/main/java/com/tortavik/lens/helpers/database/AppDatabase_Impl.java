/*
 * Sets up the upload-queue table on SQLite, watches that table for changes and hands out one DAO
 * per database instance. When the database is built, Room calls createOpenHelper. Its
 * RoomOpenHelper delegate creates the tables on a new file, checks an existing file against the
 * expected columns, and records the identity hash in room_master_table. clearAllTables and
 * databaseUploadDao both work through the open helper that the RoomDatabase base class keeps.
 */
package com.tortavik.lens.helpers.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape Room's annotation processor generates, since no processor runs in
 * this build. Room.databaseBuilder loads it by name. The table matches DatabaseUploadEntity and the
 * SQL of DatabaseUploadDao_Impl; any schema change must update createAllTables, onValidateSchema,
 * the version and the identity hash together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // The same value is passed as both the identity hash and the legacy hash, and createAllTables
  // writes it into room_master_table; RoomOpenHelper compares it with the stored hash when
  // opening, and a stored hash that differs makes the open fail.
  private static final String IDENTITY_HASH = "83d4b165a670276152dc908f390afea7";

  // Volatile so that the lazy creation in databaseUploadDao shows a fully built DAO to other
  // threads.
  private volatile DatabaseUploadDao _databaseUploadDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The version given to the delegate must equal the version on the @Database annotation of
    // AppDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // uploadId is the only NOT NULL column and the primary key, so inserting a repeated id
        // under IGNORE returns -1, which upsert relies on to fall back to update.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DatabaseUploadEntity` (`uploadId` TEXT NOT NULL, `file_name` TEXT, `data_string` TEXT, `files_list` TEXT, PRIMARY KEY(`uploadId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the single row from which RoomOpenHelper later reads the stored identity hash.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the upload table is dropped; room_master_table remains and is rewritten when
        // createAllTables runs again.
        db.execSQL("DROP TABLE IF EXISTS `DatabaseUploadEntity`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection in the base class before the invalidation tracker is set up
        // on it and before host callbacks run, so both work on an open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Room's usual step of removing FTS sync triggers before a migration; this schema has no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each column is given with its type, not-null flag and primary-key position (1 for
        // uploadId, 0 for the others); a difference in any of these, or an extra column in the
        // stored table, makes the equals check below fail.
        final HashMap<String, TableInfo.Column> _columnsDatabaseUploadEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsDatabaseUploadEntity.put("uploadId", new TableInfo.Column("uploadId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabaseUploadEntity.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabaseUploadEntity.put("data_string", new TableInfo.Column("data_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabaseUploadEntity.put("files_list", new TableInfo.Column("files_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDatabaseUploadEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDatabaseUploadEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDatabaseUploadEntity = new TableInfo("DatabaseUploadEntity", _columnsDatabaseUploadEntity, _foreignKeysDatabaseUploadEntity, _indicesDatabaseUploadEntity);
        final TableInfo _existingDatabaseUploadEntity = TableInfo.read(db, "DatabaseUploadEntity");
        // A mismatch returns a failed result that holds both the expected and the found
        // descriptions, so the error shows exactly which column differs.
        if (!_infoDatabaseUploadEntity.equals(_existingDatabaseUploadEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DatabaseUploadEntity(com.tortavik.lens.helpers.database.DatabaseUploadEntity).\n"
                  + " Expected:\n" + _infoDatabaseUploadEntity + "\n"
                  + " Found:\n" + _existingDatabaseUploadEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only DatabaseUploadEntity is watched, so observers hear only about changes to this table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DatabaseUploadEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed queries on the main
    // thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DatabaseUploadEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction has ended, so the space of the deleted
      // rows can be reclaimed; VACUUM is skipped while an outer transaction is still open, because
      // SQLite refuses to run it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks that every converter class the DAO lists has been supplied to the builder.
    _typeConvertersMap.put(DatabaseUploadDao.class, DatabaseUploadDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public DatabaseUploadDao databaseUploadDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // re-check inside synchronized makes two threads that call at once end up with a single DAO.
    if (_databaseUploadDao != null) {
      return _databaseUploadDao;
    } else {
      synchronized(this) {
        if (_databaseUploadDao == null) {
          _databaseUploadDao = new DatabaseUploadDao_Impl(this);
        }
        return _databaseUploadDao;
      }
    }
  }
}
