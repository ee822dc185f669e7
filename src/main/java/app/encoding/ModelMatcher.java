/*
 * Returns true at the first listed string that StringUtils.contains accepts against the
 * upper-cased Build.MODEL, and false when the list is empty or nothing matches.
 */
package app.encoding;

import android.os.Build;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import text.StringUtils;

public abstract class ModelMatcher {
    public static boolean matchesModel(List models) {
        Iterator iterator = models.iterator();
        while(iterator.hasNext()) {
            String candidate = (String) iterator.next();
            String model = Build.MODEL;
            // Locale.ROOT keeps the upper-casing the same whatever the device language is.
            model = model.toUpperCase(Locale.ROOT);
            if(StringUtils.contains(false, model, candidate)) {
                return true;
            }
        }

        return false;
    }
}
