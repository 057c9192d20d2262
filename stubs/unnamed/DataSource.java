// Stands in for Media3's DataSource, as far as BaseDataSource implements it.
package unnamed;

public interface DataSource {
    void addTransferListener(TransferListener listener);
}
