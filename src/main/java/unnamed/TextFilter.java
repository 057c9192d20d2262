/*
 * Declares a match handler over text and a span, plus a result getter.
 */
package unnamed;

public interface TextFilter {

	Object getResult();

	boolean handleMatch(CharSequence text, int start, int end, MatchInfo match);
}
