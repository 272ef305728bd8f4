/*
 * Builds a tree of regions, substations and their devices from a directory of .dat tables. Each
 * table is a list of name=value lines in which a tag line opens a new item. Each load method turns
 * one file into a list of small item records, and each process method turns those records into
 * elements, registering every one in allElements through aNewElement. The process steps share
 * lookup tables and must run in the order buildTopology uses: INS creates regions and substations,
 * EST maps stations to them, PDS stores normal switch states and fixes the ground-transformer set,
 * and LIG fills connectionTable, which every later device step reads to find its connectivity
 * nodes. Ground switches named in an optional configuration file are injected as extra PDS, LIG
 * and CNC records, so they travel the same path as switches read from the files.
 */
package smart.topogiggio.topology;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.UnknownDeviceException;
import smart.topogiggio.bo.Bus;
import smart.topogiggio.bo.Company;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.GroundTransformer;
import smart.topogiggio.bo.Node;
import smart.topogiggio.bo.Region;
import smart.topogiggio.bo.Substation;
import smart.topogiggio.bo.TransmissionLine;
import smart.util.SmartUtil;

/**
 * Construtor de topologias a partir de arquivos de dados organizados nos
 * moldes da CHESF.
 *
 * - data file names must look like this (all lowercase): ins.dat, pds.dat, etc.
 * - devices are connected to CONNECTIVITY NODES
 */
public class SageFileTopologyBuilder extends CHESFTopologyBuilder {
	static Logger logger = Logger.getLogger(SageFileTopologyBuilder.class.getName());

	// pattern para valores com campos separados por ':'
	private static Pattern regex = Pattern.compile("[^:]*:([^:]*:?){2,5}");

	/**
	 * Path of the optional ground-switch configuration; it stays null with the one-argument
	 * constructor, which makes loadGroundSwitches return at once.
	 */
	private String groundSwitchConfFileName;

	/**
	 * Directory holding the .dat files; each loader opens dirName + "/" + its table's file name.
	 */
	private String dirName;
	// tabela de 'normal states' de switches (que em potencial podem ser
	// transformadores terra)
	private Map<String, String> normalStateTable;
	// tabela de conexoes equipamento-estacao -> [conn0, conn1, ...]
	private Map<String, List<String>> connectionTable;
	/**
	 * Ground switch name mapped to the ids of its neighbouring equipment, as read from the
	 * configuration file; each key later yields synthetic PDS, LIG and CNC records.
	 */
	private Map<String, List<String>> groundSwitchesMap;
	// lista dos transformadores terra (sem estado nem substation)
	private Set<String> groundTransformers = null;
	// tabela estacao -> subestacao
	private Map<String, Substation> stationMap;

	/**
	 * Fixed lower-case table file names, all resolved under dirName by the loaders below.
	 */
	private static final String INS_FILE_NAME = "ins.dat";
	private static final String PDS_FILE_NAME = "pds.dat";
	private static final String LIG_FILE_NAME = "lig.dat";
	private static final String EST_FILE_NAME = "est.dat";
	private static final String CNC_FILE_NAME = "cnc.dat";
	private static final String SBA_FILE_NAME = "sba.dat";
	private static final String LTR_FILE_NAME = "ltr.dat";
	private static final String TR2_FILE_NAME = "tr2.dat";
	private static final String TR3_FILE_NAME = "tr3.dat";
	private static final String CAR_FILE_NAME = "car.dat";
	private static final String REA_FILE_NAME = "rea.dat";
	private static final String BCP_FILE_NAME = "bcp.dat";
	private static final String CRE_FILE_NAME = "cre.dat";
	private static final String CSI_FILE_NAME = "csi.dat";
	private static final String UGE_FILE_NAME = "uge.dat";

	public SageFileTopologyBuilder(String dirName,
			String groundSwitchConfFileName) throws TopogiggioException,
			IOException {
		// The delegated constructor already ran loadGroundSwitches while the file name was still
		// null, so it read nothing; the map is replaced and the file is read here, after the name
		// is set.
		this(dirName);
		this.groundSwitchConfFileName = groundSwitchConfFileName;
		this.groundSwitchesMap = new HashMap<String, List<String>>();
		loadGroundSwitches();
	}

	public SageFileTopologyBuilder(String dirName)
			throws TopogiggioException, IOException {
		// The lookup tables start empty and are filled only by buildTopology; groundTransformers
		// stays null until process_PDS first computes it.
		this.dirName = dirName;
		logger.debug("SageFileTopologyBuilder");
		this.normalStateTable = new HashMap<String, String>();
		this.connectionTable = new HashMap<String, List<String>>();
		this.stationMap = new HashMap<String, Substation>();
		this.groundSwitchesMap = new HashMap<String, List<String>>();
		// groundSwitchConfFileName is still null at this point, so this call returns without
		// reading anything.
		loadGroundSwitches();
	}

