/*
 * Bundles SQL text, its arguments and the QueryCallback that UiActionRunnable tag 1 sends them to.
 */
package app.handlers;

import java.util.List;

import query.QueryCallback;
import sql.Statement;

public final class SqlStatement implements Statement {
    public String sql;
    public List<Object> args;
    public QueryCallback db;
}
