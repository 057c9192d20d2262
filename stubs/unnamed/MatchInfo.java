// Stand-in for androidx.emoji2's TypefaceEmojiRasterizer: what a TextFilter is told about the span it matched.
package unnamed;

public final class MatchInfo {
}
