/*
 * Runs the Convert command line in a child JVM on the sample SAGE tables, or on a copy with
 * appended rows, and checks the exit code, the messages on stdout and stderr, and the XML it
 * writes. Exit 0 means a clean run, 2 follows warnings or -versao, and 1 follows a bad command
 * line or a missing table. Which elements ended on one node is proved by comparing the
 * connectivity node names that their terminals carry in the XML.
 */
package smart.topogiggio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line program, started in a child JVM since it ends in System.exit.
 */
public class ConvertTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * An absolute path, so it still resolves when the child process runs in some other working
	 * directory.
	 */
	static final String SAGE = SageSample.DIR.getPath();

	/**
	 * Results of the latest convert call, overwritten by each run.
	 */
	int exitCode;
	String out;
	String err;

	/**
	 * Runs Convert with args in dir, the working directory where it looks for its resource files
	 * first.
	 */
	void convert(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Convert.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File stdout = new File(dir, "stdout.txt");
		File stderr = new File(dir, "stderr.txt");
		// Both streams go to files inside dir, replaced on each call, and waitFor blocks until the
		// child exits, so exitCode, out and err always describe the same run.
		exitCode = new ProcessBuilder(cmd).directory(dir).redirectOutput(stdout).redirectError(stderr).start().waitFor();
		out = SageSample.read(stdout);
		err = SageSample.read(stderr);
	}

	File write(String name, String text) throws IOException {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	String xml(String name) throws IOException {
		return SageSample.read(new File(tmp.getRoot(), name));
	}

	static String node(String xml, String terminal) {
		// Captures the node name of one terminal, e.g. name="T1-04BP-AAA"
		// connectivityNodeName="CN12" yields "CN12"; the terminal name goes into the pattern as it
		// is.
		Matcher m = Pattern.compile("name=\"" + terminal + "\" connectivityNodeName=\"(CN\\d+)\"").matcher(xml);
		// The assertion message is the terminal name, so a terminal absent from the XML names
		// itself in the failure.
		assertTrue(terminal, m.find());
		return m.group(1);
	}

	@Test
	public void convertWritesXmlAndWarnsOnDuplicateSegment() throws Exception {
		// The sample alone raises no warning, hence exit 0.
		convert(tmp.getRoot(), SAGE);
		assertEquals(0, exitCode);
		assertTrue(out.contains("Saida disponivel no arquivo topologia.xml"));
		assertTrue(xml("topologia.xml").contains("<Company name=\"CHESF\">"));

		// a load 04L1-AAA at AAA writes the same segment name as the AAA half of 04L1-AAA/BBB
		File dir = SageSample.copy(tmp.newFolder(),
				"car.dat", "CAR\nID = 04L1-AAA\nEST = AAA\n",
				"lig.dat", "LIG\nID = 16\nEQP = 04L1-AAA\nEST = AAA\n");
		// The child still runs in the temporary root, so dup.xml lands there; the duplicate-id
		// warning turns the exit code into 2 although the XML is complete.
		convert(tmp.getRoot(), "-o", "dup.xml", dir.getPath());
		assertEquals(2, exitCode);
		assertTrue(out.contains("Saida disponivel no arquivo dup.xml"));
		assertTrue(out.contains("ID duplicado: 04L1-AAA|04L1-AAA/BBB"));
		assertTrue(xml("dup.xml").contains("</Company>"));
	}

	@Test
	public void groundSwitchFileAddsASwitchOnTheSharedNode() throws Exception {
		// One rule a line, the ground switch left of '=' and its two neighbours right of it; the
		// line starting with '#' is a comment.
		File chaves = write("chaves.txt", "# chave terra=vizinhos\n34L1-7-AAA=14L1-AAA,34L1-6-AAA\n");
		convert(tmp.getRoot(), "-c", chaves.getPath(), "-o", "out.xml", SAGE);
		assertEquals(0, exitCode);
		String xml = xml("out.xml");
		assertTrue(xml.contains("<Switch name=\"34L1-7-AAA\">"));
		// Both terminals of the added switch sit on the node of the second terminal of 14L1-AAA,
		// so the switch adds no new node.
		assertEquals(node(xml, "T2-14L1-AAA"), node(xml, "T1-34L1-7-AAA"));
		assertEquals(node(xml, "T1-34L1-7-AAA"), node(xml, "T2-34L1-7-AAA"));
	}

	@Test
	public void versaoPrintsTheVersion() throws Exception {
		convert(tmp.getRoot(), "-versao");
		assertEquals(2, exitCode);
		// -versao prints only the version line and still ends with exit code 2.
		assertEquals("Topogiggio version 1.3", out.trim());
	}

	@Test
	public void badCommandLineOrMissingTablesEndWithOne() throws Exception {
		// Help, an unknown option, -o without a file name, and no argument at all each print the
		// syntax and end with 1.
		String[][] bad = { { "-help" }, { "-x", SAGE }, { "-o" }, {} };
		for (String[] args : bad) {
			convert(tmp.getRoot(), args);
			assertEquals(Arrays.toString(args), 1, exitCode);
			assertTrue(err.contains("Sintaxe: java toppogiggio.Convert [-help] [-versao]"));
			// Only the lone -o case puts its own message before the syntax text; the other three
			// cases never start with it.
			assertEquals(args.length == 1 && args[0].equals("-o"), err.startsWith("-o requer um nome de aquivo de saida"));
		}

		// An empty directory has no ins.dat, so the run stops with exit 1 before any topologia.xml
		// is written.
		convert(tmp.getRoot(), tmp.newFolder("vazio").getPath());
		assertEquals(1, exitCode);
		assertTrue(err.contains("java.io.FileNotFoundException: " + new File(tmp.getRoot(), "vazio/ins.dat")));
		assertFalse(new File(tmp.getRoot(), "topologia.xml").exists());
	}

	@Test
	public void resourceListsExcludeShortCircuitAndMakeFictitious() throws Exception {
		// The child looks in its working directory first, so this topology.prop sets the
		// fictitious-line pattern and the names of the exclusion and short-circuit lists.
		write("topology.prop", "fictitiousLine=04L1-.*\nexclusionFile=excluir.txt\nshortCircuitFile=curtocircuitar.txt\n");
		// Exclusion entries are patterns, so 01G2-.* drops generator 01G2-UCC from the output.
		write("excluir.txt", "# excluir\n01G2-.*\n");
		// Short-circuiting the closed switch 34L1-1-AAA merges its two nodes, so bus 04BP-AAA and
		// breaker 14L1-AAA end on one node.
		write("curtocircuitar.txt", "34L1-1-AAA\n");
		convert(tmp.getRoot(), SAGE);
		assertEquals(0, exitCode);
		String xml = xml("topologia.xml");

		assertFalse(xml.contains("01G2-UCC"));
		assertFalse(xml.contains("34L1-1-AAA"));
		assertEquals(node(xml, "T1-04BP-AAA"), node(xml, "T1-14L1-AAA"));
		// the fictitious line is short-circuited, left out, and links its substations
		assertFalse(xml.contains("transmissionLineName=\"04L1-AAA/BBB\""));
		assertEquals(node(xml, "T2-14L1-AAA"), node(xml, "T2-14L1-BBB"));
		// AAA now links with BBB through the removed line as well as with UCC, as in the sample.
		assertTrue(xml.contains("name=\"AAA\" hasLinkWith=\"BBB,UCC\""));
	}

	@Test
	public void auditLogsElementsWithoutAssociation() throws Exception {
		// without its breaker the reactor has no line
		write("excluir.txt", "14E1-AAA\n");
		convert(tmp.getRoot(), SAGE);
		assertEquals(0, exitCode);
		// The audit findings reach stdout as INFO lines of AuditVisitor, one for each element
		// without its association.
		assertTrue(out.contains("INFO  AuditVisitor - Breaker 14H1-AAA nao foi associado a uma regra de linha/transformador"));
		assertTrue(out.contains("INFO  AuditVisitor - Reactor 04E1-AAA nao foi associado a uma regra de linha"));
		assertTrue(out.contains("INFO  AuditVisitor - TransmissionLine 01C1-BBB nao tem disjuntor de linha"));
	}
}
