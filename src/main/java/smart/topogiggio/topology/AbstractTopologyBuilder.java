package smart.topogiggio.topology;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.Node;
import smart.topogiggio.bo.Region;
import smart.topogiggio.bo.Substation;
import smart.topogiggio.util.StreamUtil;
import smart.topogiggio.visitor.SubstituteNodeReferencesVisitor;
import smart.util.SmartUtil;

public abstract class AbstractTopologyBuilder implements TopologyBuilder {
	static Logger logger = Logger.getLogger(AbstractTopologyBuilder.class
			.getName());

	// arquivo de propriedades do topology
	private static final String topologyPropFile = "topology.prop";
	
	// defaults
	public static final String DEFAULT_EXCLUSION_FILE = "excluir.txt";
	public static final String DEFAULT_SHORT_CIRCUIT_FILE = "curtocircuitar.txt";

	
	protected Map<String, Element> allElements;

	private HashMap<String, Node> nodes;

	protected Region rootRegion;

	private String fictitiousLinePattern;

	
	protected List<Pattern> elementsToExcludeList; // elementos a serem ignorados
	
	protected List<Pattern> elementsToShortCircuitList; // elementos a serem curto-circuitados
	
	private String exclusionFile;
	private String shortCircuitFile;

	public abstract void reset();

	public abstract void buildTopology() throws IOException, TopogiggioException;
	
	/**
	 * Constructor for AbstractTopologyBuilder.
	 */
	public AbstractTopologyBuilder() throws TopogiggioException, IOException {

		// Order matters: the maps must exist first, and the properties must load before the lists.
		// The file names of both lists come from topology.prop.
		initNodes();
		initAllElements();

		// define os padroes do objeto
		initTopologyProperties();

		// carrega as listas de elementos a serem ignorados e a serem shortcircuited
		elementsToExcludeList = loadElementsFromFile(exclusionFile);
		elementsToShortCircuitList = loadElementsFromFile(shortCircuitFile);
		
	}

	
	/**
	 * Carrega uma lista de expressoes regulares, uma por linha;
	 * linhas vazias e iniciadas por '#' sao ignoradas.
	 * @param fileName
	 * @return List<Pattern>
	 * @throws IOException
	 */
	private List<Pattern> loadElementsFromFile(String fileName) throws IOException {
		String line;
		List<Pattern> list = new LinkedList<Pattern>();
		
		
		// Lines are trimmed first, so indented "#" lines are also comments. Each remaining line is
		// compiled as a regex, and a malformed one throws PatternSyntaxException and aborts
		// construction. The file is closed on either path.
		try (BufferedReader file = new BufferedReader(SmartUtil.getReader(fileName))) {
			while( (line = file.readLine()) != null ) {
				line = line.trim();
				if ( line.length() <= 0 ) continue;
				if ( line.charAt(0) == '#' ) continue;
				list.add(Pattern.compile(line));
			}
		}
		
		return list;
	}

	/**
	 * 
	 * Pegar as informacoes de topology.prop. 
	 */
	private void initTopologyProperties() throws TopogiggioException, IOException {
		Properties prop = new Properties();
		
		try (BufferedInputStream in = new BufferedInputStream(StreamUtil.getResourceAsStream(topologyPropFile))) {
			prop.load( in );
		}
		
		// Missing keys fall back to the defaults below.
		fictitiousLinePattern = prop.getProperty("fictitiousLine", "");
		exclusionFile = prop.getProperty("exclusionFile", DEFAULT_EXCLUSION_FILE); 
		shortCircuitFile = prop.getProperty("shortCircuitFile", DEFAULT_SHORT_CIRCUIT_FILE);

	}
	
	/**
	 * padrÃ£o de expressÃ£o regular que casa nomes de linhas fictÃ­cias.
	 * @return String
	 */
	public String getFictitiousLinePattern() {
		return fictitiousLinePattern;
	}
	
	
	private void initNodes() {
		nodes = new HashMap<String, Node>();
	}

	private void initAllElements() {
		allElements = new HashMap<String, Element>();
	}

	/**
	 * 
	 * @see smart.topogiggio.topology.TopologyBuilder#getNode(String)
	 */
	public Node getNode(String nodeID) {
		// Nodes are created lazily through makeNode, so subclasses choose the type. The same id
		// always returns the same instance.
		if (!nodes.containsKey(nodeID)) {
			nodes.put(nodeID, makeNode(nodeID));
		}

		return nodes.get(nodeID);
	}


	/**
	 * MÃ©todo via SNAME. A subestaÃ§Ã£o idealmente nÃ£o precisarÃ¡ 
	 * ser fornecida.
	 * @param nodeNumber
	 * @param substationID
	 * @return Node
	 */
	public Node getNode(String nodeNumber, String substationID) {
		return getNode(nodeId(nodeNumber, substationID));
	}

	protected String nodeId(String nodeNumber, String substationID) {
		// Example: node "12" in substation "ABC" gives "12-ABC".
		return nodeNumber + "-" + substationID;
	}

	/**
	 * Este Ã© o mÃ©todo "factory" para criar Nodes.
	 * Permite que uma classe derivada crie uma subclasse de Node,
	 * bastando sobrescrever este mÃ©todo.
	 * O ID deste mÃ©todo Ã© idealmente aquele gerado por nodeId().
	 * @param nodeId
	 * @return Node
	 */
	protected Node makeNode(String nodeId) {
		return new Node(nodeId);
	}
	

	protected Substation makeSubstation(String id) {
		return new Substation(id);
	}
	
	
	// a implementação padrão do getElement
	// pode ser substituída por versões específicas de topologyBuilder
	/**
	 * @see smart.topogiggio.topology.TopologyBuilder#getElement(String)
	 */
	public Element getElement(String id) {
		// Returns null for unknown ids.
		return allElements.get(id);
	}


	protected void warningError(String message) {
		Convert.warningError(message);
	}	

	/**
	 * Substitui todas as referÃªncias ao nodo oldNode pelo nodo newNode.
	 * @param oldNode
	 * @param newNode
	 */
	public void substituteNodeReferences(Node oldNode, Node newNode) throws TopogiggioException {
		// rootRegion must already be set by the subclass; the visitor walks the whole region tree.
		rootRegion.accept(new SubstituteNodeReferencesVisitor(oldNode, newNode));
	}

	public Region getRootRegion() {
		return rootRegion;
	}
	
	/**
	 * Escreve o gráfico resultante no formato dot.
	 * @param out
	 * @throws IOException
	 */
	public void writeDotFile(Writer out) throws IOException {
		// One edge is written per element/node pair, from the element id to the node's toString.
		// The writer is flushed but not closed, which is left to the caller.
		out.write("digraph Topologia {\n");
		out.write("size=\"11,11\"\n");
		
		for( Iterator<Node> i = nodes.values().iterator(); i.hasNext(); ) {
			Node node = i.next();
			for( Iterator<Element> j = node.getElements().iterator(); j.hasNext(); ) {
				Element e = j.next();
				out.write("\"" + e.getId() + "\" -> \"" + node + "\"\n");
			}
		}
		
		out.write("}\n");
		out.flush();
	}
}
