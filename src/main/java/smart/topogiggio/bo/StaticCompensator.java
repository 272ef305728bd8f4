/*
 * Static compensator on one node, element type 7, written to XML as a StaticCompensator element
 * around what ElementOneNode.doToXml writes inside it.
 */
package smart.topogiggio.bo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class StaticCompensator extends ElementOneNode
{
	public StaticCompensator( final String id, final Node theNode )
	{
		// element type 7: static compensator
		super( 7, id, theNode );
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeStartElement( "StaticCompensator" );
		super.doToXml( out );
		out.writeEndElement();
	}
}
