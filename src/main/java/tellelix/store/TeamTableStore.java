/*
 * Keeps per-key version numbers from the team_tables table behind a ProviderAccess. The first
 * getTeamVersion loads the whole table into a map. updateTeamVersion and insertTeamVersion write
 * through to the provider and update the map only when it reports a change. tableExists checks
 * sqlite_master, so callers can choose between this table and another store.
 */
package tellelix.store;

import android.content.ContentValues;
import android.database.Cursor;

import app.service2.ProviderAccess;

import java.util.HashMap;

/**
 * 团队表存储，用于记录数据库版本
 */
public class TeamTableStore {
    /**
     * Maps team_name to team_version and is filled lazily from the table.
     */
    private HashMap<String,Integer> teamVersions;
    /**
     * Set after the first load attempt even if the query gave no cursor, so the table is read at
     * most once per instance.
     */
    private boolean loaded;

    private ProviderAccess database;
    public TeamTableStore(ProviderAccess database){
        teamVersions= new HashMap<String,Integer>();
        this.database = database;
    }

    private void loadTeamTables(){
        Cursor cursor = this.database.query2("team_tables", new String[] {
                        "team_name", "team_version" }, null,
                        null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String team = cursor.getString(0);
                        int version = cursor.getInt(1);
                        // Rows with a null name are skipped. An exception mid-scan keeps the rows
                        // already read.
                        if (team != null) {
                            this.teamVersions.put(team, version);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    public int getTeamVersion(String teamName) {
        if (!this.loaded) {
            this.loadTeamTables();
            this.loaded = true;
        }
        Integer result = (Integer)this.teamVersions.get(teamName);
        // A missing key yields 0, which TelleLixInit treats as a schema not yet created.
        return result == null ? 0 : result.intValue();
    }

    public int updateTeamVersion(String teamName, int version) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("team_name", teamName);
        contentValues.put("team_version", Integer.valueOf(version));
        int result = this.database.update2("team_tables",
                contentValues, "team_name=?", new String[] { teamName });
        // A result of 0 means no row matched this key, and the map is left unchanged.
        if (result > 0)
            this.teamVersions.put(teamName, version);
        return result;
    }
    public boolean tableExists(){
        boolean result = false;
        Cursor cursor = null;
        try {
            // Any exception here, or no matching row in sqlite_master, leaves the result false.
            cursor = this.database.query2("sqlite_master",
                    null, "TYPE='table' AND name='team_tables'", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            this.database.close();
        }
        return result;
    }

    public long insertTeamVersion(String teamName, int version) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("team_name", teamName);
        contentValues.put("team_version", Integer.valueOf(version));

        long result = this.database.insert2("team_tables",
                contentValues);
        // Only a positive result counts as inserted and is mirrored into the map.
        if (result > 0)
            this.teamVersions.put(teamName, version);
        return result;
    }
}
