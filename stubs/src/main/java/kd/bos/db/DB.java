// Stands in for the host platform's database access so the module runs here.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.exception.KDException;

/**
 * Runs SQL on an embedded H2 database per route, created from classpath db/&lt;route&gt;.sql on first
 * use. The host's dialect is translated in one place, {@link #translate}.
 */
public class DB {

    private static final Set<String> CREATED = ConcurrentHashMap.newKeySet();

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (Connection con = connect(route); PreparedStatement ps = prepare(con, sql, params);
                ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return DataSet.of(rows);
        } catch (SQLException e) {
            throw new KDException(algoKey + ": " + e.getMessage());
        }
    }

    /**
     * Runs an insert, update or delete; returns the rows changed.
     */
    public static int execute(DBRoute route, String sql, Object... params) {
        try (Connection con = connect(route); PreparedStatement ps = prepare(con, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    /**
     * Two-argument DATEDIFF(a, b), seconds from a to b, becomes H2's DATEDIFF(SECOND, a, b).
     */
    static String translate(String sql) {
        // Only DATEDIFF calls whose two arguments are bare or dotted names are rewritten. Any
        // other host-dialect SQL reaches H2 as written, while the platform adapts its SQL to the
        // database behind the route.
        return sql.replaceAll("(?i)DATEDIFF\\(\\s*([A-Za-z_][\\w.]*)\\s*,\\s*([A-Za-z_][\\w.]*)\\s*\\)",
                "DATEDIFF(SECOND, $1, $2)");
    }

    private static Connection connect(DBRoute route) throws SQLException {
        String key = route.getRouteKey();
        Connection con = DriverManager.getConnection("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
        if (CREATED.add(key)) {
            try (Statement st = con.createStatement()) {
                st.execute("RUNSCRIPT FROM 'classpath:/db/" + key + ".sql'");
            }
        }
        return con;
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(translate(sql));
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
