/*
 * Holds the argument list that tag 0 runnables pair with a Query's SQL.
 */
package app.handlers;

import java.util.List;

import sql.Program;

public final class QueryArgs implements Program {
    public List<Object> args;
}
