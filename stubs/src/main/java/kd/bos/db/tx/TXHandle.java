// Stand-in for Kingdee Cosmic kd.bos.db.tx.TXHandle, written from the project's callers.
package kd.bos.db.tx;

import kd.bos.stub.data.Store;

public class TXHandle implements AutoCloseable {
    private boolean closed;

    TXHandle(boolean requiresNew) {
        Store.begin(requiresNew);
    }

    public void markRollback() {
        if (!closed) {
            Store.markRollback();
        }
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            Store.end();
        }
    }
}
