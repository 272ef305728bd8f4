package smart.topogiggio.visitor;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.Node;

/**
 * Points every element that uses oldNode at newNode, after the two nodes were merged. Regions
 * have no nodes and are not visited.
 */
public class SubstituteNodeReferencesVisitor extends AbstractVisitor {

   private Node oldNode;
   private Node newNode;

   public SubstituteNodeReferencesVisitor(Node oldNode, Node newNode) {
      this.oldNode = oldNode;
      this.newNode = newNode;
   }

   @Override
   public void visitElementOneNode(Element element) throws TopogiggioException {
      element.substituteNode(oldNode, newNode);
   }

   @Override
   public void visitTransformer(Element element) throws TopogiggioException {
      element.substituteNode(oldNode, newNode);
   }
}
