/*
 * Shell of androidx.sqlite.db.SupportSQLiteProgram under the R8 name the first commit uses (its members were shrunk away).
 */
package sql;

public interface Program {
}
