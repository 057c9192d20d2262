// Stand-in for androidx.emoji2's EmojiCompat.InitCallback: told when initialisation is done.
package unnamed;

public interface InitCallback {
    void onInitialized();
}
