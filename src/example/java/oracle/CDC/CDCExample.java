/*
 * Example: plays the host's part for CDCSystem and calls each of its jobs once, against the
 * stand-in database of stubs/ (its shipped data file, or the file that the system property
 * cdc.database names). The first argument, when given, is the subscription owner to set.
 */
package oracle.CDC;

class CDCExample
{
    /**
     * Call each job once and print its result on its own line.
     */
    public static void main(String[] args) throws Exception
    {
        CDCSystem.assertEnterpriseEdition();
        System.out.println("Enterprise Edition: yes");
        System.out.println("Capture version: " + CDCSystem.getCDCMajorVersion() + "." + CDCSystem.getCDCMinorVersion());
        System.out.println("Database name: " + CDCSystem.getDatabaseName());
        System.out.println("Current SCN: " + CDCSystem.getSystemSCN());
        System.out.println("System time: " + CDCSystem.getSystemTime());
        System.out.println("Trace level of event 10: " + CDCSystem.getTraceLevel(10));
        System.out.println("Partitioning option on: " + CDCSystem.checkPartitioning(false, null, null));
        System.out.println("Table CDCPUB.SALES partitioned: " + CDCSystem.checkPartitioning(true, "CDCPUB", "SALES"));
        System.out.println("Session user: " + CDCSystem.getUser());
        if (args.length > 0) {
            CDCSystem.set_subscription_owner(args[0]);
        }
        System.out.println("Subscription owner: " + CDCSystem.get_subscription_owner());
    }
}
