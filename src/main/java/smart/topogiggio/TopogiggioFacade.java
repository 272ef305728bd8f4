/*
 * Front end for callers. Set the input directory and optional second file, call
 * construirTopologiaDeTabelaSAGEEmArquivo to build, filter and audit the topology, then write it
 * with gerarTopologia or query it by element id. Building stores the builder in this object and
 * the Convert singleton in a static field, and the query and audit methods work through those two,
 * so they need a successful build first. Each audit call creates a fresh Auditor over the root
 * region. The print variants write a heading and the list to stdout only when the list is
 * non-empty.
 */
package smart.topogiggio;

import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.ElementOneNode;
import smart.topogiggio.bo.Substation;
import smart.topogiggio.bo.Transformer;
import smart.topogiggio.topology.SageFileTopologyBuilder;
import smart.topogiggio.topology.TopologyBuilder;
import smart.topogiggio.util.StringUtil;

import util.MultiFileReader;

public class TopogiggioFacade {
	/**
	 * Static, so all facades share the Convert of the most recent build.
	 */
	private static Convert convert = null;
	
	private String dirName;
	private String chavesTerraFilename;

	/**
	 * Static and replaced by each constructor, so files added through one facade are dropped when
	 * another facade is created.
	 */
	private static MultiFileReader mfr;
	
	private TopologyBuilder builder;
	
	public TopogiggioFacade() throws Exception {
		Convert.configLog();

		mfr = new MultiFileReader();
	}

	public void especificaDiretorioDeEntrada(String dirName) throws FileNotFoundException {
		this.dirName = dirName;
	}

	public void especificaArquivoChavesTerra(String chavesTerraFilename) throws FileNotFoundException {
		this.chavesTerraFilename = chavesTerraFilename;
	}
	
	/**
	 * Files go to the shared MultiFileReader; the file-based build below uses only dirName and
	 * chavesTerraFilename.
	 */
	public void adicionaArquivoDeEntrada(String fileName) throws FileNotFoundException {
		mfr.addFile(fileName);
	}

	public void construirTopologiaDeTabelaSAGEEmArquivo() throws Exception {
		builder = new SageFileTopologyBuilder(dirName, chavesTerraFilename);
		construirTopologia(builder);
	}
	
	/**
	 * reset clears the builder's earlier state before solve runs buildTopology and the visitor
	 * chain; audit runs last, on the filtered tree.
	 */
	private void construirTopologia(TopologyBuilder builder) throws Exception{
		convert = Convert.getInstance(builder);
		convert.reset();
		convert.solve();

		builder.getRootRegion().audit();
	}
	
	public void gerarTopologia(String arquivoSaida) throws Exception{
		convert.output(arquivoSaida, builder.getRootRegion());
	}
	
	public String subTipoElemento(String id) throws TopogiggioException{
		return convert.getExistingElement(id).getSubTypeName();
	}

	public String tipoElemento(String id) throws TopogiggioException{
		return convert.getExistingElement(id).getTypeName();
	}

	/**
	 * flush comes before toString so buffered output is in the StringWriter; each call yields a
	 * complete document with its own XML declaration.
	 */
	private String xmlFromElement(Element e) throws XMLStreamException {
		Writer os = new StringWriter();
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(os);
		writer.writeStartDocument();
		e.toXml(writer);
		writer.writeEndDocument();
		writer.flush();
		String ret = os.toString();
		writer.close();
		
		return ret;
	}
	
	public String xmlDoElemento(String id) throws TopogiggioException, XMLStreamException{
		Element elem = convert.getExistingElement(id);

		// A transformer is returned as the concatenated documents of its windings rather than its
		// own XML, so the result is several XML documents back to back.
		if (elem instanceof Transformer){
			Transformer t = (Transformer)elem;
			StringBuffer ret = new StringBuffer();
			for (Element e : t.getWindings()){
				ret.append(xmlFromElement(e)); 
			}
			return ret.toString();
		}
		
		return xmlFromElement(elem);
	}

