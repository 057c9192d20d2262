/*
 * One regex match (kotlin's MatcherMatchResult): the java.util.regex result and, made on first
 * use, its groups as a list.
 */
package unnamed;

import java.util.regex.MatchResult;

public final class RegexMatch {
    public final MatchResult result;
    public GroupValueList groups;

    public RegexMatch(MatchResult result) {
        this.result = result;
    }
}
