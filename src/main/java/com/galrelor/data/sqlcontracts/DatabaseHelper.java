/*
 * Opens the app's SQLite cache through OrmLite, with one table for each entity class in TABLES.
 * Creation builds any missing table. An upgrade drops every table and then builds them again,
 * empty. Each DAO getter creates its DAO once and returns that same instance on later calls.
 */
package com.galrelor.data.sqlcontracts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrelor.domain.UserSite;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.dataModels.GiftCard;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import app.logging.AppLog;

/**
 * The local cache database: gift cards, the user's sites and the countries.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "connect.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which wipes all cached rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Both onCreate and onUpgrade walk this list, so a new cached entity must be added here to get
     * a table.
     */
    private static final Class<?>[] TABLES = {GiftCard.class, UserSite.class, WorldRegionCountry.class};

    private Dao<GiftCard, Integer> giftCardsDao;
    private Dao<UserSite, Integer> userSiteDao;
    private Dao<WorldRegionCountry, Integer> countriesDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // An exception ends the loop, so tables later in TABLES stay uncreated and the
                // error is only logged.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            AppLog.error(e, "Unable to create the database");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // the tables only cache server data: start over
            for (Class<?> table : TABLES) {
                // true tells OrmLite to ignore errors while dropping, such as a table that does
                // not exist.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            AppLog.error(e, "Unable to drop the database tables");
        }
        // Runs even when dropping failed; createTableIfNotExists leaves any table that survived as
        // it is.
        onCreate(database, connectionSource);
    }

    /**
     * synchronized, so two threads cannot each create a DAO for the same table.
     */
    public synchronized Dao<GiftCard, Integer> getGiftCardsDao() throws SQLException {
        if (giftCardsDao == null) {
            giftCardsDao = getDao(GiftCard.class);
        }
        return giftCardsDao;
    }

    public synchronized Dao<UserSite, Integer> getUserSiteDao() throws SQLException {
        if (userSiteDao == null) {
            userSiteDao = getDao(UserSite.class);
        }
        return userSiteDao;
    }

    public synchronized Dao<WorldRegionCountry, Integer> getCountriesDao() throws SQLException {
        if (countriesDao == null) {
            countriesDao = getDao(WorldRegionCountry.class);
        }
        return countriesDao;
    }
}
