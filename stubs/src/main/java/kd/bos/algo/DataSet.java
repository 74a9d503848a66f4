// Stand-in for Kingdee Cosmic kd.bos.algo.DataSet, written from the project's callers.
package kd.bos.algo;

import java.util.Iterator;

/** A forward-only row set; iterating it (for-each or hasNext/next) consumes it. */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    @Override
    boolean hasNext();

    @Override
    Row next();

    @Override
    default Iterator<Row> iterator() {
        return this;
    }

    @Override
    void close();
}
