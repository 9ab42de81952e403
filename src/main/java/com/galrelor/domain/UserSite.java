package com.galrelor.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A studio site the user belongs to, cached in the database in the server's order (dbId). */
@DatabaseTable(tableName = "user_sites")
public class UserSite {
    @DatabaseField(generatedId = true)
    private int dbId;
    @DatabaseField
    private int siteId;

    public int getSiteId() {
        return siteId;
    }
}
