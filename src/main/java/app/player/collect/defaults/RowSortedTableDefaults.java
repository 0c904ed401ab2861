package app.player.collect.defaults;

import com.google.common.collect.RowSortedTable;

import java.util.Map;
import java.util.Set;

/**
 * Both methods forward to the same methods of the given table.
 */
public final class RowSortedTableDefaults {
    public static Set rowKeySet(RowSortedTable rowSortedTable) {
        return rowSortedTable.rowKeySet();
    }

    public static Map rowMap(RowSortedTable rowSortedTable) {
        return rowSortedTable.rowMap();
    }
}
