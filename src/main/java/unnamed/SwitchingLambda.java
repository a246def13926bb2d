package unnamed;

import java.util.regex.Matcher;

import kotlin.jvm.functions.Function0;

/** Finds the first match of a code in a text, or null. */
public final class SwitchingLambda implements Function0<RegexMatch> {
    public final CodeRegex regex;
    public final CharSequence text;

    public SwitchingLambda(int kind, CodeRegex regex, CharSequence text) {
        this.regex = regex;
        this.text = text;
    }

    @Override
    public final RegexMatch invoke() {
        Matcher matcher = regex.pattern.matcher(text);
        return matcher.find() ? new RegexMatch(matcher, text) : null;
    }
}
