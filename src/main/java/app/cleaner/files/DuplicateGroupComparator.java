/*
 * Orders duplicate-group keys by the on-disk length of the first path in each group, largest
 * first.
 */
package app.cleaner.files;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DuplicateGroupComparator implements Comparator<String> {
    public final HashMap<String, List<String>> groups;
    public DuplicateGroupComparator(DuplicateGroupAdapter adapter, HashMap<String, List<String>> groups) {
        this.groups = groups;
    }
    @Override
    public int compare(String key1, String key2) {
        // Every key must be in the map with at least one path. A missing file has length 0 and
        // sorts last. For example, lengths 500 and 200 return -1, which puts the 500 group first.
        long length1 = new File(groups.get(key1).get(0)).length();
        long length2 = new File(groups.get(key2).get(0)).length();
        if (length1 > length2) {
            return -1;
        }
        return length1 < length2 ? 1 : 0;
    }
}