	/**
	 * Side must be exactly "DE" or "PARA" in upper case, and the element looked up is id-side; for
	 * example, "L1" with "PARA" reads "L1-PARA".
	 */
	public String xmlDoElemento(String id, String side) throws TopogiggioException, XMLStreamException{
		if (!("DE".equals(side) || "PARA".equals(side)))
			throw new TopogiggioException("Lado deve ser 'de' ou 'para'");

		return xmlFromElement(convert.getExistingElement(id + "-" + side));
	}

	/**
	 * Both ids must name ElementOneNode instances; any other element type fails with a
	 * ClassCastException.
	 */
	public boolean conectadosDiretamente(String id1, String id2) throws TopogiggioException{
		ElementOneNode el1 = (ElementOneNode)convert.getExistingElement(id1);
		ElementOneNode el2 = (ElementOneNode)convert.getExistingElement(id2);
		
		return el1.directlyConnected(el2);
	}
	
	public boolean elementoIncluido(String id) throws TopogiggioException{
		return convert.getExistingElement(id).getIncludeElement();
	}
	
	/**
	 * Finds the connections with different voltages
	 * 
	 * @throws Exception
	 */
	public String conexoesComTensoesDiferentes() throws Exception {
		return new Auditor().auditarConexoesComTensoesDiferentes(builder.getRootRegion());
	}
	
	/**
	 * Finds the transformers with incorrect KV
	 * 
	 * @throws Exception
	 */
	public String transformadoresComTensoesErradas() throws Exception {
		return new Auditor().auditarTransformadoresComTensoesErradas(builder.getRootRegion());
	}

	/**
	 * Finds windings with incorrect KV
	 * 
	 * @throws Exception
	 */
	public String enrolamentosComTensoesErradas() throws Exception {
		return new Auditor().auditarEnrolamentosComTensoesErradas(builder.getRootRegion());
	}
	
	/**
	 * Finds elements with incorrect KV
	 * 
	 * @throws Exception
	 */
	public String maisConexoesComTensoesDiferentes() throws Exception {
		return new Auditor().auditarMaisConexoesComTensoesDiferentes(builder.getRootRegion());
	}
	
	public String geradoresSemTrafoElevador() throws Exception {
		return new Auditor().auditarGeradoresSemTrafoElevador(builder.getRootRegion());
	}
	
	public void printLinhasSemDisjuntoresDeLinha() throws Exception {
		printLista("Advertencia: Linhas sem disjuntor de linha:", new Auditor().auditarLinhasSemDisjuntoresDeLinha(builder.getRootRegion()));
	}
	
	public void printLinhasSemBarramento() throws Exception {
		printLista("Advertencia: Linhas sem barramento:", new Auditor().auditarLinhasSemBarramento(builder.getRootRegion()));
	}
	
	public void printTrafosSemDisjuntor() throws Exception {
		printLista("Advertencia: Trafos sem disjuntor:", new Auditor().auditarTrafosSemDisjuntor(builder.getRootRegion()));
	}
	
	/**
	 * An empty collection gives an empty string, so nothing is printed, not even the heading.
	 */
	public void printLista(String aviso, Collection<?> col) throws Exception {
		String lista = listAsString(col);
		if (lista.length()>0) {
			System.out.println(aviso);
			System.out.println(lista);
		}
	}

	public String listAsString(Collection<?> col) throws Exception {
		return StringUtil.listAsString(col, System.getProperty("line.separator"));
	}
	
	public String disjuntoresComTipoNaoDescoberto() throws Exception {
		return new Auditor().auditarDisjuntoresComTipoNaoDescoberto(builder.getRootRegion());
	}
	
	/**
	 * The id must name a Substation, otherwise the cast throws a ClassCastException.
	 */
	public String getSubstationLinks(String substationId) throws TopogiggioException {
		Substation substation = (Substation)convert.getExistingElement(substationId);
		return substation.getSubstationLinks();
	}
}