	private void loadGroundSwitches() throws IOException {
		// Reads lines of the form name=equipA,equipB, skipping blank and '#' lines; every other
		// line must contain a '=' followed by a value, since tokens[1] is read unconditionally. A
		// repeated name replaces the earlier entry. Example: "G1=X,Y" maps G1 to [X, Y].
		if (this.groundSwitchConfFileName == null) return;

		String line = "";
		try (BufferedReader reader = new BufferedReader(new FileReader(
				groundSwitchConfFileName))) {
			while ((line = reader.readLine()) != null) {
				if (line.trim().startsWith("#") || line.trim().equals(""))
					continue;
				String[] tokens = line.split("=");
				groundSwitchesMap.put(tokens[0], Arrays.asList(tokens[1].split(",")));
			}
		}
	}

	/**
	 * Does nothing for this builder; the tables filled by a build are kept.
	 */
	@Override
	public void reset() {
	}

	/**
	 * Builds the tree of Element objects from the data files.
	 */
	@Override
	public void buildTopology() throws IOException, TopogiggioException {
		/* construct rootRegion */
		rootRegion = new Company("CHESF");
		logger.debug("buildTopology");

		// INS must come first because EST looks its substations up with getElement, and EST must
		// precede LIG because addConnection records a node only when the station resolves to a
		// substation.
		logger.debug("process INS");
		process_INS_Table(rootRegion);

		logger.debug("process EST");
		process_EST_Table(rootRegion);

		// PDS must precede CNC and SBA: it stores the normal states CNC reads and builds the
		// ground-transformer set that SBA draws from.
		logger.debug("process PDS");
		process_PDS_Table(rootRegion);

		logger.debug("process LIG");
		process_LIG_Table(rootRegion);

		logger.debug("process CNC");
		process_CNC_Table(rootRegion);
		logger.debug("process SBA");
		process_SBA_Table(rootRegion);
		logger.debug("process LTR");
		process_LTR_Table(rootRegion);
		logger.debug("process TR2");
		process_TR2_Table(rootRegion);
		logger.debug("process TR3");
		process_TR3_Table(rootRegion);
		logger.debug("process CAR");
		process_CAR_Table(rootRegion);
		logger.debug("process REA");
		process_REA_Table(rootRegion);
		logger.debug("process BCP");
		process_BCP_Table(rootRegion);
		logger.debug("process CRE");
		process_CRE_Table(rootRegion);
		logger.debug("process CSI");
		process_CSI_Table(rootRegion);
		logger.debug("process UGE");
		process_UGE_Table(rootRegion);

		// groundTransformers is non-null here because process_PDS built it; the ids still left are
		// those no SBA bus claimed.
		if (!groundTransformers.isEmpty()) {
			logger.warn("Trafos terra não utilizados:" + groundTransformers);
		}
	}

	private void process_INS_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		// Only items whose TELA contains a '/' become substations; the text before the first '/'
		// names the region, which is created under rootRegion when getElement does not find it.
		// Example: TELA "R1/S" places the substation in region R1.
		List<ItemINS> table = loadINSTable();

