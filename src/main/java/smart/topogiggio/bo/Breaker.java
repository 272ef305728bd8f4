/*
 * Models a breaker as a device of type 1 whose subtype can be set only once. A later request for a
 * different subtype is printed as a warning, and the subtype stays as it was. It exports as a
 * Breaker XML element holding the output of the parent class.
 */
package smart.topogiggio.bo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.visitor.Visitor;

public class Breaker extends Device
{
	static Logger logger = Logger.getLogger( Breaker.class.getName() );
	
	public Breaker( String id, String normalStatus, Node theNode, Node theOtherNode )
	{
		super( 1, id, normalStatus, theNode, theOtherNode );
	}

	/**
	 * A current subtype of 0 means no subtype is set yet. Asking again for the same subtype does
	 * nothing, and asking for a different one only prints the conflict along with the breaker's
	 * voltage.
	 */
	@Override
	public void setSubType( final int subType ) throws TopogiggioException
	{
		// the subtype is only set once; later conflicting requests are reported
		if ( this.getSubType() == 0 )
		{
			super.setSubType( subType );
		}
		else if ( this.getSubType() != subType )
		{
			System.out.println ( "disjuntor " + this.getId() + " ja tem um subtype: " + this.getSubTypeName() + 
					", querendo ser " + getSubTypeName( subType ) + ", tensao " + this.getKV() );
		}
	}

	@Override
	public void accept( final Visitor visitor ) throws TopogiggioException
	{
		// The parent class's accept runs first, and only then does the visitor get the
		// breaker-specific visit.
		super.accept( visitor );
		visitor.visitBreaker( this ); 
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeStartElement( "Breaker" );
		super.doToXml( out );
		out.writeEndElement();
	}

}
