/*
 * Models one transformer winding as a two-node element whose XML output and kV both come from its
 * surroundings. discoverKV copies the kV of the first neighbor that is not a transformer, or gives
 * -1 when there is none. doToXml writes a TransformerWinding element named after the parent
 * transformer, lets the superclass fill it, then appends its associated breakers and bypass
 * switch.
 */
package smart.topogiggio.bo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.visitor.Visitor;

public class Winding extends ElementTwoNodes {
	static Logger logger = Logger.getLogger(Winding.class.getName());

	// Identificador do transformador ao qual este elemento pertence
	private String transformerId;

	/**
	 * Constructor for Winding.
	 * @param id
	 * @param nodeA
	 * @param nodeB
	 */
	public Winding(String id, Node nodeA, Node nodeB) {
		super(15, id, nodeA, nodeB);
	}
	
	public int discoverKV() {
		// -1 is kept as the result when no non-transformer neighbor is found.
		int kV = -1;
		
		Element neighbor = getFirstNonTransformerNeighbor();
		
		if ( neighbor != null ) {
			logger.debug("primeiro vizinho de " + getId() + ": " + neighbor.getId());
			kV = neighbor.getKV();
		} else {
			logger.debug("primeiro vizinho de " + getId() + ": null");
		}

		return kV;
	}

	public String getTransformerId() {
		return transformerId;
	}

	public void setTransformerId(String transformerId) {
		this.transformerId = transformerId;
	}
	
	
	/**
	 * Aceita um visitor.
	 * @see smart.topogiggio.visitor.Visitor#visitWinding(Winding)
	 */
	public void accept(Visitor v) throws TopogiggioException {
		super.accept(v);
		v.visitWinding(this);
	}
	
	/**
	 * Nunca realiza short circuit
	 * @see smart.topogiggio.bo.Element#shortCircuit()
	 */
	public void shortCircuit() {
		
	}

	/**
	 * Salva no arquivo XML.
	 * @param out
	 * @throws XMLStreamException 
	 */
	protected void doToXml(XMLStreamWriter out) throws XMLStreamException {
		// The parent must be a Transformer, or this cast throws ClassCastException.
		Transformer xmer = (Transformer) getParent();
		
		out.writeStartElement("TransformerWinding");
		out.writeAttribute("powerTransformerName", xmer.getId());

		// Runs between the start and end tags, so the superclass content lands inside
		// TransformerWinding, ahead of the breaker sub-elements written below.
		super.doToXml(out);

		writeSimpleSubElements(out, getAssocs("staticCompensator"), "StaticCompensatorBreaker");
		writeSimpleSubElements(out, getAssocs("tb"), "EquipmentBreaker");
		writeSimpleSubElements(out, getAssocs("txb"), "BypassBreaker");
		writeSimpleSubElement(out, getAssociatedBypassSwitch(), "BypassSwitch");

		out.writeEndElement();
	}
}
