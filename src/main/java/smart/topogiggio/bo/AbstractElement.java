/*
 * Holds the state and behaviour that every element of the topology shares: a type and subtype
 * code, an id, a parent link, an include flag, a fictitious flag, a cached voltage and named lists
 * of associated elements. Setters and setAssoc fill in this state. The getAssociated methods read
 * it back through getAssoc, which returns the element at a given position in one named list.
 * Ordering, equality and the comma-separated listings all go by type name and id. Export is a
 * template: the final toXml checks the two flags, then calls doToXml, which subclasses extend and
 * chain back to the base, where the name attribute is written.
 */
package smart.topogiggio.bo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.util.StringUtil;
import smart.topogiggio.visitor.Visitor;

public abstract class AbstractElement implements Element
{
	static Logger logger = Logger.getLogger( AbstractElement.class.getName() );

	private int type;
	private int subType;
	private String id;
	private boolean includeElement;
	private Element parent;
	/**
	 * Maps an association name such as "bus" or "tb" to its elements. setAssoc creates each list
	 * the first time its key is used, so a key that was never set has no entry at all.
	 */
	protected Map<String, List<Element>> associations;
	
	/**
	 * A value of zero or less means the voltage is not known yet; getKV fills it in the first time
	 * discovery succeeds.
	 */
	protected int voltage;

	/**
	 * A fictitious element is skipped entirely by toXml.
	 */
	private boolean fictitious;

	/**
	 * A new element starts included, with no parent, no associations and an unknown voltage.
	 */
	public AbstractElement( final int type, final int subType, final String id )
	{
		this.type = type;
		this.subType = subType;
		this.id = id;
		this.includeElement = true;
		this.parent = null;
		this.associations = new HashMap<String, List<Element>>();
		this.voltage = -1;
		this.fictitious = false;
	}

	public int getType()
	{
		return this.type;
	}

	public int getSubType()
	{
		return this.subType;
	}

	@Override
	public String getSubTypeName()
	{
		// Uses the subtype as an index into the name table, so a subtype outside the table throws
		// ArrayIndexOutOfBoundsException.
		return subTypeNameTable[ this.getSubType() ];
	}

	public static String getSubTypeName( final int subType )
	{
		return subTypeNameTable[ subType ];
	}

	/**
	 * The base version stores any value without checking it; Breaker overrides it to allow only
	 * one assignment.
	 */
	public void setSubType( final int subType ) throws TopogiggioException
	{
		this.subType = subType;
	}

	public String getId()
	{
		return this.id;
	}

	@Override
	public void setId( final String id )
	{
		this.id = id;
	}

	@Override
	public boolean isFictitious()
	{
		return this.fictitious;
	}

	public void setFictitious( final boolean fic )
	{
		this.fictitious = fic;
	}

