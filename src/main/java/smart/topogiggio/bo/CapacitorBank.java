/*
 * Capacitor bank equipment on one node, element type 13, written to XML as a CapacitorBank element
 * around what ElementOneNode.doToXml writes inside it.
 */
package smart.topogiggio.bo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class CapacitorBank extends ElementOneNode
{
	public CapacitorBank( final String id, final Node theNode )
	{
		// element type 13: capacitor bank
		super( 13, id, theNode );
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeStartElement( "CapacitorBank" );
		super.doToXml( out );
		out.writeEndElement();
	}
}
