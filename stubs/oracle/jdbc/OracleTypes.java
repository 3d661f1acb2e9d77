/*
 * Stand-in for the driver's type codes of the database that hosts this code:
 * only the one that oracle.CDC uses.
 */
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes
{
    /** The SQL type code of a number out parameter. */
    public static final int NUMBER = Types.NUMERIC;
}
