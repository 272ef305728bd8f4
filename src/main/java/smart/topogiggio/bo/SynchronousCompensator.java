/*
 * Synchronous compensator on one node, element type 9, written to XML as a SynchronousCompensator
 * element wrapping what ElementOneNode.doToXml writes inside it.
 */
package smart.topogiggio.bo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class SynchronousCompensator extends ElementOneNode
{
	public SynchronousCompensator( final String id, final Node theNode )
	{
		// element type 9: synchronous compensator
		super( 9, id, theNode );
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeStartElement( "SynchronousCompensator" );
		super.doToXml( out );
		out.writeEndElement();
	}
}
