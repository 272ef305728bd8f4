package smart.topogiggio.topology;

import java.io.IOException;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.Node;
import smart.topogiggio.bo.Region;

/**
 * Builds the topology tree and answers the questions the elements and visitors ask about it.
 */
public interface TopologyBuilder {

	void buildTopology() throws IOException, TopogiggioException;

	void reset();

	Region getRootRegion();

	/**
	 * Returns null for unknown ids.
	 */
	Element getElement(String id);

	Node getNode(String nodeID);

	boolean mustShortCircuit(String id);

	void substituteNodeReferences(Node oldNode, Node newNode) throws TopogiggioException;

	/**
	 * The equipment subtype letter of an id.
	 */
	char equipmentSubtype(String id);

	boolean isFictitiousLine(String id);

	Element bypassSwitchForElement(Element element);
}
