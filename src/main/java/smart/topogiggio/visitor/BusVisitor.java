/*
 * Gives each bus every goal of type 1 found within distance 3 of its node, adding each one through
 * addBreaker. Exceptions from that work are logged and not rethrown.
 */
package smart.topogiggio.visitor;

import java.util.Iterator;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Bus;
import smart.topogiggio.bo.Element;

public class BusVisitor extends AbstractVisitor {

   static Logger logger = Logger.getLogger(BusVisitor.class.getName());

   @Override
   public void visitBus(Element element) throws TopogiggioException {
      // The assertion only runs when assertions are enabled. The cast below fails outside the try
      // for anything that is not a Bus.
      assert(element.getType() == 10 ||
            element.getType() == 11);
      Bus b = (Bus)element;
      try {
         doVisitBus(b);
      }
      catch (Exception ex) {
         logger.error("Exception: " + ex.toString());
      }
   }

   public void doVisitBus(Bus b) throws Exception {
      logger.debug("visita bus: " + b.getId());

      //acha breakers
      VisitResult result = findNeighborBreakers(b);
      // result is read before its null check. This works because findNeighborBreakers passes
      // minGoals 0, so the search never returns null here.
      logger.debug("achei " + result.getCount() + " disjuntores");
      if (result != null) {
         Iterator<Goal> it = result.getGoalIterator();
         while (it.hasNext()) {
            b.addBreaker(it.next().getElement());
         }
      }

   }

   protected VisitResult findNeighborBreakers(Bus bus) {
      return findClosestGoals(bus, 1, 0, 3);
   }

}
