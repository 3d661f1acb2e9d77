package oracle.CDC;

import java.sql.SQLException;

/**
 * An error of change data capture: an SQLException whose error code is the
 * number it was built with, so callers tell errors apart by getErrorCode().
 */
public class CDCException extends SQLException
{
    /**
     * Build the error with the given number as its error code.
     */
    public CDCException(int errorCode)
    {
        super("CDC error " + errorCode, null, errorCode);
    }
}
