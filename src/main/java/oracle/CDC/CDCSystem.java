/*
 * Answers questions about the database session that Change Data Capture code needs: whether the
 * database is Enterprise Edition, the CDC version and database name, the current SCN, the system
 * time, event trace levels, whether partitioning is available, the current user and the
 * subscription owner. A singleton is created lazily and holds the server-side default connection
 * along with the values returned by GET_INSTANCE. Every helper except the edition check reaches
 * the database through getInstance and runs its SQL on that shared connection. Each query closes
 * its result set and statement in a finally block, or closes just the statement when execution
 * itself fails. The subscription owner is static state that is either set explicitly or defaulted
 * to the current user on first read.
 */
package oracle.CDC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleDriver;
import oracle.jdbc.OracleResultSet;
import oracle.sql.DATE;
import oracle.sql.NUMBER;

class CDCSystem
{
    // Private constructor so it isn't instantiated
    private CDCSystem() {}

    /**
     * Stays null until getInstance finishes GET_INSTANCE without an exception, so a failed attempt
     * leaves it null and the next call tries again.
     */
    private static CDCSystem theInstance = null;
    private Connection conn        = null;
    private NUMBER     majorVersion= null;
    private NUMBER     minorVersion= null;
    private String     dbName      = null;

    /**
     * Zero means the edition has not been queried yet; otherwise it holds whatever QCCGETEE
     * returned, and the query runs again only while the value stays zero.
     */
    private static int isEnterprise              = 0;

    /**
     * Static and shared by every caller; null until set_subscription_owner runs, either directly
     * or through get_subscription_owner.
     */
    private static String subscription_owner = null;
    private final static String DQUOTE = "\"";

    /**
     * Ensure we are running in Oracle Enterprise Edition.
     * Throws CDCException 30475 if it is not.
     */
    protected static void assertEnterpriseEdition() throws SQLException
    {
        if (isEnterprise == 0) {
            // This connection is separate from the singleton's, so the edition check does not
            // create or depend on the cached instance.
            Connection conn = (new OracleDriver()).defaultConnection();
            OracleCallableStatement ocstmt = (OracleCallableStatement)conn.prepareCall(
            "BEGIN "+
            "  SYS.DBMS_CDC_UTILITY.QCCGETEE(:isEnterprise); "+
            "END;");
            try {
                ocstmt.registerOutParameter(1, Types.INTEGER);
                ocstmt.execute();
                // The result is stored before it is tested, so a value of 1 is cached and later
                // calls skip the database round trip.
                isEnterprise = ocstmt.getInt(1);
                if (isEnterprise != 1) {
                    throw new CDCException(30475);
                }
            } finally {
                // Runs whether execute succeeds, throws, or the edition test raises 30475, so the
                // callable statement is closed on every path.
                CDCConnection.tryCallablestmtClose(ocstmt);
            }
        }
    }

    /**
     * Fetch the Change Data Capture version.  This method also
     * assures the Change Data Capture package has been installed.
     */
    protected static CDCSystem getInstance() throws SQLException
    {
        OracleCallableStatement ocstmt = null;

        // The singleton is kept only once GET_INSTANCE has succeeded. Later calls reuse its
        // connection and the cached version and name without running GET_INSTANCE again.
        if (theInstance == null) {
            // The instance is filled in through a local variable and published only after all
            // three out parameters are read, so an exception never leaves a half-built singleton
            // behind.
            CDCSystem instance = new CDCSystem();
            instance.conn = (new OracleDriver()).defaultConnection();
            ocstmt = (OracleCallableStatement)instance.conn.prepareCall(
            "BEGIN "+
            "  SYS.DBMS_CDC_UTILITY.GET_INSTANCE "+
            "  (:major, :minor, :db_name); "+
            "END;");
            try {
                // The version out parameters are registered as Oracle NUMBER so that getNUMBER can
                // return them without converting them to a Java numeric type.
                ocstmt.registerOutParameter(1, oracle.jdbc.OracleTypes.NUMBER);
                ocstmt.registerOutParameter(2, oracle.jdbc.OracleTypes.NUMBER);
                ocstmt.registerOutParameter(3, Types.VARCHAR);

                ocstmt.execute();
                instance.majorVersion = ocstmt.getNUMBER(1);
                instance.minorVersion = ocstmt.getNUMBER(2);
                instance.dbName = ocstmt.getString(3);
            } finally {
                CDCConnection.tryCallablestmtClose(ocstmt);
            }
            theInstance = instance;
        }
        return theInstance;
    }

