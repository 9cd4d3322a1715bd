/*
 * Shell of androidx.sqlite.db.SupportSQLiteQuery under the R8 name the first commit uses: the SQL text of a query.
 */
package sql;

public interface Query {
    String getSql();
}
