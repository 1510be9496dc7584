/*
 * Runs the kingbase mappers that the MapperManager finds for each config table against a live
 * database over one shared connection. Each test builds SQL with a mapper, runs it through the
 * insert and query helpers, and compares the ids or columns that come back, so the checks cover
 * both the mapper's SQL and the driver's generated keys. Every row a test writes carries the value
 * T in tenant_id, or in group_id for group capacity. clean deletes those rows from all nine tables
 * before each test, which keeps the tests independent of their order and of earlier runs.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.impl;

import com.alibaba.nacos.plugin.datasource.MapperManager;
import com.alibaba.nacos.plugin.datasource.constants.FieldConstant;
import com.alibaba.nacos.plugin.datasource.constants.TableConstant;
import com.alibaba.nacos.plugin.datasource.mapper.ConfigInfoAggrMapper;
import com.alibaba.nacos.plugin.datasource.mapper.ConfigInfoBetaMapper;
import com.alibaba.nacos.plugin.datasource.mapper.ConfigInfoMapper;
import com.alibaba.nacos.plugin.datasource.mapper.ConfigInfoTagMapper;
import com.alibaba.nacos.plugin.datasource.mapper.ConfigTagsRelationMapper;
import com.alibaba.nacos.plugin.datasource.mapper.GroupCapacityMapper;
import com.alibaba.nacos.plugin.datasource.mapper.Mapper;
import com.alibaba.nacos.plugin.datasource.mapper.TenantCapacityMapper;
import com.alibaba.nacos.plugin.datasource.model.MapperContext;
import com.alibaba.nacos.plugin.datasource.model.MapperResult;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The KingBase mappers as Nacos finds them, run on the KingBase stand-in.
 */
class KingBaseMappersTest {

    static final String URL = "jdbc:kingbase8://127.0.0.1:54321/nacos";

    /**
     * The marker that clean matches; T is spliced into clean's SQL text, so it must not contain a
     * single quote.
     */
    private static final String T = "plugin-test";

    /**
     * The tables that clean empties and that nacosFindsAKingBaseMapperForEachConfigTable checks; a
     * table added here is covered by both.
     */
    private static final String[] TABLES = {TableConstant.CONFIG_INFO, TableConstant.CONFIG_INFO_AGGR,
        TableConstant.CONFIG_INFO_BETA, TableConstant.CONFIG_INFO_TAG, TableConstant.CONFIG_TAGS_RELATION,
        TableConstant.GROUP_CAPACITY, TableConstant.HIS_CONFIG_INFO, TableConstant.TENANT_CAPACITY,
        TableConstant.TENANT_INFO};

    private static Connection conn;

    @BeforeAll
    static void connect() throws SQLException {
        conn = DriverManager.getConnection(URL, "nacos", "nacos");
    }

    @AfterAll
    static void close() throws SQLException {
        conn.close();
    }

    @BeforeEach
    void clean() throws SQLException {
        for (String table : TABLES) {
            // group_capacity has no tenant column, so its rows are matched by group_id.
            String column = table.equals(TableConstant.GROUP_CAPACITY) ? "group_id" : "tenant_id";
            // RETURNING 1 makes the DELETE return a result set, so it can go through query, which
            // calls executeQuery.
            query("DELETE FROM " + table + " WHERE " + column + " = '" + T + "' RETURNING 1");
        }
    }

    /**
     * The type parameter is inferred from the assignment, so callers get ConfigInfoMapper and the
     * like without a cast; a mismatched mapper fails with ClassCastException at that point.
     */
    private static <M extends Mapper> M mapper(String table) {
        return MapperManager.instance(false).findMapper("kingbase", table);
    }

    /**
     * Wraps hand-written SQL and its parameters in a MapperResult, so these checks and mapper
     * output run through the same code.
     */
    private static List<List<Object>> query(String sql, Object... params) throws SQLException {
        return query(new MapperResult(sql, Arrays.asList(params)));
    }

