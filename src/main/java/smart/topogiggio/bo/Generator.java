/*
 * Models a generator attached to a single node. Its transmission link is not stored on the
 * generator itself but is found through its associated transformer. That transformer must be
 * elevating for the link to count. Its XML element lists the transformer, that link and any bypass
 * switch, each one only when it is present.
 */
package smart.topogiggio.bo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.visitor.Visitor;

public class Generator extends ElementOneNode
{
	static Logger logger = Logger.getLogger( Generator.class.getName() );

	public Generator( final int type, final String id, final Node theNode )
	{
		super( type, id, theNode );
	}

	@Override
	public Element getAssociatedLink()
	{
		// The "transformer" association must hold a Transformer, because the cast fails for any
		// other class.
		Transformer transformer = (Transformer) this.getAssociatedTransformer();
		if ( transformer == null )
		{
			logger.debug( "generator " + this.getId() + " has no transformer " );
			return null;
		}
		logger.debug( "generator " + this.getId() + " has transformer " + transformer );
		// Only an elevating transformer passes its link on; for any other transformer the
		// generator reports no link.
		if ( transformer.isElevating() )
		{
			logger.debug( "transformer is elevating" );
			logger.debug( "returning link " + transformer.getAssociatedLink() );
			return transformer.getAssociatedLink();
		}
		else
		{
			logger.debug( "transformer is not elevating" );
			return null;
		}
	}

	@Override
	public void accept( final Visitor visitor ) throws TopogiggioException
	{
		super.accept( visitor );
		visitor.visitGenerator( this );
	}


	@Override
	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeStartElement( "Generator" );
		super.doToXml( out );
		// Each helper skips a null element, so a missing transformer, link or bypass switch leaves
		// out its tag.
		this.writeSimpleSubElement( out, this.getAssociatedTransformer(), "GeneratorTransformer" );
		this.writeSimpleSubElement( out, this.getAssociatedLink(), "GeneratorTransmissionLine" );
		this.writeSimpleSubElement( out, this.getAssociatedBypassSwitch(), "BypassSwitch" );
		out.writeEndElement();
	}


}
