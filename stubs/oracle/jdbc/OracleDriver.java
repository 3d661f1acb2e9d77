/*
 * Stand-in for the driver of the database that hosts this code, and for that database:
 * defaultConnection() reaches one in-memory database whose state is DATABASE, loaded from
 * database.properties beside this class, or from the file that the system property
 * cdc.database names. It answers the statements that oracle.CDC.CDCSystem sends.
 */
package oracle.jdbc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.DATE;
import oracle.sql.NUMBER;

public class OracleDriver
{
    /** The stand-in database's state, shared by every connection; a caller may change it. */
    public static final Properties DATABASE = new Properties();

    /** The name in a call's parentheses or quotes, such as the event of GET_EVENT_LEVEL(10). */
    private static final Pattern ARGUMENT = Pattern.compile("[('](\\w+)[)']");

    static
    {
        String file = System.getProperty("cdc.database");
        try (InputStream in = file != null ? new FileInputStream(file)
                : OracleDriver.class.getResourceAsStream("database.properties")) {
            DATABASE.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Return a connection to the database that hosts this code.
     */
    public Connection defaultConnection()
    {
        return (Connection)proxy(Connection.class, (p, m, a) -> {
            if (!m.getName().matches("createStatement|prepareStatement|prepareCall")) {
                throw unknown(m.getName());
            }
            return proxy(OracleCallableStatement.class, new Call(a == null ? null : (String)a[0]));
        });
    }

    /** Return an object of type whose calls go to handler. */
    private static Object proxy(Class<?> type, InvocationHandler handler)
    {
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** Return the error for what the stand-in database does not hold. */
    private static SQLException unknown(String what)
    {
        return new SQLException("not known to the stand-in database: " + what);
    }

    /** Return the number that the state holds under key, or otherwise. */
    private static NUMBER number(String key, String otherwise)
    {
        return new NUMBER(new BigDecimal(DATABASE.getProperty(key, otherwise)));
    }

    /**
     * One statement: its text, the values bound to it and the values of its out parameters.
     */
    private static class Call implements InvocationHandler
    {
        private final String sql;
        private final Map<Object, Object> values = new HashMap<>();

        Call(String sql)
        {
            this.sql = sql;
        }

        public Object invoke(Object proxy, Method m, Object[] a) throws SQLException
        {
            switch (m.getName()) {
            case "setString":
                values.put(a[0], a[1]);
                return null;
            case "registerOutParameter":
            case "close":
                return null;
            case "execute":
                execute();
                return false;
            case "executeQuery":
                return query(a == null ? sql : (String)a[0]);
            case "getInt":
            case "getNUMBER":
            case "getString":
                return values.get(a[0]);
            default:
                throw unknown(m.getName());
            }
        }

        /** Fail as the database does when text calls the utility package and it is missing. */
        private static void checkUtility(String text, int errorCode) throws SQLException
        {
            if (text.contains("DBMS_CDC_UTILITY") && !"true".equals(DATABASE.getProperty("utility"))) {
                throw new SQLException("SYS.DBMS_CDC_UTILITY is not installed", null, errorCode);
            }
        }

        /** Run the BEGIN ... END; block, setting its out parameters. */
        private void execute() throws SQLException
        {
            checkUtility(sql, 6550);
            if (sql.contains(".QCCGETEE(")) {
                values.put(1, "true".equals(DATABASE.getProperty("enterprise")) ? 1 : 0);
            } else if (sql.contains(".GET_INSTANCE ")) {
                values.put(1, number("major", null));
                values.put(2, number("minor", null));
                values.put(3, DATABASE.getProperty("database"));
            } else {
                throw unknown(sql);
            }
        }

        /** Run the query text, returning its one row, or none when the state holds no value. */
        private Object query(String text) throws SQLException
        {
            checkUtility(text, 904);
            String label = text.substring("SELECT ".length(), text.indexOf(" FROM ")).trim();
            Matcher argument = ARGUMENT.matcher(text);
            String name = argument.find() ? argument.group(1) : null;
            Object value;
            if (label.equals("SYSDATE")) {
                value = new DATE(LocalDateTime.now());
            } else if (label.endsWith(".GET_CURRENT_SCN")) {
                value = number("scn", null);
            } else if (label.contains(".GET_EVENT_LEVEL(")) {
                value = number("event." + name, "0");
            } else if (text.contains(" FROM v$option ")) {
                value = DATABASE.getProperty("option." + name);
            } else if (text.contains(" FROM sys.dba_tables ")) {
                value = DATABASE.getProperty("table." + values.get(1) + "." + values.get(2));
            } else if (label.equals("USER")) {
                value = DATABASE.getProperty("user");
            } else {
                throw unknown(text);
            }
            return rows(label, value);
        }

        /** Return a result set of one column, label, with one row holding value, or none when it is null. */
        private static Object rows(String label, Object value)
        {
            int[] row = {0};
            return proxy(OracleResultSet.class, (p, m, a) -> {
                switch (m.getName()) {
                case "next":
                    return value != null && ++row[0] == 1;
                case "close":
                    return null;
                case "getNUMBER":
                case "getDATE":
                case "getString":
                    if (row[0] != 1) {
                        throw new SQLException("no current row");
                    }
                    if (a[0] instanceof String ? !label.equalsIgnoreCase((String)a[0]) : !a[0].equals(1)) {
                        throw unknown("column " + a[0]);
                    }
                    return m.getName().equals("getString") ? value.toString() : value;
                default:
                    throw unknown(m.getName());
                }
            });
        }
    }
}
