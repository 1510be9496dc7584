package com.prinenia;

import org.postgresql.PGNotification;
import org.postgresql.core.Notification;

/**
 * A notification the server sent (LISTEN/NOTIFY): pgjdbc's.
 */
public class KBNotification extends Notification {
    public KBNotification(PGNotification notification) {
        super(notification.getName(), notification.getPID(), notification.getParameter());
    }
}
