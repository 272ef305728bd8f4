/*
 * Switch joining two nodes; unlike the one-node kinds it takes its element type from the caller,
 * and its XML is a Switch element around the Device content.
 */
package smart.topogiggio.bo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Switch extends Device
{
	public Switch( final int type, final String id, final String normalStatus, final Node theNode, final Node theOtherNode )
	{
		super( type, id, normalStatus, theNode, theOtherNode );
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeStartElement( "Switch" );
		super.doToXml( out );
		out.writeEndElement();
	}
}
