package com.zenrefen.xbcleaner.db;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.Looper;

import builder.DatabaseBuilder;

import collect.EmptyListHolder;
import collect.EmptyMapHolder;
import collect.EmptySetHolder;

import com.zenrefen.xbcleaner.App;

import dao.AppDao;
import dao.CleanLogDao;
import dao.TopDao;
import dao.UserDao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import persistence.DatabaseConfiguration;
import persistence.DelegatingOpenHelper;
import persistence.InvalidationTracker;

import sqlite.SupportDatabase;
import sqlite.SupportOpenHelper;
import sqlite.SupportQuery;

import util.DensityUtils;

public abstract class AppDatabase {
    public abstract UserDao getUserDao();

    public abstract AppDao getAppDao();

    public abstract TopDao getTopDao();

    public abstract CleanLogDao getCleanLogDao();

    /**
     * 单例模式构造AppDatabase
     * @return AppDatabase
     */
    public static AppDatabase INSTANCE;
    public static AppDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = DatabaseBuilder.create(App.context).build();
                }
            }
        }
        return INSTANCE;
    }

    public AppDatabase() {
        this.typeConverters = new LinkedHashMap();
    }

    public final void performCheckpoint() {
        assertNotMainThread();
        SupportDatabase readableDatabase = getOpenHelper().getWritableDatabase();
        invalidationTracker.syncTriggers(readableDatabase);
        if (readableDatabase.isWriteAheadLoggingEnabled()) {
            readableDatabase.beginTransactionNonExclusive();
        } else {
            readableDatabase.beginTransaction();
        }
    }


    public final void checkpointDatabase() {
        assertNotMainThread();
        performCheckpoint();
    }

    public final LinkedHashMap typeConverters;

    public final LinkedHashMap specs = new LinkedHashMap();

    public final ReentrantReadWriteLock transactionLock = new ReentrantReadWriteLock();

    public List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        return EmptyListHolder.INSTANCE;
    }

    public Executor queryExecutor;

    public final InvalidationTracker invalidationTracker = createInvalidationTracker();

    public abstract SupportOpenHelper createOpenHelper(DatabaseConfiguration config);

    public List migrations;

    public abstract InvalidationTracker createInvalidationTracker();

    public volatile SupportDatabase database;

    public Set getAutoMigrationSpecClasses() {
        return EmptySetHolder.INSTANCE;
    }

    public Map getRequiredTypeConverters() {
        return EmptyMapHolder.INSTANCE;
    }

    public SupportOpenHelper openHelper;

    public final ThreadLocal suspendingTransactionId = new ThreadLocal();

    public final SupportOpenHelper getOpenHelper() {
        SupportOpenHelper supportSqliteOpenHelper = openHelper;
        if (supportSqliteOpenHelper != null) {
            return supportSqliteOpenHelper;
        }
        DensityUtils.throwUninitialized("internalOpenHelper");
        throw null;
    }


    public boolean allowMainThreadQueries;

    public static Object findDelegate(Class klass, SupportOpenHelper openHelper) {
        if (klass.isInstance(openHelper)) {
            return openHelper;
        } else if (openHelper instanceof DelegatingOpenHelper) {
            return findDelegate(klass, ((DelegatingOpenHelper) openHelper).getDelegate());
        }
        return null;
    }

    public final void assertNotMainThread() {
        if (!allowMainThreadQueries && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.".toString());
        }
    }

    public final void assertNotSuspendingTransaction() {
        if (!(getOpenHelper().getWritableDatabase().inTransaction() || suspendingTransactionId.get() == null)) {
            throw new IllegalStateException("Cannot access database on a different coroutine context inherited from a suspending transaction.".toString());
        }
    }

    public final boolean isDatabaseOpen() {
        SupportDatabase supportSqliteDatabase = database;
        return DensityUtils.areEqual(supportSqliteDatabase != null ? Boolean.valueOf(supportSqliteDatabase.isOpen()) : null, Boolean.TRUE);
    }

    public final void endTransaction() {
        getOpenHelper().getWritableDatabase().setTransactionSuccessful();
    }

    public final Cursor queryCursor(SupportQuery query, CancellationSignal signal) {
        assertNotMainThread();
        assertNotSuspendingTransaction();
        return signal != null ? getOpenHelper().getWritableDatabase().query(query, signal) : getOpenHelper().getWritableDatabase().query(query);
    }

    public final void syncInvalidationTracker() {
        getOpenHelper().getWritableDatabase().endTransaction();
        if (!getOpenHelper().getWritableDatabase().inTransaction()) {
            InvalidationTracker executor = invalidationTracker;
            if (executor.pendingRefresh.compareAndSet(false, true)) {
                Executor sqliteExecutor = executor.database.queryExecutor;
                if (sqliteExecutor != null) {
                    sqliteExecutor.execute(executor.refreshRunnable);
                } else {
                    DensityUtils.throwUninitialized("internalQueryExecutor");
                    throw null;
                }
            }
        }
    }
}
