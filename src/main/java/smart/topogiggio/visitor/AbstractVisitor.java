/*
 * Base class for the topology visitors. Every type-specific visit method forwards to visitElement,
 * which does nothing, so a subclass overrides only the kinds it handles. The class also supplies
 * goal searches that start at an element's node or nodes and collect elements of a given type and
 * subtype within a distance; they return null when fewer than a minimum are found. A helper links
 * two elements to each other under role keys, and resultString starts empty and is returned as is
 * by getResultString.
 */
package smart.topogiggio.visitor;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Breaker;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.ElementOneNode;

public abstract class AbstractVisitor implements Visitor {

   static Logger logger = Logger.getLogger(AbstractVisitor.class.getName());

   protected String resultString = "";

   public String getResultString() {
      return resultString;
   }

   public void visitElement(Element element) throws TopogiggioException {
   }

   public void visitLine(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitSwitch(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitReactor(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitDevice(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitRegion(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitBreaker(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitBus(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitGenerator(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitTransformer(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitWinding(Element element) throws TopogiggioException {
      visitElement(element);
   }

   public void visitElementOneNode(Element element) throws TopogiggioException {
      visitElement(element);
   }

   /**
    * Stores e2 on e1 under k2 and e1 on e2 under k1, so each side finds the other by the other's
    * role. If e2 is null, nothing is stored and an error is logged.
    */
   protected void setBidirectionalAssociation(Element e1, String k1, Element e2, String k2) {
      if (e2 != null) {
         logger.debug(e1.getKey() + "(" + k1 + ") associado a " + e2.getKey() + "(" + k2 + ")");
         e1.setAssoc(k2, e2);
         e2.setAssoc(k1, e1);
      } else {
         logger.error("Nao pode achar associação (linha, transformador, ...) do elemento " + e1.getKey() + ", tensao " + e1.getKV());
      }
   }

   //standard version
   protected VisitResult findClosestGoals(Breaker br, int goalType, int minGoals, int maxDistance) {
      return findClosestGoals(br, goalType, 0, minGoals, maxDistance);
   }

   /**
    * The breaker goes into the result's visited set first, and both node searches share that set.
    * Nothing reached from the other node is revisited from the first node, and goals from both
    * sides collect in one result.
    */
   protected VisitResult findClosestGoals(Breaker br, int goalType, int goalSubType, int minGoals, int maxDistance) {
   
      VisitResult result = new VisitResult();

      Set<Element> visited = result.getVisited();
      visited.add(br);
      br.getTheOtherNode().findClosestGoals(goalType, goalSubType, maxDistance, visited, result);
      logger.debug("Depois de theOtherNode, achei " + result.getCount() + " alvos");
      br.getTheNode().findClosestGoals(goalType, goalSubType, maxDistance, visited, result);
      logger.debug("Depois de theNode, achei " + result.getCount() + " alvos");
      if (result.getCount() < minGoals)
         return null;

      return result;
   }

   //standard version
   public VisitResult findClosestGoals(ElementOneNode element, int desiredGoalType, int minGoals, int maxDistance) {
      return findClosestGoals(element, desiredGoalType, 0, minGoals, maxDistance);
   }

   public VisitResult findClosestGoals(ElementOneNode element, int desiredGoalType, int desiredSubGoalType, int minGoals, int maxDistance) {
      VisitResult result = new VisitResult();

      // This version uses a fresh set rather than the result's own visited set; only the starting
      // element is excluded up front.
      Set<Element> visited = new HashSet<Element>();
      visited.add(element);
      element.getTheNode().findClosestGoals(desiredGoalType, desiredSubGoalType, maxDistance, visited, result);
      logger.debug("Depois de theNode, achei " + result.getCount() + " alvos");

      // A minGoals of 0 or less never rejects, so callers passing 0 always get a non-null result.
      if (result.getCount() < minGoals) {
         logger.debug("Nao achou o numero minimo de alvos");
         return null;
      }

      return result;
   }

   public void setAssociatedTransferBreakers(ElementOneNode element, String element_assoc_key) {
      logger.debug("achar disjuntores de transferencia, element " + element.getKey());
      // Needs at least one goal of type 1 with subtype 5 within distance 8. Every goal found is
      // then linked: the goal under "txb" and the element under element_assoc_key.
      VisitResult result = findClosestGoals(element, 1, 5, 1, 8);
      if (result != null) {
         logger.debug("achei " + result.getCount() + " disjuntores de transferencia");
         for (int i = 0; i < result.getCount(); i++) {
            Element breaker = result.getElement(i);
            logger.debug("Set associacao entre (" + breaker.getKey() + "," + "txb" + ")"
            + " e (" + element.getKey() + "," + element_assoc_key + ")" + " e");
            setBidirectionalAssociation(breaker, "txb", element, element_assoc_key);
         }
      } else {
         logger.debug("nao achei disjuntores de transferencia 1");
      }
   }

}
