package unnamed;

import java.util.regex.Matcher;

/** One match of a pattern in a text. */
public final class RegexMatch {
    public final Matcher matcher;
    public final CharSequence text;

    public RegexMatch(Matcher matcher, CharSequence text) {
        this.matcher = matcher;
        this.text = text;
    }

    /** The next match after this one, or null. */
    public final RegexMatch next() {
        Matcher next = matcher.pattern().matcher(text);
        return next.find(matcher.end()) ? new RegexMatch(next, text) : null;
    }
}
