/*
 * Migrations by start version, and the chain that leads from one version to another.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DbRegistry {
    public final HashMap migrations = new HashMap();

    public final void addMigration(DbMigration migration) {
        this.migrations.put(migration.startVersion, migration);
    }

    /**
     * Returns the migrations to run in order, or null when some step is missing or leads past to.
     */
    public final List findMigrationPath(int from, int to) {
        List path = new ArrayList();
        while (from < to) {
            DbMigration migration = (DbMigration) this.migrations.get(from);
            if (migration == null || migration.endVersion > to) {
                return null;
            }
            path.add(migration);
            from = migration.endVersion;
        }
        return from == to ? path : null;
    }
}
