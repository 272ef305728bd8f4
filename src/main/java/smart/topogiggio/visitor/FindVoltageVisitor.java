package smart.topogiggio.visitor;

import smart.topogiggio.bo.Element;

/**
 * Finds and stores the voltage of every element.
 */
public class FindVoltageVisitor extends AbstractVisitor {

   @Override
   public void visitElement(Element element) {
      element.getKV();
   }
}
