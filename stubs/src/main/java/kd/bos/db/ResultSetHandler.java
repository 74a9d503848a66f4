// Stand-in for Kingdee Cosmic kd.bos.db.ResultSetHandler, written from the project's callers.
package kd.bos.db;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet resultSet) throws Exception;
}
