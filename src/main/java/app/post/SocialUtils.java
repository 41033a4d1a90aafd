package app.post;

import com.fennolor.art.studio.social.model.HashTagCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Small helpers of the social screens and the post data. */
public class SocialUtils {

    /** 999 stays "999"; 1500 gives "1.5K", 2300000 gives "2.3M". */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }

    /** Exact match, case included. */
    public static boolean containsExact(String value, List<String> values) {
        return values.contains(value);
    }

    public static boolean containsId(int id, List<Integer> ids) {
        return ids.contains(id);
    }

    /** Hash tags as the HashTag index keys them: lower case, trimmed. */
    public static List<String> normalizeTags(List<String> tags) {
        List<String> normalized = new ArrayList<>();
        for (String tag : tags) {
            normalized.add(tag.toLowerCase().trim());
        }
        return normalized;
    }

    /**
     * Tops keys up to pageSize tags of the category, taken in order from the tag at tagIndex (from
     * the first tag when firstPage); a new tag has an empty paging key. Returns the index of the
     * next tag not yet taken.
     */
    public static int fillTags(boolean firstPage, HashTagCategory category, Map<String, String> keys, int pageSize, int tagIndex) {
        if (firstPage) {
            tagIndex = 0;
        }
        while (keys.size() < pageSize && tagIndex < category.hashTagList.size()) {
            keys.put(category.hashTagList.get(tagIndex).toLowerCase().trim(), "");
            tagIndex++;
        }
        return tagIndex;
    }

    /** A path of a file on the device, as opposed to a URI. */
    public static boolean isLocalFile(String path) {
        return new File(path).exists();
    }
}
