/*
 * Implements ProfileDao over a RoomDatabase. save binds a ProfileDocument into an INSERT OR
 * REPLACE inside a transaction, and both reads pass their statement to the shared query helper,
 * which maps cursor rows back to ProfileDocument. checkStatus wraps that read in an Observable
 * that runs the query again on the io scheduler whenever the table is invalidated; getDocument
 * runs it once per subscription. Every acquired RoomSQLiteQuery is released in a finally block, so
 * the pooled statement is returned even when reading or mapping throws.
 */
package com.weldevel.app.profile.dao;

import android.database.Cursor;
import java.util.NoSuchElementException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.weldevel.app.profile.model.ProfileDocument;
import com.weldevel.app.profile.model.UploadState;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDao_Impl implements ProfileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProfileDocument> __insertionAdapterOfProfileDocument;

  // The adapter is built once and reused for every save. The column order in createQuery must
  // match the bind positions 1 to 5 below.
  public ProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfileDocument = new EntityInsertionAdapter<ProfileDocument>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `profileDocument` (`documentType`,`uploadState`,`uploadProgress`,`imageUrl`,`reason`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileDocument value) {
        stmt.bindString(1, value.getDocumentType());
        // uploadState is stored by enum name, or as NULL. query turns it back with
        // UploadState.valueOf, so a stored name with no matching constant makes that read throw.
        if (value.getUploadState() == null) stmt.bindNull(2); else stmt.bindString(2, value.getUploadState().name());
        stmt.bindLong(3, value.getUploadProgress());
        stmt.bindString(4, value.getImageUrl());
        stmt.bindString(5, value.getReason());
      }
    };
  }

  @Override
  public void save(final ProfileDocument document) {
    // Room refuses this call inside a suspending transaction. The explicit transaction commits the
    // insert only once setTransactionSuccessful is reached; endTransaction without it rolls the
    // insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProfileDocument.insert(document);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private List<ProfileDocument> query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so the SELECT * may return its
      // columns in any order.
      final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "documentType");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfUploadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadProgress");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
      // Sized from getCount. documentType is the primary key, so a query for three types fills at
      // most three slots and the list never needs to grow.
      final List<ProfileDocument> _result = new ArrayList<ProfileDocument>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new ProfileDocument(_cursor.getString(_cursorIndexOfDocumentType),
            _cursor.isNull(_cursorIndexOfUploadState) ? null : UploadState.valueOf(_cursor.getString(_cursorIndexOfUploadState)),
            _cursor.getInt(_cursorIndexOfUploadProgress), _cursor.getString(_cursorIndexOfImageUrl), _cursor.getString(_cursorIndexOfReason)));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public Observable<List<ProfileDocument>> checkStatus(final String[] types) {
    // The IN list needs one placeholder per type, so the SQL is built once per call. For two types
    // it ends in IN (?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM profileDocument WHERE documentType IN (");
    StringUtil.appendPlaceholders(_stringBuilder, types.length);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Like RxRoom.createObservable: the query runs once and again after each write to the table.
    return Observable.<Object>create(emitter -> {
      final InvalidationTracker.Observer observer = new InvalidationTracker.Observer("profileDocument") {
        @Override
        public void onInvalidated(Set<String> tables) {
          // Every write to profileDocument, including this DAO's own save, sends a new tick, and
          // the map below turns each tick into a fresh query.
          emitter.onNext(Boolean.TRUE);
        }
      };
      __db.getInvalidationTracker().addObserver(observer);
      // Disposing the subscription removes the observer from the invalidation tracker.
      emitter.setCancellable(() -> __db.getInvalidationTracker().removeObserver(observer));
      // This first tick, sent right after the observer is registered, gives subscribers the
      // current rows without waiting for a write.
      emitter.onNext(Boolean.TRUE);
    }).observeOn(Schedulers.io()).map(_ignored -> {
      // Each tick acquires its own pooled statement. Binding starts at index 1 because SQLite
      // numbers arguments from 1.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, types.length);
      int _argIndex = 1;
      for (String _item : types) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
      try {
        return query(_statement);
      } finally {
        _statement.release();
      }
    });
  }

  @Override
  public Single<ProfileDocument> getDocument(final String type) {
    // fromCallable waits for subscription to run the read and delivers anything thrown as the
    // Single's error.
    return Single.fromCallable(() -> {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM profileDocument WHERE documentType = ?", 1);
      _statement.bindString(1, type);
      try {
        final List<ProfileDocument> _result = query(_statement);
        // A missing type becomes a NoSuchElementException error rather than a null value, so
        // subscribers must handle onError.
        if (_result.isEmpty()) {
          throw new NoSuchElementException("Query returned empty result set: " + _statement.getSql());
        }
        // documentType is the primary key, so at most one row can match.
        return _result.get(0);
      } finally {
        _statement.release();
      }
    });
  }
}
