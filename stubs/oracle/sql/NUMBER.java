/*
 * Stand-in for the driver's exact number type of the database that hosts this code.
 */
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER
{
    private final BigDecimal value;

    /** Build the number that value holds. */
    public NUMBER(BigDecimal value)
    {
        this.value = value;
    }

    /** Return the number zero. */
    public static NUMBER zero()
    {
        return new NUMBER(BigDecimal.ZERO);
    }

    /** Return the number narrowed to an int. */
    public int intValue()
    {
        return value.intValue();
    }

    public String toString()
    {
        return value.toPlainString();
    }
}
