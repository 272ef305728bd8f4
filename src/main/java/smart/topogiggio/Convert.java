/*
 * Drives the conversion. main parses the command line, hands the input directory and optional
 * second file to TopogiggioFacade, builds and filters the topology, writes it to XML and exits
 * with a status code. The work is held by one shared Convert instance whose TopologyBuilder is
 * replaced on each getInstance(builder) call. convert first builds the topology, then runs a fixed
 * sequence of visitors over the root region, each seeing the tree as the previous one left it.
 * output serialises the root region through an indenting StAX writer, and the lookup methods
 * delegate to the current builder.
 */
package smart.topogiggio;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

import javanet.staxutils.IndentingXMLStreamWriter;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.Region;
import smart.topogiggio.topology.TopologyBuilder;
import smart.topogiggio.util.StreamUtil;
import smart.topogiggio.util.StringUtil;
import smart.topogiggio.visitor.BusVisitor;
import smart.topogiggio.visitor.ChickenFootVisitor;
import smart.topogiggio.visitor.FindVoltageVisitor;
import smart.topogiggio.visitor.GeneratorVisitor;
import smart.topogiggio.visitor.HandleFictitiousLinesVisitor;
import smart.topogiggio.visitor.LineVisitor;
import smart.topogiggio.visitor.ReactorVisitor;
import smart.topogiggio.visitor.RemoveStaleReferencesVisitor;
import smart.topogiggio.visitor.ShortCircuitLinksVisitor;
import smart.topogiggio.visitor.ShortCircuitVisitor;
import smart.topogiggio.visitor.SortAssociationsVisitor;
import smart.topogiggio.visitor.SubstationLinkVisitor;
import smart.topogiggio.visitor.SwitchVisitor;
import smart.topogiggio.visitor.TransformerVisitor;
import smart.topogiggio.visitor.Visitor;
import smart.topogiggio.visitor.WindingVisitor;
import smart.topogiggio.visitor.classifiers.ClassifierVisitor138KV;
import smart.topogiggio.visitor.classifiers.ClassifierVisitor13KV;
import smart.topogiggio.visitor.classifiers.ClassifierVisitor230KV;
import smart.topogiggio.visitor.classifiers.ClassifierVisitor26KV;
import smart.topogiggio.visitor.classifiers.ClassifierVisitor500KV;
import smart.topogiggio.visitor.classifiers.ClassifierVisitor69KV;
import smart.util.SmartUtil;

/**
 * Convert topology tables to the smart server data structure
 */
public class Convert {

	/**
	 * Process exit codes: 0 on success, 1 on any fatal error including bad syntax, and 2 when
	 * warnings were recorded or the version was printed.
	 */
	private static final int	EXIT_OK		= 0;
	private static final int	EXIT_ERR	= 1;
	private static final int	EXIT_WARN	= 2;

	private static Logger logger = Logger.getLogger(Convert.class.getName());
	
	private static final String VERSION = "1.3";
	/**
	 * Created lazily and shared by every caller; null until the first getInstance call.
	 */
	private static Convert instance = null;
	
	private TopologyBuilder topologyBuilder;
	
	public static void main(String[] args) {
		String arquivoSaida = "topologia.xml";
		String arquivoChavesTerra = null;
		
		try {
			configLog();
			
			// Options are matched by prefix, so -h and -help both print the syntax, and parsing
			// stops at the first argument not starting with "-". -o and -c consume the next
			// argument. An unknown option, or a value-taking option at the end, calls syntax,
			// which exits with EXIT_ERR.
			int i = 0;
			while (i < args.length && args[i].startsWith("-")) {
				String s = args[i++];
				if (s.startsWith("-h")) {
					syntax();
				} else if (s.startsWith("-v")) {
					System.out.println(version());
					System.exit(EXIT_WARN);
				} else if (s.startsWith("-o")) {
					// check for existence of the parameter
					if (i < args.length)
						arquivoSaida = args[i++];
					else {
						System.err.println("-o requer um nome de aquivo de saida");
						syntax();
					}
				} else if (s.startsWith("-c")) {
					// check for existence of the parameter
					if (i < args.length)
						arquivoChavesTerra = args[i++];
					else {
						System.err.println("-c requer um nome de aquivo de saida");
						syntax();
					}
				}	
			
				else syntax();
			}
			// At least one non-option argument must remain. The last argument, trimmed, is the
			// input directory, so for "-o out.xml dir" i ends at 2 and args[2] is used.
			if (args.length - i < 1) {
				syntax();
			}
			
			// Both settings must be given before construirTopologiaDeTabelaSAGEEmArquivo creates
			// the builder, and gerarTopologia needs the built topology.
			TopogiggioFacade facade = new TopogiggioFacade();
			facade.especificaDiretorioDeEntrada(args[args.length - 1].trim());
			facade.especificaArquivoChavesTerra(arquivoChavesTerra);
			facade.construirTopologiaDeTabelaSAGEEmArquivo();
			facade.gerarTopologia(arquivoSaida);
			
			System.out.println("Saida disponivel no arquivo " + arquivoSaida);
			
			// Warnings do not block output; the file is already written when the process exits
			// with EXIT_WARN.
			if (WarningManager.getInstance().hasWarnings()){
				System.out.println(WarningManager.getInstance().getWarnings());
				System.exit(EXIT_WARN);
			}
				
			System.exit(EXIT_OK);
			
		} catch (Exception ex) {
			// Any exception from parsing, building or writing ends the process with EXIT_ERR after
			// its text is printed.
			fatalError(StringUtil.exceptionToString(ex));
		}
	}
	
