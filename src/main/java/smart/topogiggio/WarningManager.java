package smart.topogiggio;

/**
 * Collects the warnings of a run; Convert prints them at the end and exits with code 2.
 */
public class WarningManager {

	private static WarningManager instance = null;

	private StringBuffer warnings = new StringBuffer();

	public static WarningManager getInstance() {
		if (instance == null)
			instance = new WarningManager();

		return instance;
	}

	public void addWarning(String warning) {
		warnings.append(warning).append(System.getProperty("line.separator"));
	}

	public boolean hasWarnings() {
		return warnings.length() > 0;
	}

	/**
	 * The warnings, one a line.
	 */
	public String getWarnings() {
		return warnings.toString();
	}
}
