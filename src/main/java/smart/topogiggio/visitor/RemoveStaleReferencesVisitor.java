package smart.topogiggio.visitor;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;

/**
 * Drops excluded elements from the nodes of every element. Regions have no nodes and are not
 * visited.
 */
public class RemoveStaleReferencesVisitor extends AbstractVisitor {

   @Override
   public void visitElementOneNode(Element element) throws TopogiggioException {
      element.removeStaleReferences();
   }

   @Override
   public void visitTransformer(Element element) throws TopogiggioException {
      element.removeStaleReferences();
   }
}
