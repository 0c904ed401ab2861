/*
 * Turns a payment result string into a map. parseResultSafe starts from defaultResult's canceled
 * entries and replaces them with the output of parseKeyValues. If parsing fails, it reports the
 * failure through ErrorReporter as FormatResultEx and keeps the default. parseKeyValues splits the
 * string into pieces, and extractValue pulls out each braced value.
 */
package app.pay.util;

import com.alipay.sdk.m.j.c_2;

import app.pay.sdk.core.biz.ResultSink;
import app.pay.sdk.core.report.ErrorReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultParser {
   /**
    * Returns capture group 2 of the first match. It returns "?" when nothing matches or the
    * pattern fails, for example when it has fewer than two groups.
    */
   public static String extractMatch(String input, String regex) {
      try {
         Pattern pattern = Pattern.compile("" + regex + "");
         Matcher matcher = pattern.matcher(input);
         if(matcher.find()) {
            String group = matcher.group(2);
            return group;
         }
      } catch (Throwable e) {
         SdkLogger.logThrowable(e);
      }

      return "?";
   }

   public static Map<String, String> parseResultSafe(ResultSink sink, String result) {
      Map<String, String> map = defaultResult();

      try {
         map = parseKeyValues(result);
      } catch (Throwable e) {
         ErrorReporter.reportError(sink, "", "FormatResultEx", e);
      }

      return map;
   }

   public static Map<String, String> defaultResult() {
      c_2 status = c_2.b(c_2.CANCELED.b());
      Map<String, String> map = new HashMap<>();
      map.put("resultStatus", Integer.toString(status.b()));
      map.put("memo", status.a());
      map.put("result", "");
      return map;
   }

   // parses "key={value};key={value}" into a map; only a ";" after a "}" ends a piece, so a value may hold one
   public static Map<String, String> parseKeyValues(String result) {
      String[] parts = result.split("(?<=\\});");
      Map<String, String> map = new HashMap<>();

      for(String part : parts) {
         // A piece without "={" gives -1 here, so substring throws, and parseResultSafe falls back
         // to the default map.
         int index = part.indexOf("={");
         String key = part.substring(0, index);
         String value = extractValue(part, key);
         map.put(key, value);
      }

      return map;
   }

   public static String extractValue(String part, String key) {
      String prefix = key + "={";
      int start = part.indexOf(prefix);
      int prefixLength = prefix.length();
      // Cutting at the last "}" keeps inner braces: for "memo={a}b}", start is 0, the prefix
      // length is 6 and end is 9, which gives "a}b".
      int end = part.lastIndexOf("}");
      return part.substring(start + prefixLength, end);
   }
}