    /**
     * Return the version of the change data capture subsystem.
     */
    protected static NUMBER getCDCMajorVersion() throws SQLException
    {
        CDCSystem cdcs = CDCSystem.getInstance();
        return cdcs.majorVersion;
    }

    /**
     * Return the version of the change data capture subsystem.
     */
    protected static NUMBER getCDCMinorVersion() throws SQLException
    {
        CDCSystem cdcs = CDCSystem.getInstance();
         return cdcs.minorVersion;
    }

    /**
     * Return the database name.
     */
    protected static String getDatabaseName() throws SQLException
    {
        CDCSystem cdcs = CDCSystem.getInstance();
        return cdcs.dbName;
    }

    /**
     * Return SYS.DBMS_CDC_UTILITY.GET_CURRENT_SCN.
     */
    protected static NUMBER getSystemSCN() throws SQLException
    {
        CDCSystem cdcs = CDCSystem.getInstance();
        NUMBER    scn     = NUMBER.zero();
        Statement stmt    = cdcs.conn.createStatement();
        OracleResultSet orset = null;
        String    sqltext =
        "SELECT SYS.DBMS_CDC_UTILITY.GET_CURRENT_SCN FROM DUAL";
        try {
            orset = (OracleResultSet)stmt.executeQuery(sqltext);
        }
        catch (SQLException e) {
            // The statement is closed here because a failed executeQuery never reaches the second
            // try, whose finally would otherwise close it.
            CDCConnection.tryStmtClose(stmt);
            if (e.getErrorCode() == 904) {
                /* ORA-00904: the utility function is not available */
                throw new CDCException(31456);
            }
            throw e;
        }
        try {
            /* move to the first row */
            orset.next();
            // The return value of next is ignored, because a select from DUAL produces exactly one
            // row.
            scn = orset.getNUMBER(1);
        } finally {
            CDCConnection.tryOrsetClose(orset);
            CDCConnection.tryStmtClose(stmt);
        }
        return scn;
    }

    /**
     * Returns the database's SYSDATE rather than the JVM clock; one try covers both the query and
     * the read, so the finally also runs when executeQuery throws and orset is still null.
     */
    protected static DATE getSystemTime() throws SQLException
    {
        CDCSystem cdcs = CDCSystem.getInstance();
        Statement stmt    = cdcs.conn.createStatement();
        OracleResultSet orset = null;
        String  sqltext   = "SELECT SYSDATE FROM DUAL";
        try {
            orset = (OracleResultSet)stmt.executeQuery(sqltext);
            /* move to the first row */
            orset.next();
            return orset.getDATE(1);

        } finally {
            CDCConnection.tryOrsetClose(orset);
            CDCConnection.tryStmtClose(stmt);
        }
    }

    /**
     * Fetch the trace level for the specified event.
     */
    protected static int getTraceLevel(int iEvent) throws SQLException
    {
        CDCSystem cdcs = CDCSystem.getInstance();
        NUMBER    level         = NUMBER.zero();
        Statement stmt       = cdcs.conn.createStatement();
        OracleResultSet orset       = null;

        // Because iEvent is an int, only a number is spliced into the SQL; for example, 123 yields
        // SELECT SYS.DBMS_CDC_UTILITY.GET_EVENT_LEVEL(123) FROM DUAL.
        String sqltext = new StringBuffer().
        append("SELECT SYS.DBMS_CDC_UTILITY.GET_EVENT_LEVEL(").
        append(iEvent).append(") ").
        append("FROM DUAL").toString();
        try {
            orset = (OracleResultSet)stmt.executeQuery(sqltext);
         }
        catch (SQLException e) {
            CDCConnection.tryStmtClose(stmt);
            if (e.getErrorCode() == 904) {
                /* ORA-00904: the utility function is not available */
                throw new CDCException(31456);
            }
            throw e;
        }
        try {
            /* move to the first row */
            orset.next();
            level = orset.getNUMBER(1);
        } finally {
            CDCConnection.tryOrsetClose(orset);
            CDCConnection.tryStmtClose(stmt);
        }
        // The Oracle NUMBER level is narrowed to a Java int for callers.
        return level.intValue();
    }

