package smart.topogiggio.bo;

/**
 * Root of the topology tree.
 */
public class Company extends Region
{
	public Company( final String id )
	{
		// element type 16: company
		super( 16, 0, id );
	}
}