	/**
	 * Writes theWholeThing as one indented XML document to the writer from SmartUtil.getWriter. An
	 * IOException passes through unchanged, any other failure is wrapped in TopogiggioException,
	 * and once opened the underlying writer is closed on every path.
	 */
	public void output(String output, Region theWholeThing) throws IOException, TopogiggioException {
		Writer ostream = null;
		try {
			System.out.println("Gerando XML...");
			ostream = new BufferedWriter(SmartUtil.getWriter(output));
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(ostream);
			IndentingXMLStreamWriter indenter = new IndentingXMLStreamWriter(writer); 
			indenter.writeStartDocument();
			theWholeThing.toXml(indenter);
			indenter.writeEndDocument();
			indenter.close();
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new TopogiggioException(ex);
		} finally {
			// closing the XML writer leaves the file open
			if (ostream != null)
				ostream.close();
		}
	}

	private static String version() {
		return "Topogiggio version " + VERSION;
	}
	
	public void solve() throws Exception {
		convert(topologyBuilder);
	}
	
	/**
	 * Returns the shared instance and rebinds its builder, so a later call with another builder
	 * changes what solve, reset and the lookups use for every holder of the instance.
	 */
	public static Convert getInstance(TopologyBuilder topologyBuilder){
		if (instance == null)
			instance = new Convert();
		
		instance.topologyBuilder = topologyBuilder;
		
		return instance;
	}
	
	/**
	 * Sets no builder, so solve, reset and the lookups need an earlier getInstance(builder) call.
	 */
	public static Convert getInstance(){
		if (instance == null)
			instance = new Convert();
		
		return instance;
	}
	
	/**
	 * buildTopology runs outside the try, so its exceptions reach the caller, while an exception
	 * from any visitor ends the process with EXIT_ERR.
	 */
	public void convert(TopologyBuilder topologyBuilder) throws IOException, TopogiggioException{
		
		topologyBuilder.buildTopology();

		try
		{
			// Array order is execution order, and each visitor is applied once to the root region.
			// RemoveStaleReferencesVisitor appears twice: once before voltages are found and again
			// after the link visitors.
			Visitor [] visitors = {
				new HandleFictitiousLinesVisitor(),	// handles fictitious lines
				new ShortCircuitVisitor(),
				new RemoveStaleReferencesVisitor(),	// clean up stale references
										// (lines and breakers removed)
				new FindVoltageVisitor(),			// Find and store voltage levels

				new ClassifierVisitor500KV(), 		// find 500KV elements
				new ClassifierVisitor230KV(), 		// find 230KV elements
				new ClassifierVisitor138KV(), 		// find 138KV elements
				new ClassifierVisitor69KV(),  		// find 69KV elements
				new ClassifierVisitor26KV(),  		// find 26KV elements
				new ClassifierVisitor13KV(),  		// find 13KV elements

				new LineVisitor(),					// establish line-to-line conectivity
				new SwitchVisitor(),   				// establish breaker (2-ended
												// switches)
				new WindingVisitor(),		 		// transfers transformer voltage
												// values to windings
				new ReactorVisitor(),		 		// transfers shunt reactor voltage
												// values to reactor-windings
				new BusVisitor(),
				new GeneratorVisitor(),				// transfers generator voltage
												// values to generator windings
				
				new TransformerVisitor(),			// transfers winding voltage values
												// to transformers
				new SubstationLinkVisitor(),		// establish substation (bus) to 
												// substation (bus) interconnections
				new ShortCircuitLinksVisitor(),		// interconnect elements connected
												// by short circuit elements
				new RemoveStaleReferencesVisitor(),	// delete stale references
				new SortAssociationsVisitor(),
				new ChickenFootVisitor()
				
			};

			System.out.print("Executando filtros");
			// Prints one dot per visitor as progress.
			for (Visitor v : visitors){
				System.out.print('.');
				topologyBuilder.getRootRegion().accept(v);
			}
			System.out.println("ok!");
			
		} catch (Exception ex) {
			logger.error("Exception in convert: " + ex.toString());
			ex.printStackTrace();
			System.exit(EXIT_ERR);
		}

	}

	/**
	 * Loads log4j settings from the log.prop resource through StreamUtil; main calls it, and so
	 * does every TopogiggioFacade constructor.
	 */
	public static void configLog() throws Exception {
		String LOG_CONFIG_FILE="log.prop";
		PropertyConfigurator.configure(StreamUtil.getResourceAsStream(LOG_CONFIG_FILE));
	}

	/**
	 * Never returns normally, because fatalError exits with EXIT_ERR.
	 */
	private static void syntax() {
		fatalError("Sintaxe: java toppogiggio.Convert [-help] [-versao] [-o arquivoSaida] [-c arquivoChavesTerra] diretorio");
	}

	/**
	 * Prints the message and a blank line to stderr, then exits with EXIT_WARN.
	 */
	public static void warningError(String s) {
		System.err.println(s);
		System.err.println();
		System.exit(EXIT_WARN);
	}

	public static void fatalError(String s) {
		System.err.println(s);
		System.err.println();
		System.exit(EXIT_ERR);
	}

	public TopologyBuilder getTopologyBuilder() {
		return topologyBuilder;
	}
	
	public void reset(){
		topologyBuilder.reset();
	}
	
	public Element getElement(String id){
		return topologyBuilder.getElement(id);
	}
	
	/**
	 * Turns a missing id into a TopogiggioException that names it, so callers get a non-null
	 * element or an exception.
	 */
	public Element getExistingElement(String id) throws TopogiggioException{
		Element e = getElement(id);
		if (e == null)
			throw new TopogiggioException("Nao pode achar elemento <" + id + ">");
		
		return e;
	}
}