	@Override
	public boolean isEnergized()
	{
		// only element types 8, 6, 5 and 15 count as energized
		if ( this.getType() == 8 || this.getType() == 6 || this.getType() == 5 || this.getType() == 15 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean getIncludeElement()
	{
		return this.includeElement;
	}

	@Override
	public void setIncludeElement( final boolean includeElement )
	{
		this.includeElement = includeElement; 
	}

	public Element getParent()
	{
		return this.parent;
	}

	@Override
	public void setParent( final Element parent )
	{
		this.parent = parent;
	}

	@Override
	public Element getAssociatedLine()
	{ 
		return this.getAssoc( "line" );
	}

	@Override
	public Element getAssociatedReactor()
	{ 
		return this.getAssoc( "reactor" );
	}

	@Override
	public Element getAssociatedReactorBreaker()
	{
		return this.getAssoc( "reactorBreaker" ); 
	}

	@Override
	public Element getAssociatedCapacitorBankBreaker()
	{
		return this.getAssoc( "cbr" ); 
	}

	@Override
	public Element getAssociatedSynchronousCompensatorBreaker()
	{
		return this.getAssoc( "sycb" ); 
	}

	@Override
	public Element getAssociatedBypassSwitch()
	{
		return this.getAssoc( "bypassSwitch" );
	}

	public Element getAssociatedGenerator()
	{
		return this.getAssoc( "generator" );
	}

	@Override
	public Element getAssociatedLineBreaker1()
	{
		return this.getAssoc( "lb" );
	}

	@Override
	public Element getAssociatedLineBreaker2()
	{
		// Reads the same "cb" list as getAssociatedCentralBreaker.
		return this.getAssoc( "cb" );
	}

	/**
	 * Returns the stored list itself, or null if no bus was ever associated.
	 */
	public List<Element> getAssociatedBusses()
	{ 
		return this.getAssocs( "bus" );
	}

	@Override
	public Element getAssociatedBus( final int index )
	{
		return this.getAssoc( "bus", index ); 
	}

	@Override
	public Element getAssociatedTransferBreaker( final int index )
	{
		return this.getAssoc( "txb", index );
	}

	@Override
	public Element getAssociatedTransformer()
	{
		return this.getAssoc( "transformer" );
	}

	public Element getAssociatedLink()
	{
		return this.getAssoc( "link" );
	}

	public List<Element> getAssociatedTransformerBreakers()
	{
		return this.getAssocs( "tb" ); 
	}

	@Override
	public Element getAssociatedTransformerBreaker( final int index )
	{
		return this.getAssoc( "tb", index ); 
	}

	public Element getAssociatedCentralBreaker()
	{ 
		return this.getAssoc( "cb" ); 
	}

	public Element getAssociatedStaticCompensator()
	{
		return this.getAssoc( "staticCompensator" ); 
	}

	public Element getAssociatedStaticCompensatorBreaker()
	{
		return this.getAssoc( "stcb" );
	}

	public Element getAssociatedWinding()
	{
		return this.getAssoc( "winding" );
	}
	
	public List<Element> getAssociatedSubstations()
	{
		return this.getAssocs( "ss" );
	}

	public Element getAssoc( final String associationKey )
	{
		return this.getAssoc( associationKey, 0 );
	}

	/**
	 * Returns null when the key is missing or the index is past the end. For example, with two
	 * elements under "tb", index 1 gives the second one and index 2 gives null.
	 */
	public Element getAssoc( final String associationKey, final int index )
	{
		List<Element> list = this.associations.get( associationKey );
		if ( list != null && index < list.size() )
			return list.get( index );
		else
			return null;
	}

	/**
	 * The list returned is the live one, so changes made by callers alter this element's
	 * associations.
	 */
	public List<Element> getAssocs( final String associationKey )
	{
		return this.associations.get( associationKey );
	}

	/**
	 * Elements whose id the topology builder marks for short-circuiting are dropped silently. For
	 * any other element, the list is created on first use and the element is appended.
	 */
	@Override
	public void setAssoc( final String associationKey, final Element element )
	{
		if ( Convert.getInstance().getTopologyBuilder().mustShortCircuit( element.getId() ) )
		{
			return;
		}
		List<Element> list = this.getAssocs( associationKey );
		if ( list == null )
		{
			list = new ArrayList<Element>();
			this.associations.put( associationKey, list );
		}
		// contains relies on equals, which compares ids, so a second element with an id already in
		// the list is not added.
		if ( ! list.contains( element ) )
			list.add( element );
	}

	@Override
	public void addElement( final Element element )
	{
	}

	/**
	 * Leaf elements have no sub-elements, so the iterator is empty from the start: hasNext is
	 * false and next throws.
	 */
	@Override
	public Iterator<Element> getSubElementIterator()
	{
		return new Iterator<Element>()
		{
			@Override
			public void remove() 
			{ 
				throw new UnsupportedOperationException();
			}
			@Override
			public Element next() 
			{
				throw new NoSuchElementException();
			}
			@Override
			public boolean hasNext()
			{
				return false;
			}
		};
	}

	@Override
	public Element getElement( final String id )
	{
		return null;
	}

	/**
	 * Orders first by type name and then by id. ElementList's TreeSet relies on this, so two
	 * elements with the same type name and id count as one there.
	 */
	@Override
	public int compareTo( final Element e )
	{
		int comp1 = this.getTypeName().compareTo( e.getTypeName() );
		int comp2 = this.getId().compareTo( e.getId() );
		return ( ( comp1 == 0 ) ? comp2 : comp1 );
	}

	@Override
	public String getTypeName()
	{
		return nameTable[ this.getType() ];
	}

	@Override
	public Node otherSide( final Node node )
	{
		return null;
	}

	/**
	 * Only a positive result is cached. While discovery returns -1, every call to getKV runs
	 * discoverKV again.
	 */
	@Override
	public int getKV()
	{
		if ( this.voltage <= 0 )
			this.voltage = this.discoverKV();
		return this.voltage;
	}
	
	// Ids starting with a digit encode the voltage in their second character;
	// otherwise the voltage is read between the first two dashes of the id.
	protected int discoverKV()
	{
		int voltage = -1;
		if( Character.isDigit( this.getId().charAt( 0 ) ) )
		{
			switch( this.getId().charAt( 1 ) )
			{
				case '1' :
					return 13;
				case '2' :
					return 69;
				case '3' : 
					return 138;
				case '4' :
					return 230;
				case '5' :
					return 500;
				case '6' : 
					return 9;
				case '9' :
					return 26;
			}
		}
		
		// This point is reached when the id starts with a non-digit, or when its second character
		// matches none of the cases above.
		if( voltage <= 0 )
		{
			int index1 = this.getId().indexOf( '-' );
			if( index1 >= 0 ) 
			{
				int index2 = this.getId().indexOf( '-', index1 + 1 );
				if( index2 >= 0 )
				{
					try
					{
						// For example, the id "AB-230-C" gives 230 and "AB-13.8-C" gives 13 after
						// truncation. Text that is not a number leaves the result at -1.
						voltage = ( int ) Float.parseFloat( this.getId().substring( index1 + 1, index2 ) );
					}
					catch( NumberFormatException e )
					{
					}
				}
			}
		}
		return voltage;
	}

	@Override
	public boolean elementCanBeAudited() throws TopogiggioException
	{
		return true;
	}

	/**
	 * Walks up the chain of parents and returns the nearest ancestor whose type is 4. It returns
	 * null if the chain ends before reaching one.
	 */
	@Override
	public Element getStation()
	{
		Element parent;
		for (Element element = this; (parent  = element.getParent()) != null; element = parent)
		{
			if ( parent.getType() == 4 )
				return parent;
		}
		return null;
	}

	@Override
	public String getStationName()
	{
		Element station = this.getStation();
		// The name is the last three characters of the station id, so the station id must be at
		// least three characters long.
		return station != null ? station.getId().substring( station.getId().length()-3 ) : null;
	}

	@Override
	public void accept( final Visitor visitor ) throws TopogiggioException
	{
		// The default refuses any visit, so each subclass that can be visited overrides accept.
		throw new TopogiggioException( "esqueceu de visitar " + this.getClass().getName() );
	}

	/**
	 * Two elements are equal when their ids match, whatever their concrete classes.
	 */
	@Override
	public boolean equals( final Object o )
	{
		if ( ! ( o instanceof Element ) )
			return false;
		else
		{
			return this.getId().equals( ( (Element) o ).getId() );
		}
	}

	@Override
	public boolean isOneOfThese( final String possibilities )
	{
		// Checks the third character of the id against the characters given in possibilities.
		return StringUtil.isOneOf( this.getId().charAt( 2 ), possibilities );
	}

	public void eliminate()
	{
		logger.debug("Eliminando elemento " + this.getId() );
		this.setIncludeElement( false );
	}

	/**
	 * The element must have a parent, because that parent is marked as included as well.
	 */
	public void keep()
	{
		this.setIncludeElement( true );
		logger.debug("Mantendo elemento " + this.getId() );
		this.getParent().setIncludeElement( true );
		logger.debug("Mantendo elemento pai " + this.getParent().getId() );
	}

	public String getKey()
	{
		return this.getId();
	}

	@Override
	public String toString()
	{
		return this.getId();
	}

	@Override
	public void shortCircuit() throws TopogiggioException
	{
		throw new TopogiggioException( "Nao sei como curto-circuitar " + this.getTypeName() );
	}
	
	@Override
	public void removeStaleReferences() throws TopogiggioException
	{
		throw new TopogiggioException( "Nao sei como remover referencias velhas em " + this.getTypeName() + " (" + this.getId() + ")" );
	}
	/**
	 * Sorts each association list by toString, which here is the id, so each list ends up in id
	 * order.
	 */
	@Override
	public void sortAssociations()
	{
		for ( Iterator<String> it = this.associations.keySet().iterator(); it.hasNext(); )
		{
			String key = it.next();
			List<Element> list = this.associations.get( key );
			Collections.sort( list, new Comparator<Element>()
					{
						@Override
						public int compare( Element c1, Element c2 )
						{
							return ( c1.toString() ).compareTo( c2.toString() );
						}
					});
		}
	}
	
	@Override
	public void substituteNode( Node oldNode, Node newNode ) throws TopogiggioException
	{
		throw new TopogiggioException( "Dont know how to substitute node for " + this.getTypeName() );
	}

	/**
	 * A fictitious or excluded element writes nothing. Otherwise the subclass chain of doToXml
	 * produces the output.
	 */
	@Override
	public final void toXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		if ( ! this.isFictitious() && this.getIncludeElement() )
		{
			this.doToXml( out );
		}
	}

	/**
	 * Subclasses open their own XML element first and then call this method to add the name
	 * attribute.
	 */
	protected void doToXml( final XMLStreamWriter out ) throws XMLStreamException
	{
		out.writeAttribute( "name", this.getId() );
	}

	/**
	 * Writes a single element with text content, in the form <tag>contents</tag>.
	 */
	protected void writeSimpleSubElement( final XMLStreamWriter out, final String contents, final String tag )
			throws XMLStreamException
	{
		out.writeStartElement( tag );
		out.writeCharacters( contents );
		out.writeEndElement();
	}

	/**
	 * A null element writes nothing; otherwise the element's id becomes the text content.
	 */
	protected void writeSimpleSubElement( final XMLStreamWriter out, final Element e, final String tag )
			throws XMLStreamException
	{
		if ( e != null )
		{
			this.writeSimpleSubElement( out, e.getId(), tag );
		}
	}

	/**
	 * A null list writes nothing. Otherwise there is one tag per non-null element, in list order.
	 */
	protected void writeSimpleSubElements( final XMLStreamWriter out, final List<Element> list, final String tag )
	        throws XMLStreamException
	{
		if ( list != null )
		{
			Iterator<Element> it = list.iterator();
			while ( it.hasNext() )
			{
				Element e = it.next();
				this.writeSimpleSubElement( out, e, tag );
			}
		}
	}

}
