package oracle.CDC;

import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;

class CDCConnection
{
    /**
     * Close the callable statement if there is one; never throws.
     */
    protected static void tryCallablestmtClose(OracleCallableStatement ocstmt)
    {
        tryStmtClose(ocstmt);
    }

    /**
     * Close the statement if there is one; never throws, so the caller's
     * own error is the one that reaches its caller.
     */
    protected static void tryStmtClose(Statement stmt)
    {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            /* nothing more can be done with a statement that won't close */
        }
    }

    /**
     * Close the result set if there is one; never throws.
     */
    protected static void tryOrsetClose(OracleResultSet orset)
    {
        try {
            if (orset != null) {
                orset.close();
            }
        } catch (SQLException e) {
            /* nothing more can be done with a result set that won't close */
        }
    }
}
