package smart.topogiggio.bo;

/**
 * A breaker or switch between two nodes.
 */
public abstract class Device extends ElementTwoNodes
{
	// "A" aberto (open), "F" fechado (closed)
	private String normalStatus;

	public Device( final int type, final String id, final String normalStatus, final Node theNode, final Node theOtherNode )
	{
		super( type, id, theNode, theOtherNode );
		this.normalStatus = normalStatus;
	}

	public String getNormalStatus()
	{
		return this.normalStatus;
	}
}
