package smart.topogiggio.bo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.visitor.Visitor;

/**
 * Transformador eltrico.
 */

public class Transformer extends AbstractElement {
	/**
	 * Transformer element with one winding per connected node.
	 */
	static Logger logger = Logger.getLogger(Transformer.class.getName());

	/** Conjunto de representaes depreciadas de transformador. */
	protected List<Winding> windings;

	/**
	 * Conjunto de representaes depreciadas de Node que so conectados por este
	 * transformador.
	 */
	private List<Node> nodes;

	/**
	 * Cria um transformador.
	 * 
	 * @param id
	 *            C?igo do transformador.
	 */
	public Transformer(String id) {
		// element type 5: transformer
		super(5, 0, id);
		windings = new LinkedList<Winding>();
		// Kept in step with windings: entry i is the node given to winding i when it was added.
		// substituteNode changes the windings only, not this list.
		nodes = new LinkedList<Node>();
	}

	public List<Winding> getWindings() {
		return windings;
	}

	public Winding getWinding(String id) {
		// just return the first from the list to be found
		for (Winding w : windings) {
			if (id.equals(w.getId())) {
				return w;
			}
		}
		return null;
	}
	public Winding getWinding(int windingNumber) {
		// An out-of-range number throws IndexOutOfBoundsException.
		return windings.get(windingNumber);
	}

	public Winding addWinding(String id, Node theNode, Node junctionNode) {
		nodes.add(theNode);
		Winding winding = makeWinding(id, theNode, junctionNode);
		windings.add(winding);
		winding.setTransformerId(this.getId());
		winding.setParent(this);
		// The winding is added to its own node only. The junction node is just passed to
		// makeWinding here.
		theNode.addElement(winding);
		return winding;
	}

	/**
	 * Cria um objeto depreciado para representar winding.
	 * 
	 * @param id
	 *            C?igo do winding.
	 * @param theNode
	 *            Node do winding.
	 * @param junctionNode 
	 * 
	 * @return Objeto depreciado para representar o transformador criado.
	 */
	protected Winding makeWinding(String id, Node theNode, Node junctionNode) {
		return new Winding( id, theNode, junctionNode);
	}

	public int getNumberOfWindings() {
		return windings.size();
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public String connectionsString() {
		// Collects everything on each winding's node, then drops the windings themselves, so only
		// outside connections are listed.
		ElementList list = new ElementList(this);
		for (Winding w: windings) {
			if ( w.getTheNode() != null) {
				list.addElements(w.getTheNode().getElements(), w); 
			}
		}
		for (Iterator<Winding> it = windings.iterator(); it.hasNext(); ) {
		    Winding winding = it.next();
		    list.excludeElement(winding);
		}
		return list.commaSeparatedString();
	}

	public void accept(Visitor visitor) throws TopogiggioException {
		// The transformer is visited before its windings.
		visitor.visitTransformer(this);
		for (Iterator<Winding> it = windings.iterator(); it.hasNext();) {
			Winding winding = it.next();
			winding.accept(visitor);
		}
	}

	/**
	 * Efetua short circuit no topo eltrica.
	 * 
	 * @throws TopogiggioException
	 *             Alguma exceo foi encontrada.
	 */
	public void shortCircuit() throws TopogiggioException {
		// Merges every winding's node into the first winding's node, then eliminates the
		// transformer and its windings. With no windings, only eliminate runs.
		logger.debug("shortcircuiting " + this.getId() + ", "
				+ windings.size() + " nodes");
		if (windings.size() > 0) {
			// Circuit: primeiro ns
			logger.debug("transformer node1 "
					+ getWindingNode(0).getName());
			if (windings.size() > 1) {
				logger.debug("transformer node2 "
						+ getWindingNode(1).getName());
			}
			// Para cada n, merge (merge) no primeiro
			Node mainNode = getWindingNode(0);
			for (int i = 1; i < windings.size(); i++) {

				logger.debug("merge with transformer node "
						+ mainNode.getName());
				mainNode.mergeWithNode(getWindingNode(i));
			}
		}
		eliminate();
	}

    /**
     * Eliminate elements no longer needed.
     */
    public void eliminate() {
    	// The transformer itself is eliminated first, then each winding.
    	super.eliminate();
    	
		for (Iterator<Winding> it = windings.iterator(); it.hasNext();) {
			Winding winding = it.next();
			winding.eliminate();
		}
    }

    /**
     * Eliminate references to elements that should not be included.
     */
    public void removeStaleReferences() {
		for (Iterator<Winding> it = windings.iterator(); it.hasNext();) {
			Winding winding = it.next();
			winding.removeStaleReferences();
		}
	}
    
	
	/**
	 * Pega um node de uma ponta deste transformador.
	 * 
	 * @param windingNumber
	 *            Nmero da ponta do transformador para que o node ser
	 *            retornado.
	 * @return Node da ponta do transformador.
	 */
	private Node getWindingNode(int windingNumber) {
		return windings.get(windingNumber).getTheNode();
	}

	/**
	 * Verifica se este transformador elevador ou no.
	 * 
	 * @return boolean que indica se o transformador elevador ou no.
	 */
	public boolean isElevating() {
		// Counts as a step-up transformer exactly when it has an associated generator.
		if (getAssociatedGenerator() != null)
			return true;
		return false;
	}

	// XXX tem que ver se este metodo eh necessario
    public void substituteNode(Node oldNode, Node newNode) {
        for (Iterator<Winding> i = windings.iterator(); i.hasNext();) {
            Winding winding = i.next();
            if (winding.getTheNode() == oldNode) {
                winding.setTheNode(newNode);
            }
        }
    }


	@Override
	protected void doToXml(XMLStreamWriter out) throws XMLStreamException {
		// Substation.doToXml writes the windings instead of the transformer, so this is not
		// expected to run.
		assert false : "Se alguem chamou isso algo esta errado.";
	}

	
	}
// End of class Transformador
