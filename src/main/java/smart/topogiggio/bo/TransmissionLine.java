package smart.topogiggio.bo;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.WarningManager;
import smart.topogiggio.visitor.Visitor;

/**
 * Representa uma linha (de transmissÃ£o ou fictÃ­cia): link ou circulador de potencia.
 */
public class TransmissionLine extends ElementTwoNodes {
	
	/**
	 * Shared by every instance and never cleared here. It maps each segment name already written
	 * to the full line id, so a repeated name is detected across all lines in one run.
	 */
	private static Map<String, String> transmissionLinesPrinted = new HashMap<String, String>();
	static Logger logger = Logger.getLogger(TransmissionLine.class.getName());
	private Substation fromSubstation;

	private Substation toSubstation;
	
	// pode ser igual a fromSubstation ou a toSubstation
	private Substation thisSubstation;
	
	private boolean chickenFoot = false;
	
	public TransmissionLine(String id, String segmentId, Substation fromSub, Substation toSub, Substation thisSub, Node theNode, Node theOtherNode, boolean isFict) {
		super(6, id, theNode, theOtherNode);
		
		fromSubstation = fromSub;
		toSubstation = toSub;
		thisSubstation = thisSub;
		
		setFictitious(isFict);
	}
		
	/** 
	 * Retorna o tipo XML, no caso uma linha de transmissÃ£o 
	 * (fictÃ­cia ou nÃ£o) convertida em kV.
	 * @see smart.topogiggio.bo.Element#getXmlTypeName()
	 */
	public String getXmlTypeName() {
		return getTypeName() + getKV() + "KV";
	}
	
    public boolean isChickenFoot() {
		return chickenFoot;
	}

	public void setChickenFoot(boolean chickenFoot) {
		this.chickenFoot = chickenFoot;
	}


	/**
	 * Gera um elemento TransmissionLineSegment.
	 */
	protected void doToXml(XMLStreamWriter out) throws XMLStreamException {
		
		// obtÃ©m o nome do segmento e verifica se jÃ¡ foi impresso
		String myId = getId().split("-")[0] + '-' + thisSubstation.getId();
		
		
		// A duplicate name only raises a warning. The segment is still written, and the put at
		// the end overwrites the stored id. Example: ids "L1-AAA/BBB" and "L1-CCC" with
		// thisSubstation "AAA" both give "L1-AAA".
		if ( transmissionLinesPrinted.containsKey(myId ) ) {
			WarningManager.getInstance().addWarning("ID duplicado: " + myId + "|" + getId());
		}
		
		out.writeStartElement("TransmissionLineSegment");
		out.writeAttribute("isLink", (isALink() ? "true" : "false") );
		
		
		// Identity comparison: "TO" only when thisSubstation is the same object as toSubstation.
		// Every other case, including a null toSubstation, gives "FROM".
		out.writeAttribute("source", (thisSubstation == toSubstation ? "TO" : "FROM"));
		
		
		// sÃ³ pode ter um atributo com esse nome
		// colocar o resto no segment name
		out.writeAttribute("transmissionLineName", getHandledId());
		out.writeAttribute("name", myId);
		
		// Por padrÃ£o as 2 chaves, o Txbypass e os barramentos
		
		// bypass switches
		writeSimpleSubElement(out, getAssociatedBypassSwitch(), "BypassSwitch");
		
		// disjuntores
		// pode ser null pois sÃ£o opcionais
		writeSimpleSubElement(out, getAssociatedLineBreaker1(), "EquipmentBreaker");
		writeSimpleSubElement(out, getAssociatedLineBreaker2(), "EquipmentBreaker");
		
		// txbypass
		writeSimpleSubElements(out, getAssocs("txb"), "BypassBreaker");
		
		// barramentos
		// para usinas pode ter mais que um, os q estao em "associated" estao associados
		// a esse lado do segmento
		writeSimpleSubElements(out, getAssociatedBusses(), "TransmissionLineBus");

		// generic reactors
		writeSimpleSubElements(out, getAssocs("reactor"), "TransmissionLineReactor");
		
		// nodos, se houver
		if ( theNode != null ) {
			// Index 1 and 2 tell the two ends apart under the same segment name.
			theNode.toXml(out, myId, 1);
		}
		if ( theOtherNode != null ) {
			theOtherNode.toXml(out, myId, 2);
		}

		out.writeEndElement();
		
		// Recorded only after the element is closed, so a write that throws leaves the name
		// unregistered.
		transmissionLinesPrinted.put(myId, getId());
	}

