/*
 * Settings for opening a site database: context, file name, migrations and what to do when no
 * migration leads to the current version. build makes the FsDb over them.
 */
package unnamed;

import android.content.Context;

import ir.obrario.panel.offline.FsDb_Impl;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DatabaseBuilder {
    public final Context context;
    public final String name;
    public final Set migrationVersions = new LinkedHashSet();
    public final DbRegistry migrationContainer = new DbRegistry();
    public final Executor queryExecutor = Executors.newSingleThreadExecutor();
    public JournalMode journalMode = JournalMode.AUTOMATIC;
    public boolean fallbackToDestructive;
    public boolean destructiveOnDowngrade;
    public boolean dropAllTables;
    public boolean multiInstanceInvalidation;
    /** The app reads its site databases on the main thread too (the sync panel, the status pill). */
    public boolean allowMainThreadQueries = true;

    public DatabaseBuilder(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public final Database build() {
        FsDb_Impl database = new FsDb_Impl();
        database.init(this);
        return database;
    }
}
