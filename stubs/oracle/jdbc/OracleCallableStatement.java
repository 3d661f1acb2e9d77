/*
 * Stand-in for the driver's callable statement of the database that hosts this code:
 * only the member that oracle.CDC calls beyond java.sql.CallableStatement.
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.NUMBER;

public interface OracleCallableStatement extends CallableStatement
{
    /** Return out parameter i as a NUMBER. */
    NUMBER getNUMBER(int i) throws SQLException;
}
