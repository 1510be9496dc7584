/*
 * Checks the kingbase dialect's paging SQL and the function name check, taking the dialect by name
 * from DatabaseDialectManager. Paging puts OFFSET before LIMIT, and page numbers start at 1.
 */
package com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.dialect;

import com.garnedor.hussar.support.nacos.datasource.plugin.common.dialect.DatabaseDialect;
import com.garnedor.hussar.support.nacos.datasource.plugin.common.manager.DatabaseDialectManager;
import com.garnedor.hussar.support.nacos.datasource.plugin.kingbase.impl.TrustedKingBaseFunctionEnum;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class KingBaseDatabaseDialectTest {

    private final DatabaseDialect dialect = DatabaseDialectManager.getInstance().getDialect("kingbase");

    @Test
    void pagingArithmeticMatchesTheMarks() {
        // Page 3 with size 10 skips (3 - 1) * 10 = 20 rows, the same number getPagePrevNum gives
        // below, while getPageLastNum gives the page size 10.
        assertEquals("S OFFSET 20 LIMIT 10", dialect.getLimitPageSql("S", 3, 10));
        assertEquals("S OFFSET 0 LIMIT 10", dialect.getLimitPageSql("S", 1, 10));
        assertEquals("S OFFSET 7 LIMIT 3", dialect.getLimitPageSqlWithOffset("S", 7, 3));
        assertEquals("S OFFSET ? LIMIT ?", dialect.getLimitPageSqlWithMark("S"));
        assertEquals("S LIMIT ?", dialect.getLimitTopSqlWithMark("S"));
        assertEquals(20, dialect.getPagePrevNum(3, 10));
        assertEquals(10, dialect.getPageLastNum(3, 10));
    }

    @Test
    void unknownFunctionNameAndDialectTypeAreRefused() {
        assertEquals("NOW()", TrustedKingBaseFunctionEnum.getFunctionByName("NOW()"));
        // Function text that is not in the enum is refused with IllegalArgumentException, and so
        // is a dialect name the manager does not hold.
        assertThrows(IllegalArgumentException.class, () -> TrustedKingBaseFunctionEnum.getFunctionByName("SLEEP(5)"));
        assertThrows(IllegalArgumentException.class, () -> DatabaseDialectManager.getInstance().getDialect("oracle"));
    }
}
