package sort;

import com.alravio.withu.modules.filepicker.models.Document;

import java.util.Comparator;

/**
 * Maps each sort option to its comparator: name sorts titles case-insensitively, none holds null.
 */
public enum SortOrder {
    name(new NameComparator()),
    none(null);

    public final Comparator<Document> comparator;

    SortOrder(Comparator<Document> comparator) {
        this.comparator = comparator;
    }
}
