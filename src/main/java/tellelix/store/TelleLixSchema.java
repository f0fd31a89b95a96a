/*
 * Defines the local schema at version 3 as SQL statements queued on an OperationBatch. onCreate
 * queues all four tables and onUpgrade queues the steps from an older recorded version. Nothing
 * runs until the caller flushes the batch. Table names come from TableNames, so they follow the
 * product config in AppContext at the moment each statement is built. TelleLixInit chooses the
 * entry point and records getVersion afterwards.
 */
package tellelix.store;

import tellelix.util.TableNames;

/**
 * 数据库表结构定义
 */
public class TelleLixSchema {
    private void createAhtTable(OperationBatch batch) {
        // A throwable while building, such as one from TableNames, is swallowed. Only this table's
        // statement is then left out, and the other tables are still queued.
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(TableNames.getAhtTableName());
            sb.append(" (id INTEGER PRIMARY KEY,");
            sb.append("tid INTEGER,");
            sb.append("period INTEGER,");
            sb.append("date INTEGER,");
            sb.append("sdate INTEGER,");
            // A fresh table already has coin_type, so an install at version 3 needs no alter
            // steps.
            sb.append("coin_type INTEGER,");
            sb.append("context BLOB)");
            batch.addDelete(sb.toString());
        } catch (Throwable e) {
        }
    }

    private void createFlTable(OperationBatch batch) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(TableNames.getFlTableName());
            sb.append(" (id INTEGER PRIMARY KEY,");
            sb.append("tid INTEGER,");
            sb.append("period INTEGER,");
            sb.append("date INTEGER,");
            sb.append("sdate INTEGER,");
            sb.append("context BLOB,");
            sb.append("coin_type INTEGER,");
            // Created here with coin_type, which is why onUpgrade adds that column to fl only for
            // tables created at version 2.
            sb.append("accountId INTEGER)");
            batch.addDelete(sb.toString());
        } catch (Throwable e) {
        }
    }

    private void createTrtTable(OperationBatch batch) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(TableNames.getTrtTableName());
            sb.append(" (id INTEGER PRIMARY KEY,");
            sb.append("tid INTEGER,");
            sb.append("coin INTEGER,");
            sb.append("period INTEGER,");
            sb.append("coin_type INTEGER,");
            sb.append("max_count INTEGER,");
            sb.append("rule_id INTEGER)");
            batch.addDelete(sb.toString());
        } catch (Throwable e) {
        }
    }

    private void createUstdTable(OperationBatch batch) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(TableNames.getUstdTableName());
            sb.append(" (id INTEGER PRIMARY KEY,");
            sb.append("tid INTEGER,");
            sb.append("date INTEGER,");
            // This table has no coin_type column, and no upgrade step adds one.
            sb.append("account INTEGER)");
            batch.addDelete(sb.toString());
        } catch (Throwable e) {
        }
    }

    public String getDbName() {
        // Joined with the user id in TelleLixInit to key the recorded version.
        return "tellelix";
    }

    /**
     * Order of queueing is aht, trt, ustd, fl. Every table except ustd gets coin_type.
     */
    public void onCreate(OperationBatch batch) {
        this.createAhtTable(batch);
        this.createTrtTable(batch);
        this.createUstdTable(batch);
        this.createFlTable(batch);
    }

    /**
     * Steps run in version order and are cumulative. For example, oldVersion 1 queues the fl table
     * (already with coin_type) and then the trt and aht coin_type columns, while oldVersion 2
     * queues only the three columns.
     */
    public void onUpgrade(OperationBatch batch, int oldVersion, int newVersion) {
        if(oldVersion<2){
            this.createFlTable(batch);
        }
        if(oldVersion<3){
            batch.addDelete("alter table "+ TableNames.getTrtTableName() + " add coin_type INTEGER");
            batch.addDelete("alter table "+ TableNames.getAhtTableName() + " add coin_type INTEGER");
            // A fl table queued by the step above already has coin_type; only one created at
            // version 2 lacks it. Adding the column again would make SQLite reject the alter
            // statement as a duplicate column.
            if(oldVersion>=2){
                batch.addDelete("alter table "+ TableNames.getFlTableName() + " add coin_type INTEGER");
            }
        }
    }

    public void onDowngrade(OperationBatch batch, int oldVersion, int newVersion) {

    }

    /**
     * Raise this together with a matching oldVersion step in onUpgrade. TelleLixInit writes this
     * value back as the recorded version.
     */
    public int getVersion() {
        return 3;
    }
}
