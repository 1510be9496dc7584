/*
 * Checks that KBLOGGER.setDebugStatus turns a level word, in any letter case, into a threshold and
 * sends both KBLOGGER.log and TraceLogger.logLineInfo output to the named file, each in its own
 * line format. The level is static state shared by tests, so each test switches it off afterwards.
 */
package com.prinenia.util;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import static org.junit.jupiter.api.Assertions.*;

class KBLOGGERTest {

    @TempDir
    Path dir;

    @AfterEach
    void off() {
        KBLOGGER.setLevel(Level.OFF);
    }

    @Test
    void debugStatusLogsIntoTheFileInItsFormats() throws Exception {
        File file = dir.resolve("kb.log").toFile();
        assertTrue(KBLOGGER.setDebugStatus("INFO", file.getPath()));
        // The placeholders take the arguments in order, and the null second argument is written as
        // the word null.
        KBLOGGER.log(Level.INFO, "connected to {0} as {1}", "node2", null);
        TraceLogger.logLineInfo(Level.WARNING, "standby lost");
        KBLOGGER.log(Level.FINE, "not written");
        // ALL sits below INFO, so this call, like the FINE one, leaves the file at two lines.
        TraceLogger.logLineInfo(Level.ALL, "not written");

        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size(), lines.toString());
        // KBLOGGER.log lines start with a millisecond timestamp and a bracketed number, then the
        // caller's class and method.
        assertTrue(lines.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}] \\[\\d+] "
                + "com\\.prinenia\\.util\\.KBLOGGERTest\\.debugStatusLogsIntoTheFileInItsFormats: connected to node2 as null"), lines.get(0));
        assertTrue(lines.get(1).matches("\\[com\\.prinenia\\.util\\.KBLOGGERTest]\\[debugStatusLogsIntoTheFileInItsFormats]\\[\\d+] standby lost"),
                lines.get(1));
    }

    @Test
    void levelWords() {
        String file = dir.resolve("levels.log").toString();
        // An unknown word and "off" both return false, leave even SEVERE disabled, and create no
        // file.
        assertFalse(KBLOGGER.setDebugStatus("verbose", file));
        assertFalse(KBLOGGER.isLoggable(Level.SEVERE));
        assertFalse(KBLOGGER.setDebugStatus("off", file));
        assertFalse(KBLOGGER.isLoggable(Level.SEVERE));
        assertFalse(new File(file).exists());

        assertTrue(KBLOGGER.setDebugStatus("warning", file));
        assertTrue(KBLOGGER.isLoggable(Level.WARNING));
        assertFalse(KBLOGGER.isLoggable(Level.INFO));
        // "debug" opens FINE but not FINEST, which only "trace" reaches.
        assertTrue(KBLOGGER.setDebugStatus("debug", file));
        assertTrue(KBLOGGER.isLoggable(Level.FINE));
        assertFalse(KBLOGGER.isLoggable(Level.FINEST));
        assertTrue(KBLOGGER.setDebugStatus("trace", file));
        assertTrue(KBLOGGER.isLoggable(Level.FINEST));
    }
}
