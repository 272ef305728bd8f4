package smart.topogiggio.bo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.UnknownDeviceException;
import smart.topogiggio.util.StringUtil;

/**
 * An electrical substation.
 */
public class Substation extends Region {

    static Logger logger = Logger.getLogger(Substation.class.getName());
    public static final String UNKNOWN = "unknown";
    /** Substation full name. */
    private String    name;
    /**
     * Example: "A-B/C" gives group 1 "A", group 2 "B" and group 4 "C". Without the slash part,
     * group 4 is null.
     */
    static Pattern    linePattern = Pattern.compile("(\\w+)-(\\w+)(/(\\w+))?"); 
    private boolean hasGenerators;

    public String getSubstationLinks() {
        return StringUtil.listAsString(getAssociatedSubstations(), ",");
    }


    public Substation(String name) {
        // region type 4: substation
        super(4, 0, UNKNOWN);
        this.name          = name;
        setHasGenerators(false);
    }


    /**
     * Retorna nome da substao.
     * 
     * @return Nome.
     */
    public String getName() {
        return name;
    }


    /**
     * Adiciona gerador  substao.
     * 
     * @param code
     *            Cdigo do gerador.
     * 
     * @param type
     *            Tipo do gerador.
     * 
     * @param theNodeNumber
     *            Nmero do Node do gerador.
     * 
     * @throws UnknownDeviceException
     *             Uma identificao desconhecida foi encontrada.
     */
    public Element addGenerator(String code,
                                      int type,
                                      String theNodeNumber) throws UnknownDeviceException {
        // Node lookup goes through the shared topology builder, so node numbers are not scoped to
        // this substation.
        Node theNode = getNode(theNodeNumber);
        Element generator = makeGenerator(code, type, theNode);
        theNode.addElement(generator);
        addElement(generator);
        // type 8: generator
        if (type == 8) {
            this.setHasGenerators(true);
        }
        return generator;
    }


	private void setHasGenerators(boolean hasGenerators) {
		this.hasGenerators = hasGenerators;
	}

	public Element addBus(String code,
            int type,
            String theNodeNumber)
				throws UnknownDeviceException {
		logger.debug("adicionando bus " + code + ", type " + type);
		Node theNode = getNode(theNodeNumber);
		Bus bus = makeBus(code, type, theNode);
		theNode.addElement(bus);
		addElement(bus);
		return bus;
}


	/**
     * Adiciona transformador de loop.
     * 
     * @param id
     *            Cdigo do transformador.
     * 
     * @param theNodeNumber
     *            Nmero do Node.
     * 
     * @throws UnknownDeviceException
     *             Uma identificao desconhecida foi encontrada.
     */
    public Element addGroundTransformer(String id,
                                              String theNodeNumber) throws UnknownDeviceException {
        Node theNode = getNode(theNodeNumber);
        GroundTransformer gt = makeGroundTransformer(id, theNode);
        theNode.addElement(gt);
        addElement(gt);
        return gt;
    }


    /**
     * Adiciona elemento paralelo (shunt).
     * 
     * @param id
     *            Cdigo do elemento.
     * 
     * @param theNodeNumber
     *            Nmero do Node.
     * 
     * @throws UnknownDeviceException
     *             Uma identificao desconhecida foi encontrada.
     */
    public Element addShunt(String id, String theNodeNumber)
        throws UnknownDeviceException {
        Node theNode = getNode(theNodeNumber);
        ElementOneNode shunt = makeShunt(id, theNode);
        theNode.addElement(shunt);
        addElement(shunt);
        return shunt;
    }


    /**
     * Adiciona transformador com ate tres enrolamentos, todos ligados a um
     * node de juncao comum. Um node vazio indica enrolamento ausente.
     */
    public Transformer addTransformer(String id, String node1, String node2, String node3)
        throws UnknownDeviceException {
        Transformer transformer = makeTransformer(id);
        addElement(transformer);
        // Only the empty string marks a missing winding. A null node number counts as present.
        boolean hasNode1 = !"".equals(node1);
        boolean hasNode2 = !"".equals(node2);
        boolean hasNode3 = !"".equals(node3);
        // All windings of this transformer share this junction node, which is keyed by the
        // transformer id.
        Node junctionNode = getNode("JUNCTION_" + id);
        if (hasNode1) {
            // Windings are appended in PRIM, SEC, TERC order, skipping absent ones. Index 0 is
            // therefore the first present winding, not always PRIM.
            transformer.addWinding(id + "-PRIM", getNode(node1), junctionNode);
        }
        if (hasNode2) {
            transformer.addWinding(id + "-SEC", getNode(node2), junctionNode);
        }
        if (hasNode3) {
            transformer.addWinding(id + "-TERC", getNode(node3), junctionNode);
        }
        return transformer;
    }


