/*
 * Publishes config entries given on the command line into the config_info table through the
 * kingbase ConfigInfoMapper, then reads them back by page and by key. main asks the mapper for SQL
 * text (delete, insert, count, select and page query) and runs each statement on one JDBC
 * connection, binding values in the mapper's column order. run executes updates. query turns each
 * row into its column values joined by "|". Each entry is deleted by data id, group and tenant
 * before it is inserted, and the generated id is printed. Page 0 is requested last, and either its
 * rows or its SQLException message is printed.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.example;

import com.alibaba.nacos.plugin.datasource.MapperManager;
import com.alibaba.nacos.plugin.datasource.constants.FieldConstant;
import com.alibaba.nacos.plugin.datasource.constants.TableConstant;
import com.alibaba.nacos.plugin.datasource.mapper.ConfigInfoMapper;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Nacos's part, and no more: finds the kingbase mapper of config_info, builds its SQL from a MapperContext
 * and runs it over JDBC. Arguments: url user password dataId=content...
 */
public class NacosConfigExample {

    private static final String GROUP = "DEFAULT_GROUP";

    private static final String TENANT = "example";

    /**
     * Rows per page, used both by the page count in main and by the start row in page, so the two
     * stay in step.
     */
    private static final int PAGE_SIZE = 2;

    public static void main(String[] args) throws SQLException {
        ConfigInfoMapper mapper = MapperManager.instance(false).findMapper("kingbase", TableConstant.CONFIG_INFO);
        // The first three arguments are URL, user and password; with fewer, args throws
        // ArrayIndexOutOfBoundsException before any connection is made.
        try (Connection conn = DriverManager.getConnection(args[0], args[1], args[2])) {
            String delete = mapper.delete(Arrays.asList("data_id", "group_id", "tenant_id"));
            // A column written as name@NOW() puts the function into the SQL in place of a
            // placeholder, so these 16 columns take 14 bound values.
            String insert = mapper.insert(Arrays.asList("data_id", "group_id", "tenant_id", "app_name", "content", "md5",
                    "src_ip", "src_user", "gmt_create@NOW()", "gmt_modified@NOW()", "c_desc", "c_use", "effect", "type",
                    "c_schema", "encrypted_data_key"));
            for (int i = 3; i < args.length; i++) {
                // Splits at the first '=' only, so "a=b=c" gives data id a and content b=c; an
                // argument without '=' leaves config[1] out of range.
                String[] config = args[i].split("=", 2);
                // The earlier entry with the same data id, group and tenant is removed first, so
                // running again with the same arguments does not add a second row.
                run(conn, delete, config[0], GROUP, TENANT);
                // getPrimaryKeyGeneratedKeys names the key columns to return, which lets
                // getGeneratedKeys below read the new id.
                try (PreparedStatement ps = conn.prepareStatement(insert, mapper.getPrimaryKeyGeneratedKeys())) {
                    // Fourteen values in column order with the @NOW() columns left out: data_id,
                    // group_id, tenant_id, app_name, content, md5, src_ip, src_user, then null
                    // c_desc, c_use and effect, type "text", null c_schema and an empty
                    // encrypted_data_key.
                    Object[] values = {config[0], GROUP, TENANT, "", config[1], "", "127.0.0.1", "example", null, null,
                        null, "text", null, ""};
                    for (int k = 0; k < values.length; k++) {
                        ps.setObject(k + 1, values[k]);
                    }
                    ps.executeUpdate();
                    try (ResultSet keys = ps.getGeneratedKeys()) {
                        keys.next();
                        System.out.println("published " + config[0] + " as id " + keys.getLong(1));
                    }
                }
            }
            String count = mapper.count(Arrays.asList("tenant_id"));
            // The count comes back as one row and one column, read as text and parsed; it counts
            // every row of the tenant, including rows from earlier runs.
            int total = Integer.parseInt(query(conn, new MapperResult(count, Arrays.asList(TENANT))).get(0));
            // Ceiling division: 5 rows give (5 + 1) / 2 = 3 pages, and 0 rows give 0 pages, so the
            // loop is skipped.
            int pages = (total + PAGE_SIZE - 1) / PAGE_SIZE;
            for (int page = 1; page <= pages; page++) {
                System.out.println("page " + page + "/" + pages + ": " + query(conn, page(mapper, page)));
            }
            // Reads back the first published entry; with no entry arguments the lookup uses an
            // empty data id.
            MapperResult one = new MapperResult(mapper.select(Arrays.asList("data_id", "content"),
                    Arrays.asList("data_id", "group_id", "tenant_id")),
                    Arrays.asList(args.length > 3 ? args[3].split("=", 2)[0] : "", GROUP, TENANT));
            System.out.println("read back: " + query(conn, one));
            try {
                // Page 0 yields a start row of (0 - 1) * 2 = -2; any SQLException it causes is
                // printed instead of ending main.
                System.out.println("page 0: " + query(conn, page(mapper, 0)));
            } catch (SQLException e) {
                System.out.println("page 0: " + e.getMessage());
            }
        }
    }

    private static MapperResult page(ConfigInfoMapper mapper, int page) {
        // The start row is zero-based: page 1 starts at 0 and page 3 at (3 - 1) * 2 = 4.
        MapperContext context = new MapperContext((page - 1) * PAGE_SIZE, PAGE_SIZE);
        // The tenant is given as a where parameter, so the mapper builds the condition and returns
        // it with its own parameter list.
        context.putWhereParameter(FieldConstant.TENANT_ID, TENANT);
        return mapper.findConfigInfo4PageFetchRows(context);
    }

    private static void run(Connection conn, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int k = 0; k < params.length; k++) {
                ps.setObject(k + 1, params[k]);
            }
            ps.executeUpdate();
        }
    }

    private static List<String> query(Connection conn, MapperResult result) throws SQLException {
        List<String> rows = new ArrayList<>();
        // Parameters are bound by position, so the mapper's param list must be in the same order
        // as the placeholders in getSql().
        try (PreparedStatement ps = conn.prepareStatement(result.getSql())) {
            for (int k = 0; k < result.getParamList().size(); k++) {
                ps.setObject(k + 1, result.getParamList().get(k));
            }
            try (ResultSet rs = ps.executeQuery()) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    StringBuilder row = new StringBuilder();
                    for (int c = 1; c <= columns; c++) {
                        // A SQL NULL shows as the text null, since StringBuilder.append writes a
                        // null String that way.
                        row.append(c > 1 ? "|" : "").append(rs.getString(c));
                    }
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }
}
