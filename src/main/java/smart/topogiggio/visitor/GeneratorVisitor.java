/*
 * Links each generator, under "generator", to the transformer owning the first goal of type 15
 * found within distance 3 of its node, under "transformer". It also links the generator to a
 * bypass switch when the topology builder reports one. Exceptions from these steps are logged, and
 * the visit then ends without rethrowing.
 */
package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.ElementOneNode;

public class GeneratorVisitor extends AbstractVisitor implements Visitor {

   static Logger logger = Logger.getLogger(GeneratorVisitor.class.getName());

   @Override
   public void visitGenerator(Element e) throws TopogiggioException {
      logger.debug("visiting generator " + e.getId());
      assert(e.getType() == 8);
      // For elements that are not ElementOneNode, this cast throws ClassCastException before the
      // try, so it propagates to the caller.
      ElementOneNode g = (ElementOneNode)e; //TODO: cast desnecessario?
      logger.debug(System.getProperty("line.separator"));
      logger.debug("Inicio de visita de gerador " + g.getId());
      try {
         doVisitGenerator(g);
      }
      catch (Exception ex) {
         logger.error("Exception: " + ex.toString());
      }
   }

   public void doVisitGenerator(ElementOneNode g) throws Exception {
      logger.debug("visita gerador: " + g.getId());

      //acha enrolamento de gerador
      VisitResult result = findNeighborWindings(g);
      logger.debug("achei " + ((result == null) ? 0 : result.getCount()) + " enrolamentos");
      if (result != null && result.getCount() >= 1) {
         //usa o primeiro enrolamento achado
         Element winding = result.getFirstGoalElement();
         Element trafo = winding.getParent();
         logger.debug("trafo elevador do gerador eh " + trafo.getId());
         setBidirectionalAssociation(g, "generator", trafo, "transformer");
      }
      
      setAssociatedBypassSwitch(g);
      
   } // void doVisitGenerator ...

   private void setAssociatedBypassSwitch(ElementOneNode g) throws TopogiggioException {

      // The switch comes from the topology builder held by the Convert instance. A null answer
      // leaves the generator without a bypass association.
      Element bypassSwitch = Convert.getInstance().getTopologyBuilder().bypassSwitchForElement(g);
      
      if (bypassSwitch != null)
         setBidirectionalAssociation(g, "generator", bypassSwitch, "bypassSwitch" );
 
   }
   
   
   
   protected VisitResult findNeighborWindings(ElementOneNode generator) {
      // Goal type 15 with minGoals 0 and distance up to 3.
      return findClosestGoals(generator, 15, 0, 3);

   }

}
