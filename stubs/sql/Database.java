/*
 * Shell of androidx.sqlite.db.SupportSQLiteDatabase under the R8 name the first commit uses (its members were shrunk away; the Room query-interceptor classes only implement it).
 */
package sql;

public interface Database {
}