		// popular com as substations
		for (int i = 0; i < table.size(); i++) {
			ItemINS item = table.get(i);
			if (item.tela == null) {
				continue;
			}
			// procurar regiao se ainda nao existe
			int indexSlash = item.tela.indexOf('/');
			if (indexSlash < 0) {
				continue;
			}
			String regionName = item.tela.substring(0, indexSlash);
			Element region = this.getElement(regionName);
			if (region == null) {
				// controle nao conhece essa regiao
				region = makeRegion(rootRegion, regionName);
			}
			// instantiate a new substation
			Element substation = makeSubstation(item.name);
			// The INS ID becomes the substation id, which addConnection later combines into node
			// ids.
			substation.setId(item.id);
			region.addElement(substation);
			this.aNewElement(substation);
		}
	}

	private void process_PDS_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		// Later entries for the same id overwrite earlier ones, so the synthetic ground-switch
		// entries that loadPDSTable appends win over any file value.
		List<ItemPDS> table = loadPDSTable();

		// popular com os estados normais
		for (int i = 0; i < table.size(); i++) {
			ItemPDS item = table.get(i);
			normalStateTable.put(item.id, item.normalState);
		}
		// Builds and caches the ground-transformer set now, from the keys just stored; it is not
		// rebuilt when the table changes later.
		this.getGroundTransformers();
	}

	private void process_LIG_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		// Each LIG row appends one node to the list for its equipment at its station, so the order
		// of rows decides which node becomes connection 0 and which becomes connection 1.
		List<ItemLIG> table = loadLIGTable();

		// popular com as conexoes
		for (int i = 0; i < table.size(); i++) {
			ItemLIG item = table.get(i);
			// FIXME: como verificar se eh mesmo terminal???
			addConnection(item.id, item.equipment, item.station);
		}
	}

	private void process_EST_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<ItemEST> table = loadESTTable();

		// popular com as stations
		for (int i = 0; i < table.size(); i++) {
			ItemEST item = table.get(i);
			// A station whose INS is not found is stored with a null substation, so every device
			// at that station later counts as having no substation.
			stationMap.put(item.id, (Substation) this.getElement(item.substation));
		}
	}

	private void process_CNC_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<ItemCNC> table = loadCNCTable();
		for (int i = 0; i < table.size(); i++) {
			ItemCNC item = table.get(i);
			// Items for which the inherited skipID returns true are ignored; every device table
			// below applies this check first.
			if (skipID(item.id)) {
				continue;
			}
			Substation substation = getSubstationFromStation(item.station);
			if (substation == null) {
				logger.warn("CNC com EST estranho (sem subestacao)(" + item.id + ")");
				continue;
			}
			// A missing state defaults to open, and any state other than "F" is also passed on as
			// "A".
			String state = this.normalStateTable.get(item.id);
			if (state == null) {
				// se nao pode achar o switch, resta assumir
				// um estado inicial = aberto (ja que o status nao
				// foi definido por ninguem!)
				state = "A";
			}
			// A switch needs two nodes at its own station, entries 0 and 1 of its LIG list; a
			// switch with fewer is logged and left out rather than aborting the build.
			String nodeID1 = this.getConnection(item.id, item.station, 0);
			String nodeID2 = this.getConnection(item.id, item.station, 1);
			if (nodeID1 == null || nodeID2 == null) {
				logger.warn("CNC sem 2 conexoes(" + item.id + ")");
				continue;
			}

			logger.debug("add device " + item.id + " nodes " + nodeID1 + ", " + nodeID2);
			// Type code 1 is used only for TIPO "DISJ"; every other type, including the "CHAVE"
			// given to configured ground switches, becomes 3.
			Element newElement = substation.addDevice(item.id,
			// tipo;
					"DISJ".equals(item.type) ? 1
							// Seccionador
							: 3,
					"F".equals(state) ? "F"
							// estado; (A = Aberto, F = Fechado)
							: "A", nodeID1, nodeID2);
			this.aNewElement(newElement);
		}
	}

	private void process_SBA_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<ItemSBA> table = loadSBATable();
		for (int i = 0; i < table.size(); i++) {
			ItemSBA item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}
			Substation substation = getSubstationFromStation(item.station);
			if (substation == null) {
				logger.warn("SBA com EST estranho (sem subestacao)(" + item.id + ")");
				continue;
			}
			// A bus uses only its first node, and unlike CNC a missing node aborts the whole build
			// with an exception.
			String nodeID1 = this.getConnection(item.id, item.station, 0);
			if (nodeID1 == null) {
				throw new TopogiggioException("SBA sem conexoes(" + item.id + ")");
			}
			Bus newBus = (Bus) substation.addBus(item.id, busType(item.id, item.type),
			// nodeID
					nodeID1);
			// insert also GroundTransformers
			for (String gt : this.getAllGroundTransformersFor(item.id)) {
				GroundTransformer newGt = (GroundTransformer) substation
						.addGroundTransformer(gt, nodeID1);
				newBus.addGroundTransformer(newGt);
				// placed: only those that no bus takes are reported as unused
				groundTransformers.remove(gt);
			}
			this.aNewElement(newBus);
		}
	}

	private void process_LTR_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<ItemLTR> table = loadLTRTable();

		for (int i = 0; i < table.size(); i++) {
			ItemLTR item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}
			// A missing DE substation aborts the build, while a missing PARA substation only logs
			// a warning and skips the line.
			Substation fromSubstation = getSubstationFromStation(item.fromStation);
			if (fromSubstation == null) {
				throw new TopogiggioException("LTR sem subestacao DE" + item.id + ")");
			}
			Substation toSubstation = getSubstationFromStation(item.toStation);
			if (toSubstation == null) {
				logger.warn("LTR sem subestacao PARA" + item.id + ")");
				continue;
			}
			String fromNodeNumber = this.getConnection(item.id, item.fromStation, 0);
			Node fromNode = this.getNode(fromNodeNumber);
			String toNodeNumber = this.getConnection(item.id, item.toStation, 0);
			Node toNode = this.getNode(toNodeNumber);
			// The line is modelled as two halves, one in each substation, both ending at a shared
			// node named "SPECIAL-" plus the line id. Example: line L1 yields halves
			// fromNode→SPECIAL-L1 and toNode→SPECIAL-L1, which join through that node.
			Node glue = this.getNode("SPECIAL-" + item.id);
			// fromSubstation
			TransmissionLine fromLine = fromSubstation.makeLine(// id
					item.id,
					// fromStation
					fromSubstation,
					// toStation
					toSubstation,
					// fromNode
					fromNode,
					// toNode
					glue,
					// boolean fictitious
					isFictitiousLine(item.id));
			this.aNewElement(fromLine);
			// each half is also found by the line id and the side (facade xmlDoElemento)
			this.allElements.put(item.id + "-DE", fromLine);
			// toSubstation
			TransmissionLine toLine = toSubstation.makeLine(// id
					item.id,
					// fromStation
					fromSubstation,
					// toStation
					toSubstation,
					// fromNode
					toNode,
					// toNode
					glue,
					// boolean fictitious
					isFictitiousLine(item.id));
			this.aNewElement(toLine);
			this.allElements.put(item.id + "-PARA", toLine);
		}
	}

	private void process_CAR_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<Item_ID_EST> table = load_ID_EST_Table(CAR_FILE_NAME, "CAR");

		for (int i = 0; i < table.size(); i++) {
			Item_ID_EST item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}

			Substation substation = getSubstationFromStation(item.station);
			if (substation == null) {
				throw new TopogiggioException("CAR com EST estranho (sem subestacao)("
						+ item.id + ")");
			}
			// A load is built as a one-ended line: the far substation and the far node are both
			// null.
			String nodeID = this.getConnection(item.id, item.station, 0);
			if (nodeID == null) {
				throw new TopogiggioException("CAR sem conexoes(" + item.id + ")");
			}
			TransmissionLine line = substation.makeLine(// id
					item.id,
					// fromStation
					substation,
					// toStation
					null,
					// fromNode
					getNode(nodeID),
					// toNode
					null,
					// boolean fictitious
					isFictitiousLine(item.id));
			this.aNewElement(line);
		}
	}

	private void process_TR2_Table(Region rootRegion)
			throws IOException, TopogiggioException {

		List<ItemTR2> table = loadTR2Table();

		for (int i = 0; i < table.size(); i++) {
			ItemTR2 item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}

			// The raw id goes through the inherited canonicalTransformerName. A row is skipped
			// without error when the Convert singleton already returns an element for that
			// canonical id.
			String id = canonicalTransformerName(item.id);
			logger.debug("adding 2-winding transformer <" + id + ">");
			if (Convert.getInstance().getElement(id) != null) continue;

			Substation substation = getSubstationFromStation(item.primary);
			if (substation == null) {
				throw new TopogiggioException("TR2 com PRIM estranho (sem subestacao)("
						+ item.id + ")");
			}

			String nodeID1;
			String nodeID2;
			// When both windings sit on the same station they share one LIG list, so the secondary
			// takes entry 1 instead of entry 0.
			if (item.primary.equals(item.secondary)) {
				// um element com dois ends no mesmo connectivity node!
				nodeID1 = this.getConnection(item.id, item.primary, 0);
				nodeID2 = this.getConnection(item.id, item.secondary, 1);
			} else {
				nodeID1 = this.getConnection(item.id, item.primary, 0);
				nodeID2 = this.getConnection(item.id, item.secondary, 0);
			}
			if (nodeID1 == null || nodeID2 == null) {
				throw new TopogiggioException("TR2 sem 2 conexoes(" + item.id + ")");
			}

			logger.debug("adding transformer, nodes " + nodeID1 + ", " + nodeID2);
			Element newElement = substation.addTransformer(
			// id
					id,
					// node1
					nodeID1,
					// node2
					nodeID2,
					// node3
					"");
			this.aNewElement(newElement);
		}
	}

	private void process_TR3_Table(Region rootRegion)
			throws IOException, TopogiggioException {

		List<ItemTR3> table = loadTR3Table();

		for (int i = 0; i < table.size(); i++) {
			ItemTR3 item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}
			// Unlike TR2, the raw id is used with no canonical name and no Convert check. Each
			// winding takes entry 0 of its own station's list, so two windings on the same station
			// would both get entry 0.
			logger.debug("adding 3-winding transformer <" + item.id + ">");
			Substation substation = getSubstationFromStation(item.primary);
			if (substation == null) {
				throw new TopogiggioException("TR3 com PRIM estranho (sem subestacao)("
						+ item.id + ")");
			}
			String nodeID1 = this.getConnection(item.id, item.primary, 0);
			String nodeID2 = this.getConnection(item.id, item.secondary, 0);
			String nodeID3 = this.getConnection(item.id, item.tertiary, 0);
			if (nodeID1 == null || nodeID2 == null || nodeID3 == null) {
				throw new TopogiggioException("TR3 sem 3 conexoes(" + item.id + ")");
			}

			Element newElement = substation.addTransformer(
			// id
					item.id,
					// node1
					nodeID1,
					// node2
					nodeID2,
					// node3
					nodeID3);
			this.aNewElement(newElement);
		}
	}

	private void process_REA_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<Item_ID_EST> table = load_ID_EST_Table(REA_FILE_NAME, "REA");
		for (int i = 0; i < table.size(); i++) {
			Item_ID_EST item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}
			Substation substation = getSubstationFromStation(item.station);
			if (substation == null) {
				throw new TopogiggioException("REA com EST estranho (sem subestacao)("
						+ item.id + ")");
			}
			String nodeID = this.getConnection(item.id, item.station, 0);
			if (nodeID == null) {
				throw new TopogiggioException("REA sem conexoes(" + item.id + ")");
			}
			// REA and BCP items are handled by identical code and both become shunts attached at
			// their first node.
			Element newElement = substation.addShunt(item.id,
			/* nodeID */
			nodeID);
			this.aNewElement(newElement);
		}
	}

	private void process_BCP_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<Item_ID_EST> table = load_ID_EST_Table(BCP_FILE_NAME, "BCP");
		for (int i = 0; i < table.size(); i++) {
			Item_ID_EST item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}
			Substation substation = getSubstationFromStation(item.station);
			if (substation == null) {
				throw new TopogiggioException("BCP com EST estranho (sem subestacao)("
						+ item.id + ")");
			}
			String nodeID = this.getConnection(item.id, item.station, 0);
			if (nodeID == null) {
				throw new TopogiggioException("REA sem conexoes(" + item.id + ")");
			}
			Element newElement = substation.addShunt(item.id,
			/* nodeID */
			nodeID);
			this.aNewElement(newElement);
		}
	}

	private void process_CRE_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<Item_ID_EST> table = load_ID_EST_Table(CRE_FILE_NAME, "CRE");
		for (int i = 0; i < table.size(); i++) {
			Item_ID_EST item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}
			Substation substation = getSubstationFromStation(item.station);
			if (substation == null) {
				throw new TopogiggioException("CRE com EST estranho (sem subestacao)("
						+ item.id + ")");
			}
			String nodeID = this.getConnection(item.id, item.station, 0);
			if (nodeID == null) {
				throw new TopogiggioException("CRE sem conexoes(" + item.id + ")");
			}
			// CRE, CSI and UGE share the same generator path and differ only in the type code
			// passed: 7 here, 9 for CSI and 8 for UGE.
			Element newElement = substation.addGenerator(item.id,
			/* genType, nodeID */
			7, nodeID);
			this.aNewElement(newElement);
		}
	}

	private void process_CSI_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<Item_ID_EST> table = load_ID_EST_Table(CSI_FILE_NAME, "CSI");
		for (int i = 0; i < table.size(); i++) {
			Item_ID_EST item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}
			Substation substation = getSubstationFromStation(item.station);
			if (substation == null) {
				throw new TopogiggioException("CSI com EST estranho (sem subestacao)("
						+ item.id + ")");
			}
			String nodeID = this.getConnection(item.id, item.station, 0);
			if (nodeID == null) {
				throw new TopogiggioException("CSI sem conexoes(" + item.id + ")");
			}
			Element newElement = substation.addGenerator(item.id,
			/* genType, nodeID */
			9, nodeID);
			this.aNewElement(newElement);
		}
	}

	private void process_UGE_Table(Region rootRegion)
			throws IOException, TopogiggioException {
		List<Item_ID_EST> table = load_ID_EST_Table(UGE_FILE_NAME, "UGE");
		for (int i = 0; i < table.size(); i++) {
			Item_ID_EST item = table.get(i);
			if (skipID(item.id)) {
				continue;
			}
			Substation substation = getSubstationFromStation(item.station);
			if (substation == null) {
				throw new TopogiggioException("UGE com EST estranho (sem subestacao)("
						+ item.id + ")");
			}
			String nodeID = this.getConnection(item.id, item.station, 0);
			if (nodeID == null) {
				throw new TopogiggioException("UGE sem conexoes(" + item.id + ")");
			}
			Element newElement = substation.addGenerator(item.id,
			/* genType, nodeID */
			8, nodeID);
			this.aNewElement(newElement);
		}
	}

	private String getConnection(String id, String station, int i) {
		// Returns the i-th node id recorded for the equipment at that station, or null when the
		// pair has no list or fewer than i+1 entries; callers treat null as a missing connection.
		List<String> list = this.connectionTable.get(getConnectionKey(id, station));
		if (list == null) {
			return null;
		}
		if (i >= list.size()) {
			return null;
		}
		return list.get(i);
	}

	/**
	 * Pega a chave da connectionTable
	 * 
	 * @param id id do equipamento
	 * @param station estacao
	 * @return chave no formato id-estacao
	 */
	private String getConnectionKey(String id, String station) {
		return id + "-" + station;
	}

	/**
	 * Pega a substation dado a station
	 * 
	 * @param station estacao
	 * @return a substation, ou null se desconhecida
	 */
	private Substation getSubstationFromStation(final String station) {
		return this.stationMap.get(station);
	}

	private void addConnection(String id, String equipment, String station) {
		// FIXME : as conexoes potencialmente dependem do estado do EQP
		String key = getConnectionKey(equipment, station);
		logger.debug("addConnection: key: " + key);
		List<String> connectionList = this.connectionTable.get(key);
		if (connectionList == null) {
			connectionList = new ArrayList<String>();
			this.connectionTable.put(key, connectionList);
		}
		Substation substation = getSubstationFromStation(station);
		if (substation != null) {
			// The node id comes from the LIG row id and the substation id through the inherited
			// nodeId; ground-switch rows reuse a neighbour's LIG id for this reason.
			String nodeId = nodeId(id, substation.getId());
			logger.debug("addConnection " + nodeId);
			connectionList.add(nodeId);
		}
	}

	private Element makeRegion(Region topRegion, String regionName) {
		// The new region is attached under topRegion and registered in allElements.
		Element newElement = new Region(14, 10,
				regionName);
		topRegion.addElement(newElement);
		this.aNewElement(newElement);
		return newElement;
	}

	private void aNewElement(Element newElement) {
		logger.debug("key " + newElement.getKey());
		// Elements are stored under getKey, so a second element with the same key replaces the
		// first.
		this.allElements.put(newElement.getKey(), newElement);
	}

	/////////////////////////////////////////////////////////////////////////
	/* bellow are the classes defining the structure of the data files     */
	/////////////////////////////////////////////////////////////////////////

	class ItemINS {
		String id;
		String name;
		/**
		 * TELA value; the part before the first '/' gives the region name.
		 */
		String tela;
	}

	class ItemPDS {
		String id;
		/**
		 * STINI value; process_CNC treats only "F" as closed.
		 */
		String normalState;
	}

	class ItemLIG {
		String id;
		/**
		 * EQP value: the equipment this LIG row connects.
		 */
		String equipment;
		/**
		 * EST value of the row, which forms part of the connectionTable key together with the
		 * equipment.
		 */
		String station;
	}

	class ItemCNC {
		String id;
		/**
		 * TIPO value; only "DISJ" selects switch type code 1.
		 */
		String type;
		String station;
	}

	class ItemEST {
		String id;
		/**
		 * INS value: the id of the substation that owns this station.
		 */
		String substation;
	}

	class ItemSBA {
		String id;
		String station;
		/**
		 * TIPO value, set to "REAL" when the item lacks one, and passed to busType.
		 */
		String type;
	}

	class ItemLTR {
		String id;
		/**
		 * DE station, the end whose substation is mandatory.
		 */
		String fromStation;
		/**
		 * PARA station; when it has no substation the line is skipped.
		 */
		String toStation;
	}

	class ItemTR2 {
		String id;
		/**
		 * PRIM station; it also decides which substation receives the transformer.
		 */
		String primary;
		String secondary;
	}

	class ItemTR3 {
		String id;
		String primary;
		String secondary;
		String tertiary;
	}

	class Item_ID_EST {
		/**
		 * Shared record for the CAR, REA, BCP, CRE, CSI and UGE tables, which only need an id and
		 * a station.
		 */
		String id;
		String station;
	}

	/////////////////////////////////////////////////////////////////////////
	/* bellow are the methods   that read the table files    */
	/////////////////////////////////////////////////////////////////////////

	private List<ItemINS> loadINSTable()
			throws IOException, TopogiggioException {
		// All loaders follow one scheme: a line named with the table tag starts a new item, later
		// ID and field lines fill it, and other names are ignored. A field line before the first
		// tag line has no item to fill, so each file must begin with a tag line.
		String fileName = this.dirName + "/" + INS_FILE_NAME;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<ItemINS> table = new ArrayList<ItemINS>();
		ItemINS item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if ("INS".equals(pair.name)) {
				item = new ItemINS();
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("NOME".equals(pair.name)) {
				item.name = pair.value;
				continue;
			}
			if ("TELA".equals(pair.name)) {
				item.tela = pair.value;
				continue;
			}
		}
		reader.close();
		return table;
	}

	private List<ItemPDS> loadPDSTable()
			throws IOException, TopogiggioException {
		String fileName = this.dirName + "/" + PDS_FILE_NAME;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<ItemPDS> table = new ArrayList<ItemPDS>();
		ItemPDS item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if ("PDS".equals(pair.name)) {
				item = new ItemPDS();
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("STINI".equals(pair.name)) {
				item.normalState = pair.value;
				continue;
			}
		}
		reader.close();

		// Adiciona itens que representam o estado "Normal aberto" das chaves de terra
		for (String groundSwName : this.groundSwitchesMap.keySet()) {
			loadGroundSwitchesPDSTable(table, groundSwName);
		}

		return table;
	}

	private void loadGroundSwitchesPDSTable(List<ItemPDS> table, String groundSwName) {
		ItemPDS itemPDS = new ItemPDS();
		itemPDS.id = groundSwName;
		// FIXME: colocar estado normal da configuracao
		itemPDS.normalState = "A";
		table.add(itemPDS);
	}

	private List<ItemLIG> loadLIGTable()
			throws IOException, TopogiggioException {
		String fileName = this.dirName + "/" + LIG_FILE_NAME;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<ItemLIG> table = new ArrayList<ItemLIG>();
		ItemLIG item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if ("LIG".equals(pair.name)) {
				item = new ItemLIG();
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("EQP".equals(pair.name)) {
				item.equipment = pair.value;
				continue;
			}
			if ("EST".equals(pair.name)) {
				item.station = pair.value;
				continue;
			}
		}
		reader.close();

		// Adiciona itens que representam Id's das chaves de terra
		for (String groundSwName : this.groundSwitchesMap.keySet()) {
			loadGroundSwitchesLIGTable(table, groundSwName);
		}

		return table;
	}

	private void loadGroundSwitchesLIGTable(List<ItemLIG> table, String groundSwName) {
		// The neighbour list must not be empty, because values.get(0) below needs at least one
		// entry in map.
		List<String> nearGroundSwitches = this.groundSwitchesMap.get(groundSwName);
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for (String equip : nearGroundSwitches) {
			map.put(equip, new LinkedList<String>());
		}
		ItemLIG newItemLIG = new ItemLIG();
		newItemLIG.equipment = groundSwName;

		// Busca nos itens do table se equipamentos existentes na conf estao neles
		for (ItemLIG itemLIG : table) {
			if (nearGroundSwitches.contains(itemLIG.equipment)) {
				newItemLIG.station = itemLIG.station;
				map.get(itemLIG.equipment).add(itemLIG.id);
			}
		}
		// Intercecao de ids de LIG
		List<List<String>> values = new ArrayList<List<String>>(map.values());
		// Intersecting the per-neighbour lists leaves the LIG ids shared by all neighbours;
		// retainAll changes the first list in place. Example: X in [N1, N2] and Y in [N1] leave
		// [N1].
		List<String> idsInCommon = values.get(0);
		for (int pos = 1; pos < values.size(); pos++) {
			idsInCommon.retainAll(values.get(pos));
		}

		// Only a single common id is accepted; zero or several common ids leave the switch with no
		// LIG rows and only print a message.
		if (idsInCommon.size() == 1) {
			newItemLIG.id = idsInCommon.get(0);
			// Como 2 itens, uma vez pertecem ao mesmo nodo
			table.add(newItemLIG);
			// Adding the same row twice gives getConnection both entries 0 and 1 for the switch,
			// which process_CNC requires.
			table.add(newItemLIG);
		} else {
			System.err.println("Chave terra '" + groundSwName + "'"
					+ " nao inserida na topologia. " + "Ids em comum:"
					+ idsInCommon.size() + ", " + map);
		}
	}

	private List<ItemEST> loadESTTable()
			throws UnknownDeviceException, IOException, TopogiggioException {
		String fileName = this.dirName + "/" + EST_FILE_NAME;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<ItemEST> table = new ArrayList<ItemEST>();
		ItemEST item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if ("EST".equals(pair.name)) {
				item = new ItemEST();
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("INS".equals(pair.name)) {
				item.substation = pair.value;
				continue;
			}
		}
		reader.close();
		return table;
	}

	private List<ItemCNC> loadCNCTable()
			throws UnknownDeviceException, IOException, TopogiggioException {
		String fileName = this.dirName + "/" + CNC_FILE_NAME;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<ItemCNC> table = new ArrayList<ItemCNC>();
		ItemCNC item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if ("CNC".equals(pair.name)) {
				item = new ItemCNC();
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("EST".equals(pair.name)) {
				item.station = pair.value;
				continue;
			}
			if ("TIPO".equals(pair.name)) {
				item.type = pair.value;
				continue;
			}
		}
		reader.close();

		// Adiciona itens que representam os chaves de terra
		for (String groundSwName : this.groundSwitchesMap.keySet()) {
			loadGroundSwitchesCNCTable(table, groundSwName);
		}

		return table;
	}

	private void loadGroundSwitchesCNCTable(List<ItemCNC> table, String groundSwName) {
		List<String> nearGroundSwitches = this.groundSwitchesMap.get(groundSwName);
		// Station and the "CHAVE" type come from the first CNC item whose id is a neighbour. With
		// no such item both stay null, but the record is still appended.
		ItemCNC newGroundSwitchCNC = new ItemCNC();
		newGroundSwitchCNC.id = groundSwName;

		// Busca no table um equipamento vizinho da chave de terra
		for (ItemCNC itemCNC : table) {
			if (nearGroundSwitches.contains(itemCNC.id)) {
				newGroundSwitchCNC.station = itemCNC.station;
				newGroundSwitchCNC.type = "CHAVE";
				break;
			}
		}
		table.add(newGroundSwitchCNC);
	}

	private List<ItemSBA> loadSBATable()
			throws IOException, TopogiggioException {
		String fileName = this.dirName + "/" + SBA_FILE_NAME;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<ItemSBA> table = new ArrayList<ItemSBA>();
		ItemSBA item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if ("SBA".equals(pair.name)) {
				item = new ItemSBA();
				item.type = "REAL"; // default =REAL
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("EST".equals(pair.name)) {
				item.station = pair.value;
				continue;
			}
			if ("TIPO".equals(pair.name)) {
				item.type = pair.value;
				continue;
			}
		}
		reader.close();
		return table;
	}

	private List<ItemLTR> loadLTRTable()
			throws IOException, TopogiggioException {
		String fileName = this.dirName + "/" + LTR_FILE_NAME;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<ItemLTR> table = new ArrayList<ItemLTR>();
		ItemLTR item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if ("LTR".equals(pair.name)) {
				item = new ItemLTR();
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("DE".equals(pair.name)) {
				item.fromStation = pair.value;
				continue;
			}
			if ("PARA".equals(pair.name)) {
				item.toStation = pair.value;
				continue;
			}
		}
		reader.close();
		return table;
	}

	private List<ItemTR2> loadTR2Table()
			throws IOException, TopogiggioException {
		String fileName = this.dirName + "/" + TR2_FILE_NAME;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<ItemTR2> table = new ArrayList<ItemTR2>();
		ItemTR2 item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if ("TR2".equals(pair.name)) {
				item = new ItemTR2();
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("PRIM".equals(pair.name)) {
				item.primary = pair.value;
				continue;
			}
			if ("SEC".equals(pair.name)) {
				item.secondary = pair.value;
				continue;
			}
		}
		reader.close();
		return table;
	}

	private List<ItemTR3> loadTR3Table()
			throws IOException, TopogiggioException {
		String fileName = this.dirName + "/" + TR3_FILE_NAME;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<ItemTR3> table = new ArrayList<ItemTR3>();
		ItemTR3 item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if ("TR3".equals(pair.name)) {
				item = new ItemTR3();
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("PRIM".equals(pair.name)) {
				item.primary = pair.value;
				continue;
			}
			if ("SEC".equals(pair.name)) {
				item.secondary = pair.value;
				continue;
			}
			if ("TERC".equals(pair.name)) {
				item.tertiary = pair.value;
				continue;
			}
		}
		reader.close();
		return table;
	}

	/**
	 * Load file with fields: id and station
	 * 
	 * @param fileName nome do arquivo dentro de dirName
	 * @param startField campo que inicia um novo item
	 */
	private List<Item_ID_EST> load_ID_EST_Table(String fileName,
			String startField) throws IOException, TopogiggioException {
		// fileName is rebased under dirName; startField is the tag line name, for example "CAR".
		fileName = this.dirName + "/" + fileName;
		logger.debug("process file " + fileName);
		BufferedReader reader = new BufferedReader(SmartUtil.getReader(fileName));
		List<Item_ID_EST> table = new ArrayList<Item_ID_EST>();
		Item_ID_EST item = null;
		NameValue pair;
		while ((pair = readNameValue(reader)) != null) {
			if (startField.equals(pair.name)) {
				item = new Item_ID_EST();
				table.add(item);
				continue;
			}
			if ("ID".equals(pair.name)) {
				item.id = pair.value;
				continue;
			}
			if ("EST".equals(pair.name)) {
				item.station = pair.value;
				continue;
			}
		}
		reader.close();
		return table;
	}

	class NameValue {
		/**
		 * Name of one parsed line; for lines without '=' it is the whole trimmed line.
		 */
		String name;
		/**
		 * Value after the first '=', possibly reordered by readNameValue, or null for lines
		 * without '='.
		 */
		String value;

		NameValue(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	private NameValue readNameValue(BufferedReader reader)
			throws IOException, TopogiggioException {
		String inputLine = null;
		// Blank and whitespace-only lines are skipped, so null is returned only at end of input.
		do {
			inputLine = reader.readLine();
			if (inputLine == null) {
				return null;
			}
			inputLine = inputLine.trim();
		} while (inputLine.length() <= 0);

		// Only the first two '='-separated parts are used. A line with no '=' is returned whole as
		// the name, which is how tag lines such as "INS" arrive.
		String[] nameAndValue = inputLine.split("=");
		if (nameAndValue.length == 1) {
			return new NameValue(inputLine, null);
		}

		String name = nameAndValue[0].trim();
		String value = nameAndValue[1].trim();

		// Reordena valores com campos separados por ':'
		if (regex.matcher(value).matches()) {
			String[] parts = value.split(":");
			if (parts.length > 4) {
				value = parts[1] + "-" + parts[0] + "-" + parts[3];
			} else if (parts.length >= 2) {
				value = parts[1] + "-" + parts[0];
			}
		}
		return new NameValue(name, value);
	}

	////////////////////////////////////////////////////////////////

	private Collection<String> getAllGroundTransformersFor(String bus) {
		// Only buses whose ids fit one of the two patterns, such as "01BP-ABC" or "01B1-2-ABC",
		// can receive ground transformers; every other bus gets an empty list.
		if (!bus.matches("0[1-9]B[P1]-[A-Z][A-Z][A-Z]")
				&& !bus.matches("0[1-9]B[P1]-[0-9A-Z]{1,2}-[A-Z][A-Z][A-Z]"))
			return Collections.emptyList();

		List<String> gts = new LinkedList<String>();
		for (String id : getGroundTransformers()) {
			// A ground transformer matches when its second character equals the bus's and it ends
			// with the bus's last three characters: for bus "01BP-ABC" this takes "01E1-ABC" but
			// not "02E1-ABC".
			if (id.charAt(1) == bus.charAt(1)) { // Ex. trafo 01E1-RDD
				if (id.endsWith(bus.substring(bus.length() - 3))) {
					gts.add(id);
				}
			}
		}
		// The ids come from the live cached set, and process_SBA removes those it places, so each
		// ground transformer goes to at most one bus.
		return gts;
	}

	/**
	 * Retorna os trafos terra encontrados na tabela de estados normais
	 * (calculados na primeira chamada)
	 */
	private Collection<String> getGroundTransformers() {
		// Built on the first call and returned as the same set afterwards; process_SBA removes ids
		// from it, so later calls see only unclaimed transformers.
		if (groundTransformers != null) return groundTransformers;

		groundTransformers = new HashSet<String>();
		for (String line : this.normalStateTable.keySet()) {
			// Keys shorter than 8 characters are skipped before parsing.
			if (line.length() < 8) continue;

			// The key is first reduced to a name-substation id by getId, then tested with the
			// inherited isGroundTransformer.
			String id = getId(line);
			if (isGroundTransformer(id)) {
				groundTransformers.add(id);
			}
		}
		return groundTransformers;
	}

	private String getId(String notHarmonizedId) {
		String name = null;
		String substation = null;

		// Tokens are split on ':' and '-'. The first token shaped like "01E1" becomes the name,
		// and the first token that getElement finds becomes the substation. Example: "01E1-ABC"
		// with ABC known yields "01E1-ABC".
		StringTokenizer st = new StringTokenizer(notHarmonizedId, ":-");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			if (name == null && token.matches("[0-9][1-9][A-Z][1-9]")) {
				name = token;
			}

			if (substation == null && getElement(token) != null) {
				substation = token;
			}
		}

		// A part that was not found shows up as the text "null", for example "01E1-null".
		return name + "-" + substation;
	}
}
