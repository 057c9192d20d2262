// Stand-in for Media3's release fence wrapper (SyncFence): what a frame's user hands back on release.
package unnamed;

public final class ReleaseToken {
}
