/*
 * Models a bus bar connected at one node. The fourth character of its id is a code that gives the
 * bus number and the id of its paired bus. The bus also keeps lists of breakers and ground
 * transformers, which are added from outside and listed either as comma-separated ids or as XML
 * child elements. Buses of type 11 write no XML.
 */
package smart.topogiggio.bo;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.visitor.Visitor;

public class Bus extends ElementOneNode
{
	private List<Element> breakers;
	private List<Element> groundTransformers;

	public Bus( final int type, final String id, final Node theNode )
	{
		super( type, id, theNode );
		this.breakers = new LinkedList<Element>();
		this.groundTransformers = new LinkedList<Element>();
	}

	/**
	 * Reads the fourth character of the id: '1' or 'P' gives 1, '2' or 'A' gives 2, and any other
	 * character also gives 1.
	 */
	public int getBusNumber()
	{
		char c = this.getId().substring( 3, 4 ).charAt( 0 );
		switch ( c )
		{
		case '1':
		case 'P':
			return 1;
		case '2':
		case 'A':
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * Swaps the code in the fourth character of the id: 'A' with 'P' and '1' with '2'. Any other
	 * character gives '?'.
	 */
	private char getAssociatedBusCode()
	{
		char c = this.getId().charAt( 3 );
		switch ( c )
		{
		case 'A':
			return 'P';
		case 'P':
			return 'A';
		case '1':
			return '2';
		case '2':
			return '1';
		default:
			return '?';
		}
	}

	/**
	 * Builds the id of the paired bus by replacing its fourth character, so "ABC1XY" looks up
	 * "ABC2XY", then fetches that element from the global Convert instance.
	 */
	public Element getAssociatedBus()
	{
		char busCode = this.getAssociatedBusCode();
		String busId = this.getId().substring( 0, 3 ) + busCode + this.getId().substring( 4 );
		return Convert.getInstance().getElement( busId );
	}

	public boolean isNormallyEnergized()
	{
		// Each call starts from a new empty set, so nothing is carried over from earlier calls.
		return this.theNode.normallyEnergized( new HashSet<Element>() );
	}

	public void addBreaker( final Element b )
	{
		this.breakers.add( b );
	}

	public void addGroundTransformer( final Element gt )
	{
		this.groundTransformers.add( gt );
	}

	/**
	 * Lists the breakers sorted by type name and then by id, without this bus and without elements
	 * of type 11.
	 */
	public String breakersString()
	{
		ElementList list = new ElementList( this );
		list.addElements( this.breakers, this );
		return list.commaSeparatedString();
	}

	public String groundTransformersString()
	{
		ElementList list = new ElementList( this );
		list.addElements( this.groundTransformers, this );
		return list.commaSeparatedString();
	}

	public void lineDireclyConnectedToYou( ElementOneNode line )
	{
	}

	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		assert ! this.isFictitious();
		if ( this.getType() == 11 ) 
		{
			return;
		}
		// StAX accepts attributes only before any child content, so both attributes are written
		// before super.doToXml adds the name and node output.
		out.writeStartElement( "BusbarSection" );
		out.writeAttribute( "normallyEnergized", this.isNormallyEnergized() ? "true" : "false" );
		out.writeAttribute( "busNumber", String.valueOf( this.getBusNumber() ) );
		super.doToXml( out );
		this.writeSimpleSubElement( out, this.getAssociatedBus(), "AssociatedBus" );
		this.writeSimpleSubElements( out, this.breakers, "EquipmentBreaker" );
		this.writeSimpleSubElements( out, this.groundTransformers, "GroundTransformer" );
		out.writeEndElement();
	}

	@Override
	public void accept( final Visitor visitor ) throws TopogiggioException
	{
		super.accept( visitor );
		visitor.visitBus( this ); 
	}

}
