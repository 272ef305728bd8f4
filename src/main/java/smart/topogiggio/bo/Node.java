package smart.topogiggio.bo;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.util.StringUtil;
import smart.topogiggio.visitor.VisitResult;

/**
 * Connectivity node: the set of elements joined at one electrical point. Each instance takes the
 * next id from a static counter shared by all nodes.
 */
public class Node
{
    static Logger logger = Logger.getLogger(Node.class.getName());
    private   String                name;
    private   List<Element>         elements;
    static int                      nextNodeId = 0;
    /**
     * Pre-increment, so the first Node gets id 1, the second 2, and toString gives "CN1", "CN2".
     */
    private int nodeId = ++nextNodeId;
    
    
    public Node(String nome)
    {
        this.name = nome;
        this.elements = new LinkedList<Element>();
    }


    public String getName()
    {
        return name;
    }


    /**
     * @return Returns the elements.
     */
    public List<Element> getElements()
    {
        // Returns the live list, so changes made by callers change this node.
        // removeStaleReferences and mergeWithNode rely on this.
        return elements;
    }

    
    /**
     * Associs a Device as an element of this Node.
     * @param device Device to add.
     */
    public void addElement(Element device) {
        elements.add(device);
    }
    
    
    /**
     * Assicia os dispositivos na lista com elementos deste Node.
     * @param list List of Devices to add.
     */
    public void addElements(Collection<Element> list) {
        elements.addAll(list);
    }

    /**
     * Procura goals mais prximos a partir do Node.
     * 
     * @param desiredGoalType Tipo de goal procurado.
     * @param desiredGoalSubType Subtipo de goal procurado. Pode ser 0 se for qualquer.
     * @param maxDiameter Quando o diametro procurado fica maior que esse valor, interrompe a procura.
     * @param visited Set able to hold the visited nodes. Visited nodes will be ignored. This will
     * be modified by the recursion, so it will be all filled up when the method returns, a necessary
     * thing for the recursion to stop.
     * @param result Objeto que ir guardar resultados da procura.
     */
    public void findClosestGoals(int desiredGoalType, int desiredGoalSubType,
                                 int maxDiameter,
                                 Set<Element> visited,
                                 VisitResult result) {
        // The search starts at diameter 0 at this node, with no element reached yet.
        result.getDiameters().clear();
        findClosestGoals(desiredGoalType, desiredGoalSubType, maxDiameter, 0, visited, result);
    }
    
    
    // Important: visited is modified by the calling side too
    public void findClosestGoals(int desiredGoalType, int desiredGoalSubType,
                                 int maxDiameter, int diameter,
                                 Set<Element> visited,
                                 VisitResult result) {
        logger.debug("recurse node: " + getName());
        // With maxDiameter 0 nothing is visited. With maxDiameter 2, this node's elements are
        // checked at diameter 1 and the next node's elements at diameter 2.
        if (diameter >= maxDiameter) {
            logger.debug("max diameter on node " + getName());
            return;
        }
        // Incremented once before the loop, so every element of this node is reported with the
        // same diameter.
        diameter++;
        Iterator<Element> i = getElements().iterator();
        logger.debug("will iterate on node " + getName());
        while (i.hasNext()) {
            Element element = i.next();
            // visited holds elements, not nodes, and is shared by all branches. The search is
            // depth-first, so an element first reached along a longer path is visited again when a
            // shorter one reaches it. Elements visited before this search began stay skipped.
            Integer reached = result.getDiameters().get(element);
            if (visited.contains(element) && (reached == null || reached <= diameter))
                continue;
            // Marked before recursing, so a two-sided element is never crossed back from the far
            // node.
            visited.add(element);
            result.getDiameters().put(element, diameter);
            logger.debug("Visitando alvo " + element.getKey() + " diametro " + diameter);
            // A subtype of 0 matches any subtype.
            if (element.getType() == desiredGoalType
                    && (desiredGoalSubType == 0 || element.getSubType() == desiredGoalSubType) ) {
                logger.debug("Achei alvo " + element.getKey() );
                result.addGoal(element, diameter);
            }
            // Matching goals are still crossed, so goals beyond a goal are also collected. A null
            // result means there is no further node to go to.
            Node nextNode = element.otherSide(this);
            if (nextNode != null) {
                // Atravessa um device
                logger.debug("will go to other node " + element.getKey());
                nextNode.findClosestGoals(desiredGoalType,
                                          desiredGoalSubType,
                                          maxDiameter,
                                          diameter,
                                          visited,
                                          result);
            }
            logger.debug("Volta ao nodo " + getName());
        }
        logger.debug("numero de alvos achados: " + result.getCount() + " no nodo " + getName());
    }

    
    /**
     * Crosses only type 3 elements whose normal status is "F". It stops at the first element equal
     * to goal. Every type 3 element is cast to Device, and a null normal status throws.
     */
    public boolean directlyConnected(Element goal, Set<Element> visited) {
        logger.debug("ver se esta diretamente conectado a " + goal.getKey());
        Iterator<Element> i = getElements().iterator();
        while (i.hasNext()) {
            Element element = i.next();
            if (visited.contains(element))
                continue;
            visited.add(element);
            logger.debug("Visitando " + element.getKey());
            if (element.equals(goal)) {
                logger.debug("Igual ao alvo");
                return true;
            }
            // type 3: switch
            if (element.getType() == 3
                    && ((Device) element).getNormalStatus().equals("F")) {
                Node next = element.otherSide(this);
                if (next != null && next.directlyConnected(goal, visited)) {
                    logger.debug("Igual ao alvo");
                    return true;
                }
            }
            logger.debug("Volta ao nodo " + getName());
        }
        return false;
    }

