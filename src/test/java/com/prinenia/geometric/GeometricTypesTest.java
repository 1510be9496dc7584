/*
 * Checks the geometric value classes without a server: parsing their text forms and printing them
 * back, value equality and hash codes, deep clones, the binary form of box and point, and the
 * error raised for malformed text. Each parse goes through a constructor taking the text, and
 * parse maps a type name to that constructor.
 */
package com.prinenia.geometric;

import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import org.junit.jupiter.api.Test;

import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.*;

class GeometricTypesTest {

    @Test
    void textFormsParseAndPrintBack() throws SQLException {
        // Coordinates print as doubles, so -2 comes back as -2.0.
        assertEquals("(1.5,-2.0)", new KBpoint("(1.5,-2)").getValue());
        assertEquals("(3.0,4.0),(1.0,2.0)", new KBbox("(3,4),(1,2)").getValue());
        assertEquals("<(1.0,2.0),3.5>", new KBcircle("<(1,2),3.5>").getValue());
        assertEquals("{1.0,-1.0,0.5}", new KBline("{1,-1,0.5}").getValue());
        // A line through two points becomes Ax + By + C = 0. Through (0,1) and (2,5) the slope is
        // 2, giving A = 2, B = -1 and C = 1; 2*2 - 5 + 1 = 0 confirms the second point.
        assertEquals(new KBline(2, -1, 1), new KBline("[(0,1),(2,5)]"));
        // Two points with the same x give a vertical line, -x + 3 = 0, with B = 0.
        assertEquals("{-1.0,0.0,3.0}", new KBline("[(3,1),(3,7)]").getValue());
        assertEquals("[(1.0,2.0),(3.0,4.0)]", new KBlseg("[(1,2),(3,4)]").getValue());
    }

    @Test
    void equalityHashAndClone() throws Exception {
        KBbox box = new KBbox("(3,4),(1,2)");
        // The same two corners in any order give an equal box with the same hash.
        for (KBbox same : new KBbox[] {new KBbox(1, 2, 3, 4), new KBbox(1, 4, 3, 2), new KBbox(3, 2, 1, 4)}) {
            assertEquals(box, same);
            assertEquals(box.hashCode(), same.hashCode());
        }
        assertNotEquals(box, new KBbox(1, 2, 3, 5));

        // The clone is deep: changing the copy's corner leaves the original's first corner at x =
        // 3.
        KBbox boxCopy = (KBbox) box.clone();
        assertEquals(box, boxCopy);
        boxCopy.point[0].x = 9;
        assertEquals(3.0, box.point[0].x);

        KBcircle circle = new KBcircle("<(1,2),3>");
        KBcircle circleCopy = (KBcircle) circle.clone();
        assertEquals(circle, circleCopy);
        assertEquals(circle.hashCode(), circleCopy.hashCode());
        // The circle copy likewise owns its own center point.
        circleCopy.centerPoint.y = 7;
        assertNotEquals(circle, circleCopy);
        assertNotEquals(circle, new KBcircle(1, 2, 4));

        KBline line = new KBline("{1,2,3}");
        assertEquals(line, line.clone());
        assertEquals(line, new KBline(1, 2, 3));
        assertEquals(line.hashCode(), new KBline(1, 2, 3).hashCode());
        assertNotEquals(line, new KBline(1, 2, 4));

        KBlseg lseg = new KBlseg("[(1,2),(3,4)]");
        KBlseg reversed = new KBlseg(3, 4, 1, 2);
        // Endpoints in either order make equal segments with equal hashes.
        assertEquals(lseg, reversed);
        assertEquals(lseg.hashCode(), reversed.hashCode());
        KBlseg lsegCopy = (KBlseg) lseg.clone();
        assertEquals(lseg, lsegCopy);
        lsegCopy.pointArray[1].x = 0;
        assertNotEquals(lseg, lsegCopy);

        KBpoint point = new KBpoint(1, 2);
        assertEquals(point, point.clone());
        assertEquals(point.hashCode(), new KBpoint("(1,2)").hashCode());
        assertNotEquals(point, new KBpoint(2, 1));
    }

    @Test
    void binaryFormOfBoxAndPoint() {
        KBbox box = new KBbox(1.5, -2, 3, 4);
        // One spare leading byte shows that toBytes and setByteValue honour the offset; the 32
        // bytes are four float8 coordinates.
        byte[] bytes = new byte[box.lengthInBytes() + 1];
        box.toBytes(bytes, 1);
        assertEquals(32, box.lengthInBytes());
        // float8 big-endian: 1.5 = 0x3FF8000000000000
        assertEquals(0x3F, bytes[1]);
        assertEquals((byte) 0xF8, bytes[2]);
        KBbox read = new KBbox();
        read.setByteValue(bytes, 1);
        assertEquals(box, read);
        assertEquals(-2.0, read.point[0].y);

        KBpoint point = new KBpoint(-0.5, 8);
        byte[] pointBytes = new byte[16];
        point.toBytes(pointBytes, 0);
        KBpoint readPoint = new KBpoint();
        readPoint.setByteValue(pointBytes, 0);
        // A point is two float8 values, 16 bytes.
        assertEquals(16, point.lengthInBytes());
        assertEquals(point, readPoint);
    }

    @Test
    void malformedValuesAreDataTypeMismatches() {
        // Each case lacks a part or holds a non-number: a box with one point, a circle without a
        // radius or with a letter, a line with two coefficients, one point or neither, a segment
        // with one point, and a point with three coordinates or a letter.
        String[][] cases = {
            {"box", "(1,2)"}, {"box", "(1,2),(a,4)"}, {"circle", "<(1,2)>"}, {"circle", "<(1,2),r>"},
            {"line", "{1,2}"}, {"line", "[(1,2)]"}, {"line", "garbage"}, {"lseg", "[(1,2)]"}, {"point", "(1,2,3)"}, {"point", "(1,y)"}
        };
        for (String[] c : cases) {
            // Every case must fail with KSQLException carrying the data type mismatch state, with
            // the value as the failure message.
            KSQLException e = assertThrows(KSQLException.class, () -> parse(c[0], c[1]), c[1]);
            assertEquals(KSQLState.DATA_TYPE_MISMATCH.getState(), e.getSQLState());
        }
    }

    /**
     * Any type name other than the four listed builds a point.
     */
    private static void parse(String type, String value) throws SQLException {
        switch (type) {
            case "box": new KBbox(value); break;
            case "circle": new KBcircle(value); break;
            case "line": new KBline(value); break;
            case "lseg": new KBlseg(value); break;
            default: new KBpoint(value);
        }
    }
}
