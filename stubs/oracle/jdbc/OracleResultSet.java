/*
 * Stand-in for the driver's result set of the database that hosts this code:
 * only the members that oracle.CDC calls beyond java.sql.ResultSet.
 */
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.DATE;
import oracle.sql.NUMBER;

public interface OracleResultSet extends ResultSet
{
    /** Return column i of the current row as a NUMBER. */
    NUMBER getNUMBER(int i) throws SQLException;

    /** Return column i of the current row as a DATE. */
    DATE getDATE(int i) throws SQLException;
}