    /**
     * Same walk as directlyConnected, but it crosses every type 3 element whatever its normal
     * status.
     */
    public boolean directlyConnectedThroughSwitches(Element goal,
            Set<Element> visited) {
        logger.debug("ver se esta diretamente conectado a " + goal.getKey());
        Iterator<Element> i = getElements().iterator();
        while (i.hasNext()) {
            Element element = i.next();
            if (visited.contains(element))
                continue;
            visited.add(element);
            logger.debug("Visitando " + element.getKey());
            if (element.equals(goal)) {
                logger.debug("Igual ao alvo");
                return true;
            }
            // type 3: switch
            if (element.getType() == 3) {
                Node next = element.otherSide(this);
                if (next != null
                        && next.directlyConnectedThroughSwitches(goal, visited)) {
                    logger.debug("Igual ao alvo");
                    return true;
                }
            }
            logger.debug("Volta ao nodo " + getName());
        }
        return false;
    }


    /**
     * Verfica, a partir de um dado n, se este elemento vai ligar um elemento em
     * configurao normal.
     * 
     * @param visited
     *            Set com elementos j visitados.
     * 
     * @return boolean que diz se este n energizado ou no.
     */

    public boolean normallyEnergized(Set<Element> visited) {
        // True as soon as any reachable element reports isEnergized(). It crosses type 3 and type
        // 1 elements whose normal status is "F" and stops at anything else.
        logger.debug("inicio de normallyEnergized, node: " + this.toString());

        Iterator<Element> i = this.getElements().iterator();
        while (i.hasNext()) {
            Element element = i.next();
            if (visited.contains(element))
                continue;
            visited.add(element);
            logger.debug("Visitando " + element.getKey());

            if (element.isEnergized() ) {
                logger.debug("element " + element.getKey() + " eh energizado");
                return true;
            }
            // type 3: switch, type 1: breaker
            if ((element.getType() == 3 || element.getType() == 1)
                    && ((Device) element).getNormalStatus().equals("F")) {
                Node next = element.otherSide(this);
                if (next != null && next.normallyEnergized(visited)) {
                    logger.debug("Other side of node energized");
                    return true;
                }
            }
            logger.debug("Volta ao nodo " + this.getName());
        }
        logger.debug("nao energizado");
        return false;
    }


    public void mergeWithNode(Node otherNode) throws TopogiggioException {
        logger.debug("merge " + this.getName() + "(" + this.elementsAsString()
                + ")" + " with " + otherNode.getName() + "("
                + otherNode.connectionsString() + ")");
        // Copies otherNode's elements into this node, and otherNode's own list is left unchanged.
        // An element already attached to both nodes, such as a device between them, is kept once.
        List<Element> listToAdd = new LinkedList<Element>(otherNode.getElements());
        listToAdd.removeAll(this.getElements());
        this.addElements( listToAdd); // adiciona os elements do otherNode este
        // Node

        Convert.getInstance().getTopologyBuilder().substituteNodeReferences(otherNode,
                this);
        logger.debug("after merge: this node: " + this.connectionsString());
    }

    
    private String elementsAsString() {
        return StringUtil.listAsString(getElements(), ",");
    }


    public String connectionsString() {
        ElementList lst = new ElementList();
        lst.addElements(this.getElements());
        return lst.commaSeparatedString();
    }


    /**
     * Eliminate references to elements that should not be included.
     */
    public void removeStaleReferences() {
        // Removes through the iterator so the list can be changed during the loop without a
        // ConcurrentModificationException.
        Iterator<Element> i = this.getElements().iterator();
        while (i.hasNext()) {
            Element element = i.next();
            if (!element.getIncludeElement())
                i.remove();
        }
    }


    public String toString() {
        // This text is also written as connectivityNodeName in toXml, so it must stay unique per
        // node.
        return "CN" + nodeId;
    }


    public void toXml(XMLStreamWriter out, String elemId, int nodeNumber) throws XMLStreamException {
        out.writeEmptyElement("Terminal");
        // gravar atributos
        out.writeAttribute("name", "T" + nodeNumber + '-' + elemId);
        out.writeAttribute("connectivityNodeName", this.toString());
        
    }

    
} // End of class Node