    /**
     * With checktable false it reports whether the Partitioning option is installed; with
     * checktable true it reports whether the given table is partitioned, and the schema and table
     * names are used exactly as passed.
     */
    protected static boolean checkPartitioning
    (boolean checktable, String schema_name, String table_name )
    throws SQLException
    {
         CDCSystem cdcs = CDCSystem.getInstance();

        String sqltext =
        "SELECT value FROM v$option WHERE parameter = 'Partitioning'";

        // owner and table name are bound as parameters
        String sqltext2 =
        "SELECT partitioned FROM sys.dba_tables WHERE  owner = ? AND table_name = ?";

        // A PreparedStatement is also a Statement, so a single variable can hold either kind and
        // the cleanup code is shared; the cast further down is valid only on the checktable
        // branch.
        Statement stmt      = checktable ? cdcs.conn.prepareStatement(sqltext2)
                                         : cdcs.conn.createStatement();
        OracleResultSet orset      = null;

        String            enabled = null;
        try {
            if (checktable == false) {
                orset = (OracleResultSet)stmt.executeQuery(sqltext);
            } else {
                PreparedStatement pstmt = (PreparedStatement)stmt;
                pstmt.setString(1, schema_name);
                pstmt.setString(2, table_name);
                orset = (OracleResultSet)pstmt.executeQuery();
            }
        } catch (SQLException e) {
            CDCConnection.tryStmtClose(stmt);
            throw e;
        }
        try {
            /* move to the first row */
            orset.next();
            enabled = orset.getString(1);
        } finally {
            CDCConnection.tryOrsetClose(orset);
            CDCConnection.tryStmtClose(stmt);
        }

        // The match is exact and case-sensitive: v$option reports TRUE and dba_tables reports YES,
        // and any other string gives false.
        if (checktable == false) {
            if (enabled.equals("TRUE")) {
                return true;
            } else {
                return false;
            }
        } else {
            if (enabled.equals("YES")) {
                return true;
            } else {
                return false;
            }
        }
    }

    protected static String getUser() throws SQLException
    {
        CDCSystem cdcs = CDCSystem.getInstance();
        Statement stmt = cdcs.conn.createStatement();
        OracleResultSet orset = null;
        String    sqltext = "SELECT USER FROM DUAL";

        try {
            orset = (OracleResultSet)stmt.executeQuery(sqltext);
        } catch (SQLException e) {
            CDCConnection.tryStmtClose(stmt);
            throw e;
        }
        try {
            orset.next();
            // The value is read by its column label USER rather than by position.
            return orset.getString("USER");
        } finally {
            CDCConnection.tryOrsetClose(orset);
            CDCConnection.tryStmtClose(stmt);
        }
    }

    /** Set the subscription owner; defaults to the current user */
    protected static void set_subscription_owner(String SubscriptionOwner) throws SQLException
    {
        // Writes to standard output both before and after the owner is normalized.
        System.out.println( "CDCSystem.set_subscription_owner:1: SO = " + SubscriptionOwner );
        // A null argument falls back to the session user as reported by SELECT USER.
        if (SubscriptionOwner == null) {
            subscription_owner = getUser();
        } else if (SubscriptionOwner.startsWith( DQUOTE )) {
            // A name that starts with a quote is treated as a quoted identifier, so its first and
            // last characters are dropped and its case is kept; for example, "Scott" in quotes
            // becomes Scott.
            subscription_owner = SubscriptionOwner.substring( DQUOTE.length(), SubscriptionOwner.length() - DQUOTE.length());
        } else {
            // An unquoted name is folded to upper case, so scott becomes SCOTT, in the same way
            // Oracle folds unquoted identifiers.
            subscription_owner = SubscriptionOwner.toUpperCase();
        }
        System.out.println( "CDCSystem.set_subscription_owner:2: " + subscription_owner );
    }

    /** Retrieve the subscription owner */
    protected static String get_subscription_owner() throws SQLException
    {
        System.out.println( "CDCSystem.get_subscription_owner:1: " + subscription_owner );
        // The first read with no owner set stores the current user, and later reads return that
        // stored value without running the query again.
        if (subscription_owner == null) {
            set_subscription_owner(null);
        }
        System.out.println( "CDCSystem.get_subscription_owner:2: " + subscription_owner );
        return subscription_owner;
    }


}
