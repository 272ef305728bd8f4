package smart.topogiggio.bo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.visitor.AuditVisitor;
import smart.topogiggio.visitor.Visitor;

/**
 * A node of the topology tree that holds other elements: the company, its regions and their
 * substations.
 */
public class Region extends AbstractElement
{
	private List<Element> elements;

	public Region( final int type, final int subType, final String id )
	{
		super( type, subType, id );
		this.elements = new ArrayList<Element>();
	}

	@Override
	public void addElement( final Element element )
	{
		this.elements.add( element );
		element.setParent( this );
	}

	@Override
	public Iterator<Element> getSubElementIterator()
	{
		return this.elements.iterator();
	}

	/**
	 * The sub-elements ordered by compareTo, that is by type name, then by id.
	 */
	public Iterator<Element> getSortedSubRegionsIterator()
	{
		List<Element> sorted = new ArrayList<Element>( this.elements );
		Collections.sort( sorted );
		return sorted.iterator();
	}

	public String getXmlTypeName()
	{
		return this.getTypeName();
	}

	@Override
	public void accept( final Visitor visitor ) throws TopogiggioException
	{
		// The region is visited before its sub-elements.
		visitor.visitRegion( this );
		for ( Element element : this.elements )
		{
			element.accept( visitor );
		}
	}

	/**
	 * Logs the breakers, reactors and lines left without their association.
	 */
	public void audit() throws TopogiggioException
	{
		this.accept( new AuditVisitor() );
	}

	@Override
	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeStartElement( this.getXmlTypeName() );
		super.doToXml( out );
		for ( Iterator<Element> it = this.getSortedSubRegionsIterator(); it.hasNext(); )
		{
			it.next().toXml( out );
		}
		out.writeEndElement();
	}
}
