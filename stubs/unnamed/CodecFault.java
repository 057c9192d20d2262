// Stand-in for Media3's ExportException: a codec that could not be made or driven.
package unnamed;

public class CodecFault extends Exception {
}
