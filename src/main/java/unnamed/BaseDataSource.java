/*
 * Base for data sources that keeps a set of TransferListener objects and forwards transfer events
 * to each of them. Every event carries this source, a DataSpec and whether the source is a network
 * one. Subclasses call the four transfer methods as a read proceeds. The spec given to
 * transferStarted is stored until transferEnded clears it, and bytesTransferred reads it.
 */
package unnamed;

import java.util.ArrayList;

public abstract class BaseDataSource implements DataSource {

    private final ArrayList<TransferListener> listeners;
    private final boolean isNetwork;
    private int listenerCount;
    private DataSpec dataSpec;

    public BaseDataSource(boolean isNetwork) {
        this.isNetwork = isNetwork;
        this.listeners = new ArrayList<>(1);
    }

    @Override
    public final void addTransferListener(TransferListener listener) {
        // Dereferencing listener makes a null argument throw NullPointerException before anything
        // is stored.
        listener.getClass();
        // Duplicates are ignored, so a listener receives each event only once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            this.listenerCount++;
        }
    }

    public final void bytesTransferred(int bytesTransferred) {
        // Reads the spec stored by transferStarted. This call only has a spec to report between
        // transferStarted and transferEnded.
        DataSpec spec = DataSpecUtil.castNonNull(this.dataSpec);
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners.get(i).onBytesTransferred(this, spec, this.isNetwork, bytesTransferred);
        }
    }

    public final void transferEnded() {
        DataSpec spec = DataSpecUtil.castNonNull(this.dataSpec);
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners.get(i).onTransferEnd(this, spec, this.isNetwork);
        }
        this.dataSpec = null;
    }

    public final void transferInitializing(DataSpec dataSpec) {
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners.get(i).onTransferInitializing(this, dataSpec, this.isNetwork);
        }
    }

    public final void transferStarted(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners.get(i).onTransferStart(this, dataSpec, this.isNetwork);
        }
    }
}
