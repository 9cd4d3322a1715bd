/*
 * Shell of androidx.room.RoomDatabase.QueryCallback under the R8 name the first commit uses: told each query and its arguments.
 */
package query;

import java.util.List;

public interface QueryCallback {
    void onQuery(String sqlQuery, List<Object> bindArgs);
}
