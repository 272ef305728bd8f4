/*
 * Models an element attached to exactly one node. Its connection listings come from the other
 * elements on that node. When the id carries no voltage, discoverKV borrows it from the first
 * neighbour on that node whose type is not 5 or 15. substituteNode replaces the node when it
 * matches the old one, and XML output adds that node's data as side 1.
 */
package smart.topogiggio.bo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.visitor.Visitor;

public abstract class ElementOneNode extends AbstractElement
{
	static Logger logger = Logger.getLogger( ElementOneNode.class.getName() );

	/**
	 * The node this element is attached to. It may be null, and connectionsString and
	 * removeStaleReferences check for that.
	 */
	protected Node theNode;

	public ElementOneNode( final int type, final String id, final Node theNode )
	{
		// Every one-node element starts with subtype 0.
		super( type, 0, id );
		this.theNode = theNode;
	}

	public Node getTheNode()
	{
		return this.theNode;
	}

	public void setTheNode( final Node theNode )
	{
		this.theNode = theNode;
	}

	/**
	 * Returns a copy of the node's element list without this element. remove matches by id through
	 * equals.
	 */
	public List<Element> toNeighbors()
	{
		List<Element> neighbors = new ArrayList<Element>( this.theNode.getElements() );
		neighbors.remove( this );
		return neighbors;
	}

	/**
	 * Types 7 and 10 carry their voltage in the name. For example, type name "X" at 230 kV gives
	 * "X230KV".
	 */
	public String getXmlTypeName()
	{
		if ( this.getType() == 7 || this.getType() == 10 ) 
		{
			return this.getTypeName() + this.getKV() + "KV";
		}
		else
		{
			return this.getTypeName(); 
		} 
	}

	public String connectionsString()
	{
		ElementList list = new ElementList( this );
		// An element whose node is not set has no connections.
		if ( this.theNode != null )
			list.addElements( this.theNode.getElements(), this );
		logger.debug( "connections string for " + this.getId() + ": " + list.commaSeparatedString() );
		return list.commaSeparatedString();
	}

	public boolean directlyConnected( final Element goal )
	{
		// Needs a non-null node. Each call passes a new empty set to the node's search.
		return this.getTheNode().directlyConnected( goal, new HashSet<Element>() );
	}

	public boolean directlyConnectedThroughSwitches( final Element goal )
	{
		return this.getTheNode().directlyConnectedThroughSwitches( goal, new HashSet<Element>() );
	}

	public void accept( final Visitor visitor ) throws TopogiggioException
	{
		visitor.visitElementOneNode( this );
	}

	protected Element getFirstNonTransformerNeighbor()
	{
		logger.debug( "getTheNode " + this.getTheNode() );
		return this.getFirstNonTransformerNeighbor( this.getTheNode() );
	}

	protected int discoverKV()
	{
		// Works only when the id yields no voltage. The borrowed value comes from neighbor.getKV,
		// so it may in turn trigger that neighbour's own discovery.
		int voltage = super.discoverKV();
		if( voltage <= 0 )
		{
			logger.debug( "discoverkv de " + this.getId() + ", connections " + this.connectionsString() );
			Element neighbor = this.getFirstNonTransformerNeighbor();
			logger.debug( "primeiro vizinho de " + this.getId() + ": " + neighbor );
			if( neighbor != null && neighbor != this )
			{
				voltage = neighbor.getKV();
			}
		}
		return voltage;
	}
	
	protected Element getFirstNonTransformerNeighbor( final Node node )
	{
		logger.debug( "atras de vizinho de " + this.getId() );
		// Neighbours are checked in the node's list order, and the first one that qualifies wins.
		if ( node == null )
			return null;
		for ( Iterator<Element> it = node.getElements().iterator(); it.hasNext(); )
		{
			Element el = it.next();
			logger.debug( "vizinho " + el.getId() + "(" + el.getTypeName() + ")" );
			// skips this element itself and elements of type 5 and 15
			if ( ! el.getId().equals( this.getId() ) && ! ( el.getType() == 5 || el.getType() == 15 ) )
				return el;
		}
		return null;
	}

	public boolean elementCanbeAudited()
	{
		return false;
	}
	
	public void removeStaleReferences()
	{
		if ( this.getTheNode() != null )
			this.getTheNode().removeStaleReferences();
	}
	
	/**
	 * Compares by reference, so only the exact old node object is replaced.
	 */
	public void substituteNode( Node oldNode, Node newNode )
	{
		if ( this.getTheNode() == oldNode )
		{
			this.setTheNode( newNode );
		}
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		super.doToXml( out );
		// The name attribute comes first, then the node writes its data for this element as side
		// 1.
		this.theNode.toXml( out, this.getId(), 1 );
	}

}
