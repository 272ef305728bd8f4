package smart.topogiggio;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The facade jobs, on the sample SAGE directory.
 */
public class TopogiggioFacadeTest {

	static final String SAGE = "src/test/resources/sage";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static TopogiggioFacade facade;

	@BeforeClass
	public static void build() throws Exception {
		facade = new TopogiggioFacade();
		facade.especificaDiretorioDeEntrada(SAGE);
		facade.construirTopologiaDeTabelaSAGEEmArquivo();
	}

	@Test
	public void gerarTopologiaWritesTheTree() throws Exception {
		File out = new File(tmp.getRoot(), "topologia.xml");
		facade.gerarTopologia(out.getPath());
		String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");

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
}
