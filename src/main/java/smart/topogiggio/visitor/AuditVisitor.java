package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.TransmissionLine;

/*rotinas tipo auditoria, para depois de toda a topologia
 */
public class AuditVisitor extends AbstractVisitor {
   static Logger logger = Logger.getLogger(AuditVisitor.class.getName());

   /**
    * Only logs at info level and changes nothing. It relies on the association visitors having
    * already run.
    */
   @Override
   public void visitBreaker(Element element) {
      if (element.getAssociatedLine() == null &&
            element.getAssociatedTransformer() == null) {
         logger.info(element.getTypeName() + " " + element.getId() + " nao foi associado a uma regra de linha/transformador");
      }
   }

   @Override
   public void visitReactor(Element element) {
      if (element.getAssociatedLine() == null) {
         logger.info(element.getTypeName() + " " + element.getId() + " nao foi associado a uma regra de linha");
      }
   }

   
   @Override
   public void visitLine(Element element) throws TopogiggioException {
      // Any element passed here that is not a TransmissionLine throws ClassCastException.
      TransmissionLine line = (TransmissionLine)element;
      if (line.getAssociatedLineBreaker1() == null) {
         logger.info(line.getTypeName() + " " + line.getId() + " nao tem disjuntor de linha");
      }
   }

   
   
}

//todo: checar se cada disjuntor tem um e somente um associado: associated_line ou associated_transformer, etc
//      se a linha eh curta, caso oposto se linha eh longa
