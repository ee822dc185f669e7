/*
 * Turns strings like "1.2.3" or "1.2.3-beta" into a SemanticVersion of three ints and a suffix,
 * with "" when there is no suffix; null, empty or non-matching input gives null.
 */
package app.encoding;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import text.StringUtils;
import versions.SemanticVersion;

public abstract class VersionParser {
    public static SemanticVersion parseVersion(String version) {
        if(version != null && !StringUtils.isEmpty(version)) {
            // All three numeric parts are required and the whole string must match, so "1.2" and
            // "v1.2.3" give null; the pattern is compiled on every call.
            Matcher m = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(version);
            if(m.matches()) {
                String semVer = m.group(1);
                if(semVer != null) {
                    // A numeric part beyond int range, such as "3000000000.0.0", makes parseInt
                    // throw NumberFormatException rather than return null.
                    int ver = Integer.parseInt(semVer);
                    semVer = m.group(2);
                    if(semVer != null) {
                        int major = Integer.parseInt(semVer);
                        semVer = m.group(3);
                        if(semVer != null) {
                            int minor = Integer.parseInt(semVer);
                            if(m.group(4) != null) {
                                version = m.group(4);
                            }
                            else {
                                version = "";
                            }

                            return new SemanticVersion(ver, major, minor, version);
                        }
                    }
                }
            }
        }

        return null;
    }
}
