/*
 * Checks how the SAGE table builder reads its files and turns raw ids into element names and
 * types. Most tests copy the sample tables into a fresh temporary folder, replacing some tables
 * with inline text, then build a facade and query it. The remaining tests call the builder's id
 * helpers directly.
 */
package smart.topogiggio.topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import smart.topogiggio.SageSample;
import smart.topogiggio.TopogiggioFacade;
import smart.topogiggio.UnknownDeviceException;

/**
 * How the builder reads the tables and decodes ids.
 */
public class SageFileTopologyBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void headerWithTrailingSpaceIsARecord() throws Exception {
		File dir = SageSample.copy(tmp.getRoot());
		File ins = new File(dir, "ins.dat");
		// Rewrites the INS header with a trailing space; BBB must still be read as a Substation,
		// so the header line still opens that table.
		Files.write(ins.toPath(), SageSample.read(ins).replace("INS\n", "INS \n").getBytes(StandardCharsets.UTF_8));

		assertEquals("Substation", SageSample.build(dir).tipoElemento("BBB"));
	}

	@Test
	public void onlyGroundTransformersNoBusTookAreReported() throws Exception {
		// UCC has no bus for 04A1-UCC; 04A1-AAA goes on 04BP-AAA
		File dir = SageSample.copy(tmp.getRoot(), "pds.dat", "PDS\nID = UCC:04A1\nSTINI = F\n");
		StringWriter log = new StringWriter();
		// Log output is captured with an appender on the builder's own logger.
		Logger.getLogger(SageFileTopologyBuilder.class.getName()).addAppender(new WriterAppender(new SimpleLayout(), log));
		try {
			SageSample.build(dir);
		} finally {
			// Runs in finally so later tests do not write into this StringWriter; it removes every
			// appender on that logger, not just the one added here.
			Logger.getLogger(SageFileTopologyBuilder.class.getName()).removeAllAppenders();
		}
		// Only 04A1-UCC should be listed, since 04A1-AAA is used by bus 04BP-AAA.
		assertTrue(log.toString().contains("Trafos terra não utilizados:[04A1-UCC]"));
	}

	@Test
	public void valueWithFiveFieldsIsReordered() throws Exception {
		// "STA:EQP:x:N:y" becomes "EQP-STA-N"
		File dir = SageSample.copy(tmp.getRoot(),
				"sba.dat", "SBA\nID = AAA:04B1:x:2:y\nEST = AAA\n",
				"lig.dat", "LIG\nID = 11\nEQP = AAA:04B1:x:2:y\nEST = AAA\n");
		TopogiggioFacade facade = SageSample.build(dir);

		// AAA:04B1:x:2:y becomes 04B1-AAA-2: the second field, then the first, then the fourth,
		// with the x and y fields dropped.
		assertEquals("Bus", facade.tipoElemento("04B1-AAA-2"));
	}

	@Test
	public void canonicalTransformerNameDropsTheWindingLetters() throws Exception {
		SageFileTopologyBuilder builder = new SageFileTopologyBuilder(SageSample.DIR.getPath());
		// The single letter T and the pair P/S are removed, while X is kept.
		assertEquals("04T1-BBB", builder.canonicalTransformerName("04T1-T-BBB"));
		assertEquals("04T1-BBB", builder.canonicalTransformerName("04T1-P/S-BBB"));
		assertEquals("04T1-X-BBB", builder.canonicalTransformerName("04T1-X-BBB"));
	}

	@Test
	public void busTypeAndGeneratorTypeFollowTheId() throws Exception {
		SageFileTopologyBuilder builder = new SageFileTopologyBuilder(SageSample.DIR.getPath());
		// FICT gives 11 even for an id that gives 10 as REAL, so the second argument is checked
		// before the id.
		assertEquals(11, builder.busType("04BP-AAA", "FICT"));
		assertEquals(10, builder.busType("BX1-AAA", "REAL"));
		assertEquals(11, builder.busType("FI01-AAA", "REAL"));
		assertEquals(10, builder.busType("04BP-AAA", "REAL"));
		assertEquals(11, builder.busType("04TP-AAA", "REAL"));
		assertEquals(7, builder.generatorType("QG1-AAA"));
		assertEquals(8, builder.generatorType("GQ1-AAA"));
		assertEquals(9, builder.generatorType("01K1-AAA"));
		assertEquals(7, builder.generatorType("01Q1-AAA"));
		// Codes outside the known set throw UnknownDeviceException, whose Portuguese message ends
		// with the full id.
		try {
			builder.busType("04XP-AAA", "REAL");
			fail();
		} catch (UnknownDeviceException ex) {
			assertEquals("Barramento desconhecido: 04XP-AAA", ex.getMessage());
		}
		try {
			builder.generatorType("01X1-AAA");
			fail();
		} catch (UnknownDeviceException ex) {
			assertEquals("Gerador desconhecido: 01X1-AAA", ex.getMessage());
		}
	}
}
