/*
 * Extends the one-node element with a second node. Neighbour lists, voltage discovery, removal of
 * stale references and node substitution therefore cover both ends. In each of these, theOtherNode
 * is handled before theNode. shortCircuit merges the two nodes into one, and XML output adds the
 * second node as side 2 when it is present.
 */
package smart.topogiggio.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;

abstract public class ElementTwoNodes extends ElementOneNode
{
	static Logger logger = Logger.getLogger( ElementTwoNodes.class.getName() );

	protected Node theOtherNode;

	public ElementTwoNodes( final int type, final String id, final Node theNode, final Node theOtherNode )
	{
		super( type, id, theNode );
		this.theOtherNode = theOtherNode;
		// The subtype is reset to 0 through the virtual setSubType, so a subclass's override runs
		// before that subclass's constructor body. Any exception it throws is ignored.
		try 
		{
			this.setSubType( 0 );
		}
		catch ( Exception e )
		{
		}
	}

	public Node getTheOtherNode()
	{
		return this.theOtherNode;
	}

	public void setTheOtherNode( final Node theOtherNode )
	{
		this.theOtherNode = theOtherNode;
	}

	/**
	 * Works like toNeighbors, but on the second node, which must not be null.
	 */
	public List<Element> fromNeighbors()
	{
		List<Element> neighbors = new ArrayList<Element>( this.theOtherNode.getElements() );
		neighbors.remove( this );
		return neighbors;
	}

	/**
	 * Any node other than theOtherNode, including one that is not attached to this element, gives
	 * theOtherNode.
	 */
	public Node otherSide( final Node node )
	{
		return ( node == this.theOtherNode ) ? this.getTheNode() : this.getTheOtherNode();
	}

	/**
	 * Collects the elements on both nodes into one sorted set, so an element found on both sides
	 * is listed once, and this element never appears.
	 */
	public String connectionsString()
	{
		ElementList list = new ElementList( this );
		if ( this.getTheOtherNode() != null )
		{
			list.addElements( this.getTheOtherNode().getElements(), this );			
		}

		if ( this.getTheNode() != null )
		{
			list.addElements( this.getTheNode().getElements(), this );
		}

		return list.commaSeparatedString();
	}

	protected Element getFirstNonTransformerNeighbor()
	{
		logger.debug( "theOtherNode " + this.getTheOtherNode() + " theNode " + this.getTheNode() );
		// Tries the second node first, and looks at theNode only when the second node has no
		// qualifying neighbour.
		Element neighbor = this.getFirstNonTransformerNeighbor( this.getTheOtherNode() );
		if ( neighbor == null )
			neighbor = this.getFirstNonTransformerNeighbor( this.getTheNode() );
		return neighbor;
	}

	public void removeStaleReferences()
	{
		if ( this.getTheOtherNode() != null )
			this.getTheOtherNode().removeStaleReferences();
		super.removeStaleReferences();
	}
	
	public void shortCircuit() throws TopogiggioException
	{
		// Both nodes must be set; the work of merging is done by Node.mergeWithNode.
		this.getTheNode().mergeWithNode( this.getTheOtherNode() );
	}

	public void substituteNode( Node oldNode, Node newNode )
	{
		super.substituteNode( oldNode, newNode );
		// If both ends are attached to oldNode, both of them are moved to newNode.
		if ( this.getTheOtherNode() == oldNode )
		{
			this.setTheOtherNode( newNode );
		}
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		super.doToXml( out );
		if ( this.theOtherNode != null )
		{
			this.theOtherNode.toXml( out, this.getId(), 2 );			
		}
	}

}
