/*
 * Ground transformer on one node, element type 2, written to XML as a GroundTransformer element
 * wrapping what ElementOneNode.doToXml writes inside it.
 */
package smart.topogiggio.bo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class GroundTransformer extends ElementOneNode
{
	public GroundTransformer( final String id, final Node theNode )
	{
		// element type 2: ground transformer
		super( 2, id, theNode );
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeStartElement( "GroundTransformer" );
		super.doToXml( out );
		out.writeEndElement();
	}
}
