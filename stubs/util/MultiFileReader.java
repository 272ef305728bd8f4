/*
 * Stand-in for the shared util library, which is not published: only the members that
 * Topogiggio calls, written from its callers.
 */
package util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the input files that are read one after the other.
 */
public class MultiFileReader {

	private List<File> files = new ArrayList<File>();

	public void addFile(String fileName) throws FileNotFoundException {
		File file = new File(fileName);
		if (!file.isFile())
			throw new FileNotFoundException(fileName);

		files.add(file);
	}
}
