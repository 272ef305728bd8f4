package smart.topogiggio.bo;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;


/**
 * A set sorted by Element.compareTo (type name, then id). Entries that compare equal are kept
 * once.
 */
public class ElementList
{
	SortedSet<Element> set;
	Element elementToExclude;

	public ElementList( final Element elementToExclude )
	{
		this.set = new TreeSet<Element>();
		this.elementToExclude = elementToExclude;
	}

	public ElementList()
	{
		this( null );
	}

	public void addElements( final List<Element> list, final Element moreElementToExclude )
	{
		// The exclusions are applied again after every addAll, because the new list may bring them
		// back in.
		this.set.addAll( list );
		if ( this.elementToExclude != null )
		{
			this.set.remove( this.elementToExclude );			
		}
		if ( moreElementToExclude != null )
		{
			this.set.remove( moreElementToExclude );
		}
	}

	public void addElements( final List<Element> list )
	{
		this.addElements( list, null );
	}

	public void excludeElement( final Element elementToExclude )
	{
		if ( elementToExclude != null )
		{
			this.set.remove( elementToExclude );			
		}
	}

	public String commaSeparatedString()
	{
		StringBuffer resultStr = new StringBuffer();
		String separador = "";
		for ( Iterator<Element> it = this.set.iterator(); it.hasNext();  )
		{
			Element element = it.next();
			if ( element.getType() != 11 )
			{
				String id = element.getId();
				// windings are listed under their transformer's id
				if ( element.getType() == 15 )
					id = ( (Winding) element ).getTransformerId();
				resultStr = resultStr.append( separador + id );
				separador = ",";
			}
		}
		return resultStr.toString();
	}

}
