/*
 * Static helpers that write a message, with or without a throwable, at debug, info, warn or error
 * level to an SLF4J logger picked by name. Every helper goes through getLog and then getOrUpdate,
 * which keeps one logger per name in a concurrent map shared by all threads. A null or empty name
 * falls back to the logger of this class.
 */
package com.elromex.dataplatform.service.annotation.aop;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.LoggerFactory;

public class ThreadLogger {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(ThreadLogger.class);

    /**
     * Filled lazily: a name gets an entry on the first call that uses it and keeps it for the life
     * of the class.
     */
    private static final Map<String,org.slf4j.Logger> LOGGER_MAP = Maps.newConcurrentMap();

    public ThreadLogger() {
    }

    //业务详细日志记录
    public static void logDebug(String logName, String msg){
        getLog(logName).debug(msg);
    }

    public static void logDebug(String logName, String msg, Throwable throwable){
        getLog(logName).debug(msg, throwable);
    }

    public static void logInfo(String logName, String msg){
        getLog(logName).info(msg);
    }

    public static void logInfo(String logName, String msg, Throwable throwable){
        getLog(logName).info(msg, throwable);
    }

    public static void logWarn(String logName, String msg){
        getLog(logName).warn(msg);
    }

    public static void logWarn(String logName, String msg, Throwable throwable){
        getLog(logName).warn(msg, throwable);
    }

    public static void logError(String logName, String msg){
        getLog(logName).error(msg);
    }

    public static void logError(String logName, String msg, Throwable throwable){
        getLog(logName).error(msg, throwable);
    }

    static org.slf4j.Logger getLog(String logName) {
        return getOrUpdate(logName);
    }

    private static org.slf4j.Logger getOrUpdate(String logName) {
        // A null or empty name never reaches the map, so logError(null, msg) still writes through
        // this class's logger.
        if (Strings.isNullOrEmpty(logName)) {
            return logger;
        }

        // The local shadows the static field; on a miss the logger is made once by LoggerFactory
        // and cached for later calls with the same name.
        org.slf4j.Logger logger = LOGGER_MAP.get(logName);
        if (logger == null) {
            logger = LoggerFactory.getLogger(logName);
            LOGGER_MAP.put(logName,logger);
        }
        return logger;
    }

}
