package smart.topogiggio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The sample SAGE directory, and copies of it that a test extends.
 */
public class SageSample {

	public static final File DIR = new File("src/test/resources/sage").getAbsoluteFile();

	/**
	 * Copies the sample into dir, then appends each pair (table file, text) to its table.
	 */
	public static File copy(File dir, String... tableAndText) throws IOException {
		for (File f : DIR.listFiles())
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		for (int i = 0; i < tableAndText.length; i += 2)
			Files.write(new File(dir, tableAndText[i]).toPath(), tableAndText[i + 1].getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.APPEND);
		return dir;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Builds the topology of dir through the facade, as a calling server does.
	 */
	public static TopogiggioFacade build(File dir) throws Exception {
		TopogiggioFacade facade = new TopogiggioFacade();
		facade.especificaDiretorioDeEntrada(dir.getPath());
		facade.construirTopologiaDeTabelaSAGEEmArquivo();
		return facade;
	}
}
