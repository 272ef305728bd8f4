package smart.topogiggio.visitor;

import smart.topogiggio.bo.Element;

/**
 * Sorts the association lists of every element, so their indexes are fixed.
 */
public class SortAssociationsVisitor extends AbstractVisitor {

   @Override
   public void visitElement(Element element) {
      element.sortAssociations();
   }
}
