/*
 * Thin query helper that passes the SQL, route and positional parameters straight to
 * DB.queryDataSet and returns its DataSet unchanged.
 */
package kd.scmc.pm.utils;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 数据库查询工具
 */
public class DbUtil {

    /**
     * Runs the SQL on the route with the params bound in order; the caller closes the DataSet.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return DB.queryDataSet(algoKey, route, sql, params);
    }
}
