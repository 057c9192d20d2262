// Stand-in for androidx.activity's ActivityResultContract as the type StudioUtil's contract shape implements.
package unnamed;

public interface ResultContract {
}
