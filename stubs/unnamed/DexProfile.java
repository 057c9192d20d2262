// Stand-in for androidx.profileinstaller's DexProfileData: the profile of one dex file.
package unnamed;

public final class DexProfile {
}
