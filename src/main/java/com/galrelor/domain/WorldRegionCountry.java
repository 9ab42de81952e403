package com.galrelor.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A country of the Connect API, cached in the database in the server's order (dbId). */
@DatabaseTable(tableName = "countries")
public class WorldRegionCountry {
    @DatabaseField(generatedId = true)
    private int dbId;
    @DatabaseField
    private int id;
    @DatabaseField
    private String code;
    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** The name that lists of countries show. */
    @Override
    public String toString() {
        return name;
    }
}
