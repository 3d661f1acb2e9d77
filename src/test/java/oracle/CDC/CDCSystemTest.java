/*
 * Tests each job of CDCSystem by setting keys of OracleDriver.DATABASE before the call and
 * checking what comes back. Error cases are checked through the error code of the exception that
 * assertThrows returns. The keys used are enterprise, utility, major, minor, database, scn,
 * event.N, option.NAME, table.OWNER.NAME and user, matching what the stub driver reads.
 */
package oracle.CDC;

import static oracle.jdbc.OracleDriver.DATABASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * Each job of CDCSystem against the stand-in database. CDCSystem keeps its instance, the
 * edition check and the subscription owner for the life of the process, so each of those
 * is exercised, in order, within one test.
 */
public class CDCSystemTest
{
    /**
     * JUnit builds a new test object for each test, so this copy is the state as it stood before
     * the test; its values are strings, so a shallow clone is enough.
     */
    private final Properties saved = (Properties)DATABASE.clone();

    @After
    public void restoreDatabase()
    {
        // Clearing first removes keys that the test added, such as event.10046, rather than only
        // overwriting the saved ones.
        DATABASE.clear();
        DATABASE.putAll(saved);
    }

    @Test
    public void enterpriseEditionIsRequiredUntilFound() throws SQLException
    {
        DATABASE.setProperty("enterprise", "false");
        assertEquals(30475, assertThrows(CDCException.class, CDCSystem::assertEnterpriseEdition).getErrorCode());
        DATABASE.setProperty("enterprise", "true");
        CDCSystem.assertEnterpriseEdition();
    }

    @Test
    public void versionAndDatabaseName() throws Exception
    {
        // Resetting the cached instance makes getInstance run its block again, so the missing
        // utility package is seen; the stub then fails with code 6550.
        Field instance = CDCSystem.class.getDeclaredField("theInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DATABASE.setProperty("utility", "false");
        assertThrows(SQLException.class, CDCSystem::getInstance);
        DATABASE.setProperty("utility", "true");
        // The stub's NUMBER prints with toPlainString, so the property text such as 12 comes back
        // unchanged.
        assertEquals(DATABASE.getProperty("major"), CDCSystem.getCDCMajorVersion().toString());
        assertEquals(DATABASE.getProperty("minor"), CDCSystem.getCDCMinorVersion().toString());
        assertEquals(DATABASE.getProperty("database"), CDCSystem.getDatabaseName());
    }

    @Test
    public void systemSCN() throws SQLException
    {
        // The value is beyond the int range, so matching its text shows that the number is kept
        // exactly.
        DATABASE.setProperty("scn", "987654321012");
        assertEquals("987654321012", CDCSystem.getSystemSCN().toString());
    }

    @Test
    public void systemTime() throws SQLException
    {
        // DATE prints as yyyy-mm-dd hh:mm:ss; putting a T in place of the space makes it ISO text
        // that LocalDateTime parses.
        LocalDateTime time = LocalDateTime.parse(CDCSystem.getSystemTime().toString().replace(' ', 'T'));
        assertTrue(Duration.between(time, LocalDateTime.now()).abs().getSeconds() < 5);
    }

    @Test
    public void traceLevel() throws SQLException
    {
        DATABASE.setProperty("event.10046", "12");
        assertEquals(12, CDCSystem.getTraceLevel(10046));
    }

    @Test
    public void missingUtilityPackageGives31456() throws SQLException
    {
        // The instance is built before the package goes missing, so the failures below come from
        // the queries themselves, where the stub uses code 904.
        CDCSystem.getInstance();
        DATABASE.setProperty("utility", "false");
        assertEquals(31456, assertThrows(CDCException.class, CDCSystem::getSystemSCN).getErrorCode());
        assertEquals(31456, assertThrows(CDCException.class, () -> CDCSystem.getTraceLevel(10)).getErrorCode());
    }

    @Test
    public void partitioningOptionAndTable() throws SQLException
    {
        DATABASE.setProperty("option.Partitioning", "TRUE");
        assertTrue(CDCSystem.checkPartitioning(false, null, null));
        DATABASE.setProperty("option.Partitioning", "FALSE");
        assertFalse(CDCSystem.checkPartitioning(false, null, null));
        DATABASE.setProperty("table.APP.ORDERS", "YES");
        DATABASE.setProperty("table.APP.ITEMS", "NO");
        assertTrue(CDCSystem.checkPartitioning(true, "APP", "ORDERS"));
        assertFalse(CDCSystem.checkPartitioning(true, "APP", "ITEMS"));
    }

    @Test
    public void sessionUser() throws SQLException
    {
        DATABASE.setProperty("user", "APPUSER");
        assertEquals("APPUSER", CDCSystem.getUser());
    }

    @Test
    public void subscriptionOwner() throws SQLException
    {
        DATABASE.setProperty("user", "FIRST");
        // The first call takes the session user, FIRST, and keeps it; the change to SECOND is only
        // seen after the owner is set to null.
        assertEquals("FIRST", CDCSystem.get_subscription_owner());
        DATABASE.setProperty("user", "SECOND");
        assertEquals("FIRST", CDCSystem.get_subscription_owner());
        CDCSystem.set_subscription_owner(null);
        assertEquals("SECOND", CDCSystem.get_subscription_owner());
        // A quoted name keeps its case without the quotes, while appowner below is upper-cased.
        CDCSystem.set_subscription_owner("\"MixedCase\"");
        assertEquals("MixedCase", CDCSystem.get_subscription_owner());
        CDCSystem.set_subscription_owner("appowner");
        assertEquals("APPOWNER", CDCSystem.get_subscription_owner());
    }
}