	/**
	 * With a "/" and no TO substation, the two substations are swapped: "L1-AAA/BBB" becomes
	 * "L1-BBB/AAA". That branch needs three tokens split on "-" or "/". Without a "/", "/XXX" is
	 * appended: "L1-AAA" becomes "L1-AAA/XXX", and "L1" becomes "L1/XXX". Other ids are returned
	 * as they are.
	 */
	private String getHandledId() {
		String id = getId();
		if ( id.contains("/") && toSubstation == null ) {
			StringTokenizer st = new StringTokenizer(id, "-/");
			String code = st.nextToken();
			String sub1 = st.nextToken();
			String sub2 = st.nextToken();
			id = code + "-" + sub2 + "/" + sub1;
		} else if ( !id.contains("/") ) {
			int pos = getId().indexOf("-");
			if ( pos == -1 ) {
				id = getId() + "/XXX";
			} else {
				String code = getId().substring(0, pos);
				String substation = getId().substring(pos + 1);
				
				id = code + "-" + substation + "/" + "XXX";
			}
		}

		return id;
	}
	
	
	/**
	 * Aceita um visitor.
	 * @see smart.topogiggio.bo.Element#accept(smart.topogiggio.visitor.Visitor)
	 * @see smart.topogiggio.visitor.Visitor#visitLine(TransmissionLine)
	 */
	public void accept(Visitor v) throws TopogiggioException {
		super.accept(v);
		v.visitLine(this);
	}
	
	/**
	 * Retorna a estaÃ§Ã£o do lado FROM da linha.
	 * 
	 * @return Element
	 */
	public Element getFromStation() {
		return fromSubstation;
	}

	/**
	 * Retorna a estaÃ§Ã£o do lado TO da linha.
	 * 
	 * @return Element
	 */
	public Element getToStation() {
		return toSubstation;
	}

	
	/**
	 * The generator logs are diagnostic only and do not affect the result. An empty FROM
	 * substation id would throw on charAt(0).
	 */
	public boolean isALink() {
		/*
		 * True se ambos os lados existem e o ID da subestacao FROM comeca com 'U'
		*/
		logger.debug(getId() + ": fromSubstation has " + ((fromSubstation != null && fromSubstation.hasGenerators()) ? "" : " no ") + " generators");
		logger.debug(getId() + ": toSubstation has " + ((toSubstation != null && toSubstation.hasGenerators()) ? "" : " no ") + " generators");
		if ( fromSubstation != null
				&& toSubstation != null 
				&& fromSubstation.getId().charAt(0) == 'U' ) {
			return true;
		} else {
			return false;
		}
	}
	
	public void shortCircuit() throws TopogiggioException {
		if ( getTheNode() != null && getTheOtherNode() != null )
			getTheNode().mergeWithNode(getTheOtherNode());
	}
	
	/**
	 * Non-links return null. For links the node is compared by identity, and any node other than
	 * theOtherNode yields theOtherNode.
	 */
	public Node otherSide(Node node) {
		if ( !isALink() ) return null;
		logger.debug("line " + getKey() + " is a link: will go to other side");
		return (node == theOtherNode ? getTheNode() : getTheOtherNode());
	}
	
	/**
	 * First "-" segment of the id plus the station name, e.g. "L1-AAA/BBB" at station "XYZ" gives
	 * "L1-XYZ".
	 */
	public String getKey() {
		return (getId().split("-")[0] + "-" + getStationName());
	}
	

	
}
