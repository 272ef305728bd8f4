/*
 * Builds each transmission line's associations in a fixed order: its line breaker, its buses,
 * transfer breakers, then a bypass switch. A NullPointerException is rethrown, while any other
 * exception is only logged. Either way, the remaining steps for that line are skipped after a
 * failure.
 */
package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Bus;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.ElementOneNode;
import smart.topogiggio.bo.TransmissionLine;

public class LineVisitor extends AbstractVisitor {

   static Logger logger = Logger.getLogger(LineVisitor.class.getName());

   @Override
   public void visitLine(Element element) throws TopogiggioException {
      assert(element.getType() == 6);
      TransmissionLine line = (TransmissionLine)element;
      logger.debug(System.getProperty("line.separator"));
      logger.debug("Inicio de visita de linha" + line.getKey());

      try {
         doVisitLine(line);
      }
      catch (NullPointerException ex) {
         throw ex;
      }
      catch (Exception ex) {
         logger.error("Exception: " + ex.toString());
      }

   } // void visitLine ...

   public void doVisitLine(TransmissionLine line) throws Exception {
      logger.debug("visita linha: " + line.getKey());

      setAssociatedLineBreaker(line);

      setAssociatedBusses(line);

      setAssociatedTransferBreakers(line, "line");

      setAssociatedBypassSwitch(line);
      
   } // void doVisitLine ...

   public void setAssociatedLineBreaker(TransmissionLine line) {

      // A line already linked to a breaker keeps it, and no search runs.
      if (line.getAssociatedLineBreaker1() != null)
         return;

      logger.debug("achar disjuntor de linha, element " + line.getKey());
      // Needs at least one goal of type 1, subtype 2, within distance 4. Only the first goal is
      // linked: the breaker under "lb" and the line under "line".
      VisitResult result = findClosestGoals(line, 1, 2, 1, 4);
      if (result != null) {
         logger.debug("achei " + result.getCount() + " disjuntores de linha");
         Element breaker = result.getElement(0);
         logger.debug("Set associa\u00e7\u00e3o entre (" + breaker.getKey() + "," + "lb" + ")"
         + " e (" + line.getKey() + "," + "line" + ")" + " e");
         setBidirectionalAssociation(breaker, "lb", line, "line");
      } else {
         logger.debug("nao achei disjuntores de linha");
      }
   }

   private void setAssociatedBypassSwitch(TransmissionLine line) throws Exception {

      Element bypassSwitch = Convert.getInstance().getTopologyBuilder().bypassSwitchForElement(line);
      
      if (bypassSwitch != null)
         setBidirectionalAssociation(line, "line", bypassSwitch, "bypassSwitch" );

   }
   
   /* finds the busses near the line and associates the main bus with it,
    * or all the busses found when there is no main bus.*/
   public void setAssociatedBusses(ElementOneNode line) throws Exception {
      logger.debug("tentando achar barramentos ... ");

      // At least one goal of type 10 is required. The reach is 8 for 500 kV lines and 5 for all
      // others, and the search returns null when nothing is found.
      VisitResult result = findClosestGoals(line, 10, 1, line.getKV() == 500? 8 : 5);
      logger.debug("resultado: " + result);

      if (result != null) {

         // Duplicate buses are pruned for every voltage except exactly 500 kV.
         if (line.getKV() != 500) result.removeDuplicatedBusses();
         logger.debug("depois de remover barras duplicadas: " + result);

         result.removeBussesFromAnotherSubstation( line.getStation() );
         logger.debug("depois de remover barras de outra subsestacao: " + result);
         ElementOneNode mainBus = result.getMainBus();
         // With no main bus, every remaining bus is linked and given subtype 11; otherwise only
         // the main bus is.
         if (mainBus == null) {
            logger.debug("nao tem main bus");
            for (int i=0; i < result.getCount(); i++) {
               Element bus = result.getElement(i);
               bus.setSubType(11);
               setBidirectionalAssociation(line, "line", bus, "bus");
            }
         } else {
            logger.debug("main bus: " + mainBus.getKey());
            setBidirectionalAssociation(line, "line", mainBus, "bus");
            mainBus.setSubType(11);
         }
      }
      
      
      // Runs even when the search returned null, checking whatever bus associations sit at index 0
      // and 1. A missing one arrives as null and is skipped.
      checkDirectConnection(line, (Bus)line.getAssociatedBus(0));
      checkDirectConnection(line, (Bus)line.getAssociatedBus(1));
      
   } // void setAssociatedBusses ... 

   
   
   /**
    * Tells the bus about the line only when the line reaches it through switches alone.
    */
   private void checkDirectConnection(ElementOneNode line, Bus bus) {
      if (bus == null) return;
      if (line.directlyConnectedThroughSwitches(bus)) {
         bus.lineDireclyConnectedToYou(line);
      }
      
   }


}
