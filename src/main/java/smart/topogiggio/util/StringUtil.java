/*
 * Static text helpers for character membership, line indentation, squeezing whitespace around XML
 * tags, whitespace tokenizing, joining a collection, pattern matching and turning an exception
 * chain into text. Each method stands alone and none keeps state.
 */
package smart.topogiggio.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class StringUtil {

   public static boolean isOneOf(char c, String possibilities) {

      if (possibilities.indexOf(c) >= 0)
         return true;
      else
         return false;

   } // boolean isOneOf ...

   /**
    * Adds three spaces at the start of the text and after every newline. The prefix is only added
    * before a following character, so a trailing newline gets no indent after it and an empty
    * string stays empty.
    */
   public static String indent(String string) {

      StringBuffer sb = new StringBuffer();

      boolean newLine = true;

      for (int i = 0; i < string.length(); i++) {
         if (newLine) {
            sb.append("   ");
         }
         char c = string.charAt(i);
         newLine = (c == '\n');
         sb.append(c);
      }

      return sb.toString();

   } // String indent ...

   /**
    * Drops whitespace at the start of the text, and after each '>', until the next non-whitespace
    * character; whitespace inside tags is kept. For example, "  <a>\n  <b> x" becomes "<a><b>x".
    */
   public static String singleLineXML(String str) {
      StringBuffer sb = new StringBuffer();
      boolean inWhiteSpace = true;

      for (int i = 0; i < str.length(); i++) {
         if (false == Character.isWhitespace(str.charAt(i))) {
            inWhiteSpace = false;
         }

         if (str.charAt(i) == '>') {
            inWhiteSpace = true;
         }

         if (false == (Character.isWhitespace(str.charAt(i)) && inWhiteSpace)) {
            sb.append(str.charAt(i));
         }
      }
      return sb.toString();
   }

   //string tokenizer fornecido pela Java API
   public static String[] parseString(String inputLine) {

      // Counts the tokens first so the array has exactly that many slots. The default delimiters
      // are space, tab, newline, carriage return and form feed, so a blank or empty line gives an
      // empty array.
      StringTokenizer st = new StringTokenizer(inputLine);
      String[] tokens = new String[st.countTokens()];

      for (int i = 0; i < tokens.length; i++) {
         tokens[i] = st.nextToken();
      }

      return tokens;

   } //String[] parseString ...

   /**
    * Joins the toString of each element, with the separator only between items. For example, [a,
    * b] with "," gives "a,b", and a null collection gives an empty string.
    */
   public static String listAsString(Collection<?> col, String separator) {

      String result = "";

      String sep = "";

      if (col != null) {
         Iterator<?> it = col.iterator();
         while (it.hasNext()) {
            String str = it.next().toString();
            result += (sep + str);
            sep = separator;
         }
         return result;
      } else {
         return result;
      }

   } // String listAsString ...

   /**
    * Returns true at the first pattern that matches the whole string (matches, not find). An empty
    * list gives false.
    */
   public static boolean stringMatches(String string, Collection<Pattern> list) {
      for (Pattern p : list) {
         if (p.matcher(string).matches())
            return true;
      }
      return false;
   }
   
   
   public static String exceptionToString(Throwable exception)
   {
      StringWriter strWriter = new StringWriter();
      PrintWriter  printWriter  = new PrintWriter(strWriter);
  
      // Prints the stack trace of the exception, then of each cause in turn, each after a blank
      // line, until getCause returns null. Because this is a do-while, the argument itself must
      // not be null.
      do
      {
         printWriter.println();
         exception.printStackTrace(printWriter);
         exception = exception.getCause();
         
      }
      while (exception != null);
      
      printWriter.flush();
      strWriter.flush();
      
      return strWriter.toString();
   }

}
