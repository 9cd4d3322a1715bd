/*
 * Wraps the QueryCallback that the handler runnables send SQL and arguments to.
 */
package app.handlers;

import query.QueryCallback;
import sql.Database;

public final class TransactionHandle implements Database {
    public QueryCallback db;
}