    /**
     * Returns every row as a list of getObject values in column order; the statement and the
     * result set are closed even when an exception is thrown.
     */
    private static List<List<Object>> query(MapperResult result) throws SQLException {
        List<List<Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement(result.getSql())) {
            for (int i = 0; i < result.getParamList().size(); i++) {
                ps.setObject(i + 1, result.getParamList().get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    List<Object> row = new ArrayList<>();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                        row.add(rs.getObject(c));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Inserts as Nacos does: the mapper's INSERT, its generated keys; gives the generated id. */
    private static long insert(Mapper mapper, String columns, Object... values) throws SQLException {
        // columns is split on commas without trimming, so it must contain no spaces; each @NOW()
        // entry takes no value, so values holds one item fewer for each such column.
        String sql = mapper.insert(Arrays.asList(columns.split(",")));
        try (PreparedStatement ps = conn.prepareStatement(sql, mapper.getPrimaryKeyGeneratedKeys())) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            // Exactly one row must be inserted before the key is read.
            assertEquals(1, ps.executeUpdate());
            try (ResultSet keys = ps.getGeneratedKeys()) {
                assertTrue(keys.next());
                // Only the first generated key column is read, as a long.
                return keys.getLong(1);
            }
        }
    }

    /**
     * Inserts count rows with data ids d0, d1..., contents c0..., group g, tenant T and md5 m, and
     * fills extraColumn (given with its leading comma) with x0, x1...; the ids come back in insert
     * order. For example, configs(table, ",app_name", 2) binds d0,g,T,c0,m,x0 and then
     * d1,g,T,c1,m,x1.
     */
    private static long[] configs(String table, String extraColumn, int count) throws SQLException {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = insert(mapper(table), "data_id,group_id,tenant_id,content,md5,gmt_create@NOW(),gmt_modified@NOW()"
                    + extraColumn, "d" + i, "g", T, "c" + i, "m", "x" + i);
        }
        return ids;
    }

    /**
     * Turns the first column of each row into a long, whatever Number type the driver returned, so
     * the list compares equal to long ids boxed as Long.
     */
    private static List<Object> ids(List<List<Object>> rows) {
        List<Object> ids = new ArrayList<>();
        rows.forEach(row -> ids.add(((Number) row.get(0)).longValue()));
        return ids;
    }

    @Test
    void nacosFindsAKingBaseMapperForEachConfigTable() {
        for (String table : TABLES) {
            Mapper mapper = mapper(table);
            // Besides the table name, the mapper class must sit in this test's package, so the
            // mapper found is one from this plugin's impl package.
            assertEquals(table, mapper.getTableName());
            assertEquals(getClass().getPackage(), mapper.getClass().getPackage());
        }
    }

    @Test
    void configInfoInsertWithNowGivesItsIdAndPagesComeFromTheRightOffset() throws SQLException {
        ConfigInfoMapper mapper = mapper(TableConstant.CONFIG_INFO);
        long[] ids = configs(TableConstant.CONFIG_INFO, ",app_name", 5);
        // gmt_create got no bound value, so a non-null value means the database filled the @NOW()
        // column.
        assertEquals(1, query("SELECT 1 FROM config_info WHERE id = ? AND gmt_create IS NOT NULL", ids[0]).size());
        // Start row 2 and page size 2 over the five rows ids[0..4] pick the third and fourth,
        // ids[2] and ids[3]; this holds only if rows come back in insert order and no other rows
        // for T exist.
        MapperContext context = new MapperContext(2, 2);
        context.putWhereParameter(FieldConstant.TENANT_ID, T);
        assertEquals(Arrays.asList(ids[2], ids[3]), ids(query(mapper.findAllConfigInfoFetchRows(context))));
        assertEquals(Arrays.asList(ids[2], ids[3]), ids(query(mapper.findConfigInfo4PageFetchRows(context))));
        // Start row 4 leaves one of the five rows; group g narrows nothing, because every row was
        // inserted with group g.
        context.setStartRow(4);
        context.putWhereParameter(FieldConstant.GROUP_ID, "g");
        assertEquals(Arrays.asList(ids[4]), ids(query(mapper.findConfigInfoBaseByGroupFetchRows(context))));
    }

    @Test
    void configInfoAggrPage() throws SQLException {
        // The three rows share data id, group and tenant and differ only in datum_id.
        for (int i = 0; i < 3; i++) {
            insert(mapper(TableConstant.CONFIG_INFO_AGGR), "data_id,group_id,tenant_id,datum_id,content,gmt_modified@NOW()",
                    "d", "g", T, "datum" + i, "c" + i);
        }
        // Start row 1 skips one row, and page size 5 takes the two that are left, datum1 and
        // datum2.
        MapperContext context = new MapperContext(1, 5);
        context.putWhereParameter(FieldConstant.DATA_ID, "d");
        context.putWhereParameter(FieldConstant.GROUP_ID, "g");
        context.putWhereParameter(FieldConstant.TENANT_ID, T);
        List<List<Object>> rows = query(((ConfigInfoAggrMapper) mapper(TableConstant.CONFIG_INFO_AGGR))
                .findConfigInfoAggrByPageFetchRows(context));
        // The fourth column of each returned row is compared with the datum ids.
        assertEquals(Arrays.asList("datum1", "datum2"), Arrays.asList(rows.get(0).get(3), rows.get(1).get(3)));
    }

    @Test
    void betaAndTagDumpPages() throws SQLException {
        long[] beta = configs(TableConstant.CONFIG_INFO_BETA, ",beta_ips", 3);
        long[] tag = configs(TableConstant.CONFIG_INFO_TAG, ",tag_id", 3);
        // The dump pages cover the whole table, not only T's rows, so the start row is the count
        // of all rows with a smaller id, which makes beta[1] the first row of the page.
        long before = (Long) query("SELECT count(*) FROM config_info_beta WHERE id < ?", beta[1]).get(0).get(0);
        MapperContext context = new MapperContext((int) before, 2);
        assertEquals(Arrays.asList(beta[1], beta[2]), ids(query(((ConfigInfoBetaMapper) mapper(TableConstant.CONFIG_INFO_BETA))
                .findAllConfigInfoBetaForDumpAllFetchRows(context))));
        // The same offset method on the tag table: counting the rows below tag[2] starts the page
        // at tag[2], the last row inserted, so page size 2 finds only it.
        context.setStartRow(((Long) query("SELECT count(*) FROM config_info_tag WHERE id < ?", tag[2]).get(0).get(0)).intValue());
        assertEquals(Arrays.asList(tag[2]), ids(query(((ConfigInfoTagMapper) mapper(TableConstant.CONFIG_INFO_TAG))
                .findAllConfigInfoTagForDumpAllFetchRows(context))));
    }

    @Test
    void groupAndTenantCapacityBySize() throws SQLException {
        // The ID parameter first - 1 puts the query just below the new row, so with page size 1 it
        // returns the new row alone.
        long first = insert(mapper(TableConstant.GROUP_CAPACITY), "group_id,quota", T, 10);
        MapperContext context = new MapperContext(0, 1);
        context.putWhereParameter(FieldConstant.ID, first - 1);
        assertEquals(Arrays.asList(first), ids(query(((GroupCapacityMapper) mapper(TableConstant.GROUP_CAPACITY))
                .selectGroupInfoBySize(context))));
        long tenant = insert(mapper(TableConstant.TENANT_CAPACITY), "tenant_id,quota", T, 10);
        context.putWhereParameter(FieldConstant.ID, tenant - 1);
        // The tenant query takes its row count from LIMIT_SIZE; each row holds the id and the
        // tenant id, compared as [tenant, T].
        context.putWhereParameter(FieldConstant.LIMIT_SIZE, 1);
        List<List<Object>> rows = query(((TenantCapacityMapper) mapper(TableConstant.TENANT_CAPACITY))
                .getCapacityList4CorrectUsage(context));
        assertEquals(Arrays.asList(Arrays.asList(tenant, T)), rows);
    }

    @Test
    void configTagsRelationPage() throws SQLException {
        // Each relation row reuses a config_info id as its own id and links tag blue to that
        // config.
        long[] ids = configs(TableConstant.CONFIG_INFO, ",app_name", 3);
        for (long id : ids) {
            insert(mapper(TableConstant.CONFIG_TAGS_RELATION), "id,tag_name,tag_type,data_id,group_id,tenant_id",
                    id, "blue", "", "d", "g", T);
        }
        // Of the three tagged configs, start row 1 with page size 1 must leave one row for both
        // the exact query and the like query.
        MapperContext context = new MapperContext(1, 1);
        context.putWhereParameter(FieldConstant.TENANT_ID, T);
        context.putWhereParameter(FieldConstant.TAG_ARR, new String[] {"blue"});
        ConfigTagsRelationMapper mapper = mapper(TableConstant.CONFIG_TAGS_RELATION);
        assertEquals(1, query(mapper.findConfigInfo4PageFetchRows(context)).size());
        assertEquals(1, query(mapper.findConfigInfoLike4PageFetchRows(context)).size());
    }

    @Test
    void tenantInfoAndHistoryInsertAndSelect() throws SQLException {
        Mapper tenantInfo = mapper(TableConstant.TENANT_INFO);
        // tenant_info's gmt_create and gmt_modified take plain longs here, 1 and 2, rather than
        // @NOW().
        long id = insert(tenantInfo, "kp,tenant_id,tenant_name,gmt_create,gmt_modified", "1", T, "name", 1L, 2L);
        assertEquals(Arrays.asList(Arrays.asList(id, "name")), query(tenantInfo.select(Arrays.asList("id", "tenant_name"),
                Arrays.asList("kp", "tenant_id")), "1", T));
        // The key read back equals the bound id 42, so for his_config_info the key column is id,
        // not nid, which the database fills and which is checked below.
        long history = insert(mapper(TableConstant.HIS_CONFIG_INFO), "id,data_id,group_id,tenant_id,content,op_type,"
                + "gmt_modified@NOW()", 42L, "d", "g", T, "c", "I");
        assertEquals(42L, history);
        assertNotNull(query("SELECT nid FROM his_config_info WHERE id = 42 AND tenant_id = ?", T).get(0).get(0));
    }
}
