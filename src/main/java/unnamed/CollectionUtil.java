package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CollectionUtil {
    /** A map of the pairs' keys to their values, in order. */
    public static Map<Object, Object> mapOf(FileSaveCallback... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (FileSaveCallback pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