    /**
     *  Adiciona dispositivo 
     * 
     * @param id
     *            Cdigo do dispositivo.
     * 
     * @param nodeNumber1
     *            N do Node 1.
     * 
     * @param nodeNumber2
     *            N do Node 2.
     *
     * @param normalStatus
     *            indicate if normally open or closed 
     * 
     * @return Element representing the added device.
     * 
     * @throws UnknownDeviceException
     *             Uma identificao desconhecida foi encontrada.
     */
    public Element addDevice(String id, int type, String normalStatus,
			String nodeNumber1, String nodeNumber2) throws UnknownDeviceException {
		Node node1 = getNode(nodeNumber1);
		Node node2 = getNode(nodeNumber2);
		Device device = makeDevice(id, type, normalStatus, node1, node2);
		addElement(device);
		// The device is registered in both nodes so a traversal from either end reaches it.
		node1.addElement(device);
		node2.addElement(device);
		return device;
	}

    public Node getNode(String theNodeNumber) {
        return Convert.getInstance().getTopologyBuilder().getNode(theNodeNumber);
    }

    /**
     * Cria gerador.
     * 
     * @param id
     *            Cdigo do gerador.
     * 
     * @param type
     *            Tipo do gerador.
     * 
     * @param theNode
     *            Node do gerador.
     * 
     * @return Representao depreciada do gerador.
     */
    protected ElementOneNode makeGenerator(String id, int type, Node theNode) {
        // So gera os que eu quero, os outros sao ignorados 
        switch (type) {
        // Only types 7, 8 and 9 are built. For any other type the assertion fails when assertions
        // are enabled, and null is returned otherwise.
        case 7:
            // compensador estatico
            return new StaticCompensator(id, theNode);
        case 8:
            // gerador
            return new Generator(type, id, theNode);
        case 9:
            // compensador sincrono
            return new SynchronousCompensator(id, theNode);
        default:
            assert false : "Que @#$% de gerador \u00e9 esse!?";
            return null;
        }
    }


    /**
     * Cria bus.
     * 
     * @param id
     *            Cdigo do gerador.
     * 
     * @param type
     *            Tipo do bus.
     * 
     * @param theNode
     *            Node do bus.
     * 
     * @return Representao depreciada do bus.
     */
    protected Bus makeBus(String id, int type, Node theNode) {
        return new Bus(type, id, theNode);
    }


    /**
     * Cria transformador de loop.
     * 
     * @param id
     *            Cdigo do transformador.
     * 
     * @param theNode
     *            Node do transformador.
     * 
     * @return Representao depreciada do transformador.
     */
    protected GroundTransformer makeGroundTransformer(String id, Node theNode) {
        return new GroundTransformer(id,  theNode);
    }


    /**
     * Cria componente shunt.
     * 
     * @param id
     *            Cdigo do componente shunt.
     * 
     * @param theNode
     *            Node do gerador.
     * 
     * @return Representao depreciada do elemento shunt.
     */
    protected ElementOneNode makeShunt(String id, Node theNode)
        throws UnknownDeviceException {
        char subtype = Convert.getInstance().getTopologyBuilder().equipmentSubtype(id); // char para o sub tipo de equipamento
        // Subtypes other than 'E' and 'H' are rejected here, so the switch default below is never
        // reached.
        if (!StringUtil.isOneOf(subtype, "EH")) {
            throw new UnknownDeviceException(
                    "Equipamento paralelo (shunt) desconhecido: " + id);
        }
        switch (subtype) {
        case 'E':
            // Reator. Solido
            return new Reactor(id, theNode);
        case 'H':
            // Compensador de reativo. Solido.
            return new CapacitorBank(id, theNode);
        default:
            assert false : "Nunca deve chegar aqui!! eu acho :-), id do elem: " + id;
            return null;
        }
    }


    protected Transformer makeTransformer(String id) {
        return new Transformer(id);
    }


    protected Device makeBreaker(String id, String normalStatus, Node node1, Node node2) {
        return new Breaker(id, normalStatus, node1, node2);
    }


    protected Device makeSwitch(String id, String normalStatus, Node node1, Node node2) {
        // type 3: switch
        return new Switch(3, id, normalStatus, node1, node2);
    }


