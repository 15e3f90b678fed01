/*
 * Opens the FsDb file on first use and brings it to version 2: a new file gets the five tables, an
 * older one runs its migrations and is checked against the schema, and a file with no migration
 * path is rebuilt empty when the builder allows it. Every later open checks the schema too.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ir.obrario.panel.offline.FsDb_Impl;

import java.util.List;

public final class OpenHelperImpl extends OfflineDatabaseDelegate {
    public final FsDb_Impl database;
    public DatabaseWrapper wrapper;

    public OpenHelperImpl(FsDb_Impl database) {
        super(2, "73c083cf98cb4558bd240fc6dacd53eb", null);
        this.database = database;
    }

    @Override
    public void onOpen(DatabaseConnection connection) {
        connection.getClass();
    }

    @Override
    public void onPostMigrate(DatabaseConnection connection) {
        connection.getClass();
    }

    public final synchronized DatabaseWrapper writableDatabase() {
        if (this.wrapper != null) {
            return this.wrapper;
        }
        DatabaseBuilder config = this.database.config;
        SQLiteDatabase sqlite = config.name == null ? SQLiteDatabase.create(null) : config.context.openOrCreateDatabase(config.name, Context.MODE_PRIVATE, null);
        DatabaseWrapper db = new DatabaseWrapper(sqlite);
        DatabaseConnection connection = new DatabaseConnection(db);
        try {
            configure(connection);
            onOpen(connection);
        } catch (RuntimeException e) {
            sqlite.close();
            throw e;
        }
        this.wrapper = db;
        return db;
    }

    /**
     * Creates, migrates or checks the tables in one transaction and records the version.
     */
    public final void configure(DatabaseConnection connection) {
        DatabaseBuilder config = this.database.config;
        DatabaseWrapper db = connection.db;
        int current = db.db.getVersion();
        db.beginTransaction();
        try {
            if (current == 0) {
                createAllTables(connection);
                onCreate(connection);
            } else if (current != this.version) {
                List path = config.migrationContainer.findMigrationPath(current, this.version);
                if (path != null) {
                    onPreMigrate(connection);
                    for (Object migration : path) {
                        ((DbMigration) migration).migrate(connection);
                    }
                    checkSchema(connection);
                    onPostMigrate(connection);
                } else if (current > this.version ? config.destructiveOnDowngrade : config.fallbackToDestructive) {
                    dropAllTables(connection);
                    createAllTables(connection);
                } else {
                    throw new IllegalStateException("A migration from " + current + " to " + this.version + " was required but not found.");
                }
            } else {
                checkSchema(connection);
            }
            db.db.setVersion(this.version);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void checkSchema(DatabaseConnection connection) {
        ValidationResult result = onValidateSchema(connection);
        if (!result.valid) {
            throw new IllegalStateException("Invalid schema: " + result.message);
        }
    }
}
