/*
 * A bound statement handed on to another action, tagged by kind.
 */
package unnamed;

public final class StatementAction {
    public final SqlStatement statement;
    public final byte kind;

    public StatementAction(SqlStatement statement, byte kind) {
        this.statement = statement;
        this.kind = kind;
    }
}