    /**
     * Cria dispositivo.
     * 
     * @param id
     *            C?igo do dispositivo.
     * 
     * @param type
     *            tipo do dispositivo.
     * 
     * @param node1
     *            Node 1.
     * 
     * @param node2
     *            Node 2.
     * 
     * @return Representao depreciada do dispositivo.
     */
    protected Device makeDevice(String id, int type, String normalStatus,
		Node node1, Node node2) throws UnknownDeviceException {
    
    	// type 1: breaker, type 3: switch
    	if (type == 1) {
    		// Type 1 becomes a breaker. Any other type fails the assertion below when assertions
    		// are on and otherwise becomes a type 3 switch.
    		return makeBreaker(id, normalStatus, node1, node2);
    	}
    
    	assert type == 3 : "Que dispositivo \u00e9 esse!?";
    	return makeSwitch(id, normalStatus, node1, node2);
    }


    /**
     * Verifica se tipo de equipamento est em determinado conjunto.
     * 
     * @param id
     *            Cdigo do equipamento.
     * 
     * @param possibilities
     *            Possibilidades a verificar.
     * 
     * @return Valor lgico representando a verificao.
     */
    boolean equipmentTypeIsOneOf(String id, String possibilities) {
        // Only the first character of id is tested. Example: id "EX1" with possibilities "EH"
        // gives true. An empty id throws StringIndexOutOfBoundsException.
        if (possibilities.indexOf(id.charAt(0)) >= 0) {
            return true;
        }
        return false;
    }
    
    @Override
    public String getXmlTypeName() {
    	return getTypeName();
    }

	public boolean hasGenerators() {
		return hasGenerators;
	}


	public TransmissionLine makeLine(String id,
			Substation fromSubstation, Substation toSubstation,
			Node localNode, Node remoteNode, boolean isFictitiousLine) {
		// id has the form subId1-subId2/#number.
		// The from side takes the second part as segment, the other side the part after the slash.
		Matcher m = linePattern.matcher(id);
		// If the id does not match and assertions are off, the group() call below throws
		// IllegalStateException.
		boolean ok = m.matches();
		assert ok : "transmission line with unknow id format: " + id;
		// Example: for id "A-B/C" the from substation gets segment "A-B" and the other side gets
		// "A-C".
		String segmentId = m.group(1) + '-' + (this == fromSubstation ? m.group(2) : m.group(4));
		TransmissionLine line = new TransmissionLine(id, segmentId, fromSubstation, toSubstation, this,
				localNode, remoteNode, isFictitiousLine);
		// Only the local node receives the line. remoteNode is passed to the line but not given it
		// as an element.
		localNode.addElement(line);
		this.addElement(line);
		return line;
	}
	
	@Override
	public void doToXml(XMLStreamWriter out) throws XMLStreamException  {
		out.writeStartElement("Substation");
		out.writeAttribute("fullName", this.getName());
		out.writeAttribute("name", this.getId());
		out.writeAttribute("hasLinkWith", getSubstationLinks());
		Iterator<Element> it = getSortedSubRegionsIterator();
		// A TreeMap writes the voltage levels in ascending kV order, and the -1 "unknown" level
		// comes first.
		TreeMap<Integer, List<Element>> voltageLevels = new TreeMap<Integer, List<Element>>();
		while (it.hasNext()) {
		    Element e =  it.next();
		    
		    // A transformer is not written itself. Each winding goes into the level of its own kV,
		    // because windings can sit at different voltages.
		    if (e instanceof Transformer) {
		        for (Element w : ((Transformer)e).getWindings()) {
		            addToVoltageLevel(voltageLevels, w);
		        }
		    } else {
		        addToVoltageLevel(voltageLevels, e);
		    }
		}
		for (Integer kv: voltageLevels.keySet()) {
		    out.writeStartElement("VoltageLevel");
		    // A kV of -1 is written as KV_UNKNOWN, and others as, for example, KV_138.
		    out.writeAttribute("baseVoltage", "KV_" + (kv == -1 ? "UNKNOWN" : kv));
		    for (Element elem: voltageLevels.get(kv)) {
		        elem.toXml(out);
		    }
		    out.writeEndElement();
		}
		out.writeEndElement();
	}
	
	/**
	 * Creates the level's list on first use. Within a level, elements keep the order of the sorted
	 * sub-region iterator.
	 */
	private static void addToVoltageLevel(Map<Integer, List<Element>> voltageLevels, Element elem) {
	    List<Element> list = voltageLevels.get(elem.getKV());
	    if (list == null) {
	        list = new LinkedList<Element>();
	        voltageLevels.put(elem.getKV(),  list);
	    }
	    list.add(elem);
	}


} // End of class Substation
