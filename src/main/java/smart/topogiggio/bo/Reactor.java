/*
 * Reactor equipment on one node, element type 12, written to XML as a Reactor element around the
 * single-node content.
 */
package smart.topogiggio.bo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.visitor.Visitor;

public class Reactor extends ElementOneNode
{
	public Reactor( final String id, final Node theNode )
	{
		// element type 12: reactor
		super( 12, id, theNode );
	}

	@Override
	public void accept( final Visitor visitor ) throws TopogiggioException
	{
		// The inherited visit calls run first, so visitReactor sees the reactor after the generic
		// one-node handling of the same pass.
		super.accept( visitor );
		visitor.visitReactor( this );
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeStartElement( "Reactor" );
		super.doToXml( out );
		out.writeEndElement();
	}
}
