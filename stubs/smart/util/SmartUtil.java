/*
 * Stand-in for the shared smart.util library, which is not published: only the members that
 * Topogiggio calls, written from its callers.
 */
package smart.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class SmartUtil {

	/**
	 * Opens the file by path or, when no such file exists, the resource of that name on the
	 * classpath.
	 */
	public static Reader getReader(String fileName) throws FileNotFoundException {
		if (new File(fileName).isFile())
			return new FileReader(fileName);

		InputStream in = SmartUtil.class.getResourceAsStream("/" + fileName);
		if (in == null)
			throw new FileNotFoundException(fileName);

		return new InputStreamReader(in);
	}

	/**
	 * UTF-8, the encoding of an XML document that declares none.
	 */
	public static Writer getWriter(String fileName) throws IOException {
		return new FileWriter(fileName, StandardCharsets.UTF_8);
	}
}
