package smart.topogiggio.bo;

import java.util.Iterator;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.visitor.Visitor;

/**
 * An element of the topology tree: a region, a substation or a piece of equipment. Its type and
 * subtype index nameTable and subTypeNameTable.
 */
public interface Element extends Comparable<Element>
{
	/**
	 * Element types: 1 breaker, 2 ground transformer, 3 switch, 4 substation, 5 transformer, 6
	 * line, 7 static compensator, 8 generator, 9 synchronous compensator, 10 bus, 11 fictitious
	 * bus, 12 reactor, 13 capacitor bank, 14 region, 15 winding, 16 company.
	 */
	String[] nameTable = { "Unknown", "Breaker", "GroundTransformer", "Switch", "Substation", "Transformer",
			"TransmissionLine", "StaticCompensator", "Generator", "SynchronousCompensator", "Bus", "FictitiousBus",
			"Reactor", "CapacitorBank", "Region", "Winding", "Company" };

	/**
	 * Subtypes: breakers 1 to 8 (see AbstractClassifierVisitor), 10 region, 11 line bus.
	 */
	String[] subTypeNameTable = { "Undefined", "Reactor", "Line", "Transformer", "Central", "Transfer",
			"SynchronousCompensator", "StaticCompensator", "CapacitorBank", "Undefined", "Region", "LineBus" };

	int getType();

	int getSubType();

	String getTypeName();

	String getSubTypeName();

	void setSubType( int subType ) throws TopogiggioException;

	String getId();

	void setId( String id );

	String getKey();

	boolean isFictitious();

	boolean isEnergized();

	boolean getIncludeElement();

	void setIncludeElement( boolean includeElement );

	void eliminate();

	Element getParent();

	void setParent( Element parent );

	Element getStation();

	String getStationName();

	int getKV();

	boolean isOneOfThese( String possibilities );

	boolean elementCanBeAudited() throws TopogiggioException;

	Element getAssociatedLine();

	Element getAssociatedReactor();

	Element getAssociatedReactorBreaker();

	Element getAssociatedCapacitorBankBreaker();

	Element getAssociatedSynchronousCompensatorBreaker();

	Element getAssociatedBypassSwitch();

	Element getAssociatedLineBreaker1();

	Element getAssociatedLineBreaker2();

	Element getAssociatedBus( int index );

	Element getAssociatedTransferBreaker( int index );

	Element getAssociatedTransformer();

	Element getAssociatedTransformerBreaker( int index );

	void setAssoc( String associationKey, Element element );

	void sortAssociations();

	void addElement( Element element );

	Iterator<Element> getSubElementIterator();

	Element getElement( String id );

	Node otherSide( Node node );

	void shortCircuit() throws TopogiggioException;

	void removeStaleReferences() throws TopogiggioException;

	void substituteNode( Node oldNode, Node newNode ) throws TopogiggioException;

	void accept( Visitor visitor ) throws TopogiggioException;

	void toXml( XMLStreamWriter out ) throws XMLStreamException;
}
