package com.lanrilor.sdk.certificate.scep.logging;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Class to manage the Loggers we would like to use to perform logging.
 */
public class SCEPLoggerRegistry {

    /**
     * One static list shared by the whole process; it is not synchronized, so changing it while a
     * log call is looping over it can throw.
     */
    private static final List<SCEPLogger> registeredLoggers = new ArrayList<>();

    /**
     * Method to access the list of currently registered loggers.
     *
     * @return Instance of the list of loggers registered to this SDK.
     */
    public static List<SCEPLogger> getRegisteredLoggers() {
        // Returns the live list itself, so changes made through it affect every later log call.
        return registeredLoggers;
    }

    /**
     * Method to register another logger to this instance.  Add the logger to the list.
     *
     * Add the logger to the list of registered loggers.
     *
     * @param sceplogger The logger to register to this SDK.  It is added to the list.
     */
    public static void registerLogger(SCEPLogger sceplogger) {
        // Duplicates are not checked, so a logger registered twice gets every message twice.
        registeredLoggers.add(sceplogger);
    }

    /**
     * Method to remove a logger from the list of loggers.  If the logger exists in the list, it will be removed.
     *
     * @param sceplogger The instance of the logger that may exist within the list of loggers.  If it
     *                   exists in the list, then it will be removed.
     * @return <code>True</code> if the instance of <code>sceplogger</code> was successfully removed.
     *         <code>False</code> otherwise.
     *
     * @see java.util.Collection#remove(Object)
     */
    public static boolean removeLogger(SCEPLogger sceplogger) {
        // Removes only the first match, so a logger registered twice keeps getting messages once.
        return SCEPLoggerRegistry.registeredLoggers.remove(sceplogger);
    }

}
