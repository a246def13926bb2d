package unnamed;

import java.util.regex.Pattern;

/** The pattern of one code in a message: a run of digits that stands alone. */
public final class CodeRegex {
    public final Pattern pattern = Pattern.compile("\\b\\d+\\b");
}
