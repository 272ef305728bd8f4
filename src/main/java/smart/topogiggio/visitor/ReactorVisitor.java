/*
 * Links each reactor, under "reactor", to the first goal of type 6 found within distance 5 of its
 * node, under "line"; at least one goal is required. Transfer breakers are then linked under
 * "reactor". Exceptions are logged, and a reactor still without a line gets an extra error log.
 */
package smart.topogiggio.visitor;

import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.ElementOneNode;

public class ReactorVisitor extends AbstractVisitor {

   @Override
   public void visitReactor(Element element) {
      // This class declares no logger, so its logging uses AbstractVisitor's static logger.
      assert(element.getType() == 12);
      ElementOneNode r = (ElementOneNode)element;
      logger.debug(System.getProperty("line.separator"));
      logger.debug("Inicio de visita de reator" + r.getId());
      try {
         doVisitReactor(r);
      }
      catch (Exception ex) {
         logger.error("Exception: " + ex.toString());
      }

      if (r.getAssociatedLine() == null) {
         logger.error("Nao pode achar linha do reator " + r.getId() + ", tensao " +
                      r.getKV());
      }
   }

   public void doVisitReactor(ElementOneNode r) {
      logger.debug("visita reator " + r.getId());

      //acha linha de reator
      VisitResult result = findClosestGoals(r, 6, 1, 5);
      if (result != null && result.getCount() >= 1) {
         Element line = result.getFirstGoalElement();
         logger.debug("linha do reator eh " + line.getId() + ", key " + line.getKey());
         setBidirectionalAssociation(r, "reactor", line, "line");
      }

      setAssociatedTransferBreakers(r, "reactor");
   }

}
