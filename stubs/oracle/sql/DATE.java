/*
 * Stand-in for the driver's date type of the database that hosts this code:
 * a date and time to the second.
 */
package oracle.sql;

import java.time.LocalDateTime;

public class DATE
{
    private final LocalDateTime value;

    /** Build the date that value holds, to the second. */
    public DATE(LocalDateTime value)
    {
        this.value = value.withNano(0);
    }

    /** Return the date as yyyy-mm-dd hh:mm:ss. */
    public String toString()
    {
        return String.format("%tF %<tT", value);
    }
}
