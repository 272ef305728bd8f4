/*
 * Tests of TopogiggioFacade on one topology, built once from the sample SAGE directory before any
 * test and then queried by element id. They cover the XML of the whole tree and of single
 * elements, type and subtype lookups, connectivity through switches, inclusion, substation links
 * and the audits of voltages and associations. All tests share the built facade, so none may
 * change the topology; the printing audits are read by swapping System.out for a buffer.
 */
package smart.topogiggio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.StringWriter;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import smart.topogiggio.topology.SageFileTopologyBuilder;

/**
 * The facade jobs, on the sample SAGE directory.
 */
public class TopogiggioFacadeTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by every test; built once in build() and only read afterwards.
	 */
	static TopogiggioFacade facade;

	@BeforeClass
	public static void build() throws Exception {
		facade = SageSample.build(SageSample.DIR);
	}

	@Test
	public void gerarTopologiaWritesTheTree() throws Exception {
		File out = new File(tmp.getRoot(), "topologia.xml");
		facade.gerarTopologia(out.getPath());
		String xml = SageSample.read(out);

		// (?s) lets .* cross line breaks, so the pattern fixes the nesting Company, Region,
		// Substation, VoltageLevel, with the link list of AAA already filled in.
		assertTrue(xml.matches("(?s).*<Company name=\"CHESF\">\\s*<Region name=\"NE\">\\s*"
				+ "<Substation fullName=\"Subestacao Alfa\" name=\"AAA\" hasLinkWith=\"UCC\">\\s*"
				+ "<VoltageLevel baseVoltage=\"KV_230\">.*"));
		assertTrue(xml.contains("<Breaker name=\"14L1-AAA\">"));
		assertTrue(xml.contains("<Switch name=\"34L1-6-AAA\">"));
		assertTrue(xml.contains("<BusbarSection normallyEnergized=\"true\" busNumber=\"1\" name=\"04BP-AAA\">"));
		assertTrue(xml.contains("<TransmissionLineSegment isLink=\"false\" source=\"FROM\" "
				+ "transmissionLineName=\"04L1-AAA/BBB\" name=\"04L1-AAA\">"));
		assertTrue(xml.contains("<TransformerWinding powerTransformerName=\"04T1-BBB\" name=\"04T1-BBB-TERC\">"));
		assertTrue(xml.contains("<GeneratorTransformer>04T1-UCC</GeneratorTransformer>"));
		assertTrue(xml.contains("<Reactor name=\"04E1-AAA\">"));
		assertTrue(xml.contains("<CapacitorBank name=\"01H1-BBB\">"));
		assertTrue(xml.contains("<GroundTransformer name=\"04A1-AAA\">"));
		assertTrue(xml.contains("<Terminal name=\"T1-14L1-AAA\" connectivityNodeName="));
	}

	@Test
	public void tipoElementoGivesTypeAndSubtype() throws Exception {
		assertEquals("Breaker", facade.tipoElemento("14L1-AAA"));
		assertEquals("Line", facade.subTipoElemento("14L1-AAA"));
		try {
			// An id missing from the topology throws a TopogiggioException naming the id in angle
			// brackets, rather than returning null.
			facade.tipoElemento("99X9-ZZZ");
			fail();
		} catch (TopogiggioException ex) {
			assertEquals("Nao pode achar elemento <99X9-ZZZ>", ex.getMessage());
		}
	}

	@Test
	public void xmlDoElementoWritesElementOrWindings() throws Exception {
		// A single element comes back as a whole XML document, declaration first.
		assertTrue(facade.xmlDoElemento("04BP-AAA").matches("<\\?xml[^>]*\\?><BusbarSection [^>]*name=\"04BP-AAA\">.*"));

		String transformer = facade.xmlDoElemento("04T1-BBB");
		// The output starts with a declaration, so the split gives one empty piece plus one per
		// document: 4 pieces minus 1 means 3 documents, two of them checked by name below.
		assertEquals(3, transformer.split("<\\?xml").length - 1);
		assertTrue(transformer.contains("name=\"04T1-BBB-PRIM\""));
		assertTrue(transformer.contains("name=\"04T1-BBB-TERC\""));
	}

	@Test
	public void xmlDoElementoFindsEachLineSide() throws Exception {
		// "DE" selects the FROM half of the line and "PARA" the TO half, each under its own
		// segment name.
		String de = facade.xmlDoElemento("04L1-AAA/BBB", "DE");
		assertTrue(de.contains("source=\"FROM\""));
		assertTrue(de.contains("name=\"04L1-AAA\""));
		String para = facade.xmlDoElemento("04L1-AAA/BBB", "PARA");
		assertTrue(para.contains("source=\"TO\""));
		assertTrue(para.contains("name=\"04L1-BBB\""));
		try {
			// Sides are matched in upper case only, so lowercase "de" is refused with this
			// message.
			facade.xmlDoElemento("04L1-AAA/BBB", "de");
			fail();
		} catch (TopogiggioException ex) {
			assertEquals("Lado deve ser 'de' ou 'para'", ex.getMessage());
		}
	}

	@Test
	public void conectadosDiretamenteCrossesOnlyClosedSwitches() throws Exception {
		// 34L1-1-AAA is closed between the bus and the breaker
		assertTrue(facade.conectadosDiretamente("04BP-AAA", "14L1-AAA"));
		// only the open bypass switch 34L1-6-AAA joins the bus to the line
		assertFalse(facade.conectadosDiretamente("04BP-AAA", "04L1-AAA"));
	}

	@Test
	public void elementoIncluidoIsFalseForTheTappedLineLeftOut() throws Exception {
		assertTrue(facade.elementoIncluido("04L3-AAA/BBB-DE"));
		// the two halves of 04L3 on one node at AAA: the second is a chicken foot and is left out
		assertFalse(facade.elementoIncluido("04L3-AAA/UCC-DE"));
	}

	@Test
	public void getSubstationLinksListsLinkedSubstations() throws Exception {
		assertEquals("UCC", facade.getSubstationLinks("AAA"));
		// A substation without links yields an empty string, not null.
		assertEquals("", facade.getSubstationLinks("BBB"));
	}

	@Test
	public void auditsFindTheFaultsOfTheSample() throws Exception {
		// 01H1-BBB is coded 13.8 kV behind the 69 kV breaker 12H1-BBB
		assertTrue(facade.conexoesComTensoesDiferentes().contains("12T1-BBB,02BP-BBB,01H1-BBB,TSA1-BBB"));
		// The message text is matched as written, including the voltage value the audit reports.
		assertTrue(facade.maisConexoesComTensoesDiferentes().contains("Transformer TSA1-BBB tem tensao errada: -1"));
		// The formats differ by audit: these two lists put a space before each id, while the next
		// two end each id with ", ".
		assertEquals(" TSA1-BBB", facade.transformadoresComTensoesErradas());
		assertEquals(" 04T1-BBB-TERC", facade.enrolamentosComTensoesErradas());
		assertEquals("01G2-UCC, ", facade.geradoresSemTrafoElevador());
		assertEquals("14H1-AAA, ", facade.disjuntoresComTipoNaoDescoberto());
	}

	@Test
	public void printAuditsListWhatTheyFind() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on, so each printed line is in the buffer before it is read below.
		System.setOut(new PrintStream(bytes, true));
		try {
			facade.printLinhasSemDisjuntoresDeLinha();
			facade.printLinhasSemBarramento();
			facade.printTrafosSemDisjuntor();
		} finally {
			// Restored in finally, so a failing audit does not leave later tests printing into the
			// buffer.
			System.setOut(stdout);
		}
		// The expected text is joined with the platform line separator, as the printing audits end
		// each line with it.
		String n = System.getProperty("line.separator");
		String printed = bytes.toString();
		assertTrue(printed.contains("Advertencia: Linhas sem disjuntor de linha:" + n + "04L3-AAA/BBB(BBB)" + n + "01C1-BBB(BBB)"));
		assertTrue(printed.contains("Advertencia: Linhas sem barramento:" + n + "04L3-AAA/BBB(BBB)"));
		assertTrue(printed.contains("Advertencia: Trafos sem disjuntor:" + n + "TSA1-BBB-SEC(BBB)"));
	}

	@Test
	public void adicionaArquivoDeEntradaRefusesAMissingFile() throws Exception {
		// An existing table file is accepted; a missing one throws FileNotFoundException whose
		// message ends with the file name.
		facade.adicionaArquivoDeEntrada(new File(SageSample.DIR, "ins.dat").getPath());
		try {
			facade.adicionaArquivoDeEntrada(new File(SageSample.DIR, "nao.dat").getPath());
			fail();
		} catch (FileNotFoundException ex) {
			assertTrue(ex.getMessage().endsWith("nao.dat"));
		}
	}

	@Test
	public void builderWritesDotFileAndFindsSubstationCenter() throws Exception {
		// The cast assumes the Convert singleton holds a SageFileTopologyBuilder that already has
		// the sample loaded, since the assertions below need its elements and substations.
		SageFileTopologyBuilder builder = (SageFileTopologyBuilder) Convert.getInstance().getTopologyBuilder();
		StringWriter dot = new StringWriter();
		builder.writeDotFile(dot);
		assertTrue(dot.toString().startsWith("digraph Topologia {\nsize=\"11,11\"\n"));
		// The DOT file draws an edge from each element, here breaker 14L1-AAA, to a CN node.
		assertTrue(dot.toString().matches("(?s).*\n\"14L1-AAA\" -> \"CN\\d+\"\n.*"));

		// AAA lies in region NE; an unknown substation gives null instead of throwing.
		assertEquals("NE", builder.getSubstationCenter("AAA"));
		assertEquals(null, builder.getSubstationCenter("ZZZ"));
	}
}
