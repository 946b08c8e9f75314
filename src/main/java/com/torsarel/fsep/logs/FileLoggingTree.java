/*
 * Timber tree that forwards app log calls to an SLF4J logger backed by logback, which writes them
 * to rolling text files in a public Documents subfolder. The constructor finds the folder and then
 * resets and reconfigures logback's shared context, so creating one of these replaces any logback
 * setup made earlier. After that, every Timber call reaches log, which drops verbose entries and
 * passes the rest to the static logger by priority.
 */
package com.torsarel.fsep.logs;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class FileLoggingTree extends Timber.DebugTree {

    private static final String LOG_PREFIX = "my-log";
    /**
     * Created once when the class loads and given no appender of its own, so its entries reach the
     * file through the root logger's appender that configureLogger adds.
     */
    private static Logger mLogger = LoggerFactory.getLogger(FileLoggingTree.class);

    public FileLoggingTree(Context context) {
        String currDir = getStorageDir().getPath();
        configureLogger(currDir);
    }

    /**
     * mkdirs also returns false when the folder already exists, so the error entry does not by
     * itself mean that creation failed; the path is returned in every case.
     */
    File getStorageDir() {

        File logFolder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "FSEP_Logs");

        if (!logFolder.mkdirs()) {
            Timber.e("Timber LOG storage directory not created");
        }

        return logFolder;
    }

    private void configureLogger(String currDir) {

        // reset the default context (which may already have been initialized)
        // since we want to reconfigure it.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        lc.reset();

        // setup RollingFileAppender

        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<ILoggingEvent>();
        rollingFileAppender.setContext(lc);
        rollingFileAppender.setAppend(true);
        // Entries always go to this file; on rollover its content moves to a file named by the
        // pattern below.
        rollingFileAppender.setFile(currDir + "/"+LOG_PREFIX+"-latest.txt");

        SizeAndTimeBasedFNATP<ILoggingEvent> fnatp = new SizeAndTimeBasedFNATP<>();
        fnatp.setContext(lc);
        // Combined with the daily date in the pattern, a file rolls either when it passes 5 MB or
        // when the day changes, and %i numbers the pieces within one day: 0, 1, 2 and so on.
        fnatp.setMaxFileSize(FileSize.valueOf("5MB"));

        TimeBasedRollingPolicy<ILoggingEvent> rollingPolicy = new TimeBasedRollingPolicy<ILoggingEvent>();
        rollingPolicy.setContext(lc);
        rollingPolicy.setFileNamePattern(currDir + "/"+LOG_PREFIX+".%d{yyyy-MM-dd}.%i.txt");
        rollingPolicy.setMaxHistory(5); //5 DAYS
        rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(fnatp);
        rollingPolicy.setParent(rollingFileAppender);  // parent and context required!
        // The policy has to be started before the appender is started, because the appender's
        // start requires a started policy.
        rollingPolicy.start();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(lc);
        // Each entry ends with the pattern's %n followed by CR LF, so entries are separated by an
        // extra line break.
        encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n\r\n");
        encoder.start();

        rollingFileAppender.setRollingPolicy(rollingPolicy);
        rollingFileAppender.setEncoder(encoder);
        rollingFileAppender.start();

        // add the newly created appender to the root logger;
        // qualify Logger to disambiguate from org.slf4j.Logger
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
        // DEBUG on the root lets debug, warn and error entries through, which covers every level
        // that log sends.
        root.setLevel(Level.DEBUG);
        root.addAppender(rollingFileAppender);

        // print any status messages (warnings, etc) encountered in logback config
        StatusPrinter.print(lc);
    }

    /**
     * Prefixes the tag and maps the Android priority to an SLF4J level; for example, tag Sonar
     * with message ready becomes "Sonar: ready" at debug level. Priorities with no case, such as
     * ASSERT, match nothing in the switch and are not written.
     */
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE) { //no logging if verbose
            return;
        }

        String finalMsg = tag + ": " + message; //prepend the tag to log entry.

        switch(priority) {
            case Log.DEBUG:
                mLogger.debug(finalMsg);
                break;
            case Log.INFO:
                break;
            case Log.WARN:
                mLogger.warn(finalMsg);
                break;
            case Log.ERROR:
                mLogger.error(finalMsg);
                break;
        }
    }
}
