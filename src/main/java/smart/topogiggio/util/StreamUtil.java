/*
 * Opens a named resource by trying three places in order: the name as a file path, then the name
 * under the project's src/main/resources directory, then the classpath relative to Convert's
 * class.
 */
package smart.topogiggio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import smart.topogiggio.Convert;

public class StreamUtil {
   private final static String PATH = "src/main/resources/";

   public static InputStream getResourceAsStream(String filename) throws FileNotFoundException {
      if (new File(filename).exists())
         return new FileInputStream(new File(filename));
      else if (new File(PATH + File.separator + filename).exists())
         return new FileInputStream(new File(PATH + File.separator + filename));
      // Classpath fallback. When nothing matches, this returns null instead of throwing, so
      // FileNotFoundException can come only from the two file branches.
      return Convert.class.getResourceAsStream(File.separator + filename);
   }

}
