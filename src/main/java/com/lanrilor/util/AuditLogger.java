package com.lanrilor.util;

import com.lanrilor.log.eventreporting.EventReport;
import com.lanrilor.log.eventreporting.EventReporter;

/**
 * Class to log audit events.
 */
public class AuditLogger {

	/**
	 * The event reporter's sink: it keeps the events until the reporter is flushed.
	 */
	private static LoggerSink auditSink = EventReporter.init();

	public static void log(EventReport event) {
		// Events are dropped silently when the event or the sink is null.
		if (event != null && auditSink != null) {
			auditSink.handleEvent(event);
			AppLogger.debugWithTag("LanriLorAudit", event.toString());
		}
	}
}
