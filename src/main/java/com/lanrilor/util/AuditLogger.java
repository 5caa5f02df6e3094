package com.lanrilor.util;

import com.lanrilor.log.eventreporting.ReportedEvent;

/**
 * Class to log audit events.
 */
public class AuditLogger {

	/**
	 * Nothing shown assigns this, so log() does nothing until it is set.
	 */
	private static LoggerSink auditSink;

	public static void log(ReportedEvent event) {
		// Events are dropped silently when the event or the sink is null.
		if (event != null && auditSink != null) {
			auditSink.handleEvent(event);
			AppLogger.debugWithTag("LanriLorAudit", event.toString());
		}
	}
}
