/*
 * Sends SDK log text to the LogSink held in the static logger field; while that field is null,
 * writeLog drops every message. Each level method formats a tag and a message and passes the
 * result to writeLog. writeLog adds the current time and the [AlipaySDK] prefix. logException and
 * logThrowable also append a printed stack trace.
 */
package app.pay.util;

import app.pay.sdk.log.LogSink;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SdkLogger {
   public static LogSink logger;

   public static String formatMessage(String tag, String message) {
      if(tag == null) {
         tag = "";
      }

      if(message == null) {
         message = "";
      }

      return String.format("", tag, message);
   }

   public static void logDebug(String tag, String message) {
      writeLog(formatMessage(tag, message));
   }

   public static void logError(String tag, String message) {
      writeLog(formatMessage(tag, message));
   }

   public static void logException(String tag, String message, Throwable throwable) {
      writeLog(formatMessage(tag, message) + " " + stackTraceToString(throwable));
   }

   public static void logInfo(String tag, String message) {
      writeLog(formatMessage(tag, message));
   }

   /**
    * A null throwable is ignored, and failures while printing or writing are swallowed, so this
    * method does not throw to its caller.
    */
   public static void logThrowable(Throwable throwable) {
      if(throwable != null) {
         try {
            writeLog(stackTraceToString(throwable));
         } catch (Throwable e) {
            ;
         }
      }
   }

   public static void logWarn(String tag, String message) {
      writeLog(formatMessage(tag, message));
   }

   /**
    * Expects a non-null throwable, since logException passes its argument straight in.
    */
   public static String stackTraceToString(Throwable throwable) {
      StringWriter writer = new StringWriter();
      throwable.printStackTrace(new PrintWriter(writer));
      return writer.toString();
   }

   public static void writeLog(String message) {
      try {
         LogSink sink = logger;
         if(sink != null) {
            String time = new SimpleDateFormat("", Locale.getDefault()).format(new Date());
            sink.write(String.format("[AlipaySDK] %s %s", time, message));
         }
      } catch (Throwable e) {
         ;
      }
   }
}
