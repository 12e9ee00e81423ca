package com.zenrefen.xbcleaner.db;

import android.content.Context;

import dao.AppDao;
import dao.CleanLogDao;
import dao.TopDao;
import dao.UserDao;

import dbimpl.CleanBytesLogDaoImpl;

import factory.OpenHelperFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import migration.SchemaMigration;

import persistence.DatabaseConfiguration;
import persistence.InvalidationTracker;
import persistence.OpenHelperDelegate;

import sqlite.SupportOpenHelper;

import sqliteimpl.FrameworkOpenHelper;

import support.AlertDialogBuilder;

public final class AppDatabase_Impl extends AppDatabase {
    public volatile UserDao _userDao;

    public volatile AppDao _appDao;

    public volatile TopDao _topDao;

    public volatile CleanBytesLogDaoImpl _cleanLogDao;

    @Override
    public final SupportOpenHelper createOpenHelper(DatabaseConfiguration config) {
        OpenHelperDelegate _openCallback = new OpenHelperDelegate(config, new AlertDialogBuilder(this));
        Context context = config.context;
        String name = config.name;
        OpenHelperFactory sqliteOpenHelperFactory = (OpenHelperFactory) config.factory;
        sqliteOpenHelperFactory.getClass();
        return new FrameworkOpenHelper(context, name, _openCallback, false, false);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap<>(0);
        HashMap viewTables = new HashMap<>(0);
        String[] tableNames = new String[5];
        tableNames[0] = "app";
        tableNames[1] = "selfcustom";
        tableNames[2] = "top";
        tableNames[3] = "user";
        tableNames[4] = "cleanlog";
        return new InvalidationTracker(this, shadowTablesMap, viewTables, tableNames);
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap converters = new HashMap();
        converters.put(UserDao.class, Collections.emptyList());
        converters.put(AppDao.class, Collections.emptyList());
        converters.put(TopDao.class, Collections.emptyList());
        converters.put(CleanLogDao.class, Collections.emptyList());
        return converters;
    }

    @Override
    public final UserDao getUserDao() {
        UserDao localUserDao;
        if (this._userDao != null) {
            return this._userDao;
        }

        synchronized (this) {
            if (this._userDao == null) {
                this._userDao = new UserDao(this);
            }

            localUserDao = this._userDao;
        }

        return localUserDao;
    }

    @Override
    public final CleanLogDao getCleanLogDao() {
        if (this._cleanLogDao != null) {
            return this._cleanLogDao;
        }

        synchronized (this) {
            if (this._cleanLogDao == null) {
                this._cleanLogDao = new CleanBytesLogDaoImpl(this);
            }
        }

        return this._cleanLogDao;
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        SchemaMigration[] migrations = new SchemaMigration[0];
        return Arrays.asList(migrations);
    }

    @Override
    public final Set getAutoMigrationSpecClasses() {
        HashSet classes = new HashSet();
        return classes;
    }

    @Override
    public final AppDao getAppDao() {
        AppDao localAppDao;
        if (this._appDao != null) {
            return this._appDao;
        }

        synchronized (this) {
            if (this._appDao == null) {
                this._appDao = new AppDao(this);
            }

            localAppDao = this._appDao;
        }

        return localAppDao;
    }

    @Override
    public final TopDao getTopDao() {
        TopDao localTopDao;
        if (this._topDao != null) {
            return this._topDao;
        }
        synchronized (this) {
            if (this._topDao == null) {
                this._topDao = new TopDao(this);
            }
            localTopDao = this._topDao;
        }

        return localTopDao;
    }
}
