// Stand-in for androidx.appcompat's MenuBuilder; only named as a parameter type of bj.
package unnamed;

public class la0 {
}
