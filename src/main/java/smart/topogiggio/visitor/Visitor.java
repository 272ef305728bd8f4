package smart.topogiggio.visitor;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;

/**
 * A pass over the topology tree. Each element's accept calls the visit methods of its kind.
 */
public interface Visitor {

   String getResultString();

   void visitRegion(Element element) throws TopogiggioException;

   void visitElementOneNode(Element element) throws TopogiggioException;

   void visitBreaker(Element element) throws TopogiggioException;

   void visitBus(Element element) throws TopogiggioException;

   void visitLine(Element element) throws TopogiggioException;

   void visitReactor(Element element) throws TopogiggioException;

   void visitGenerator(Element element) throws TopogiggioException;

   void visitTransformer(Element element) throws TopogiggioException;

   void visitWinding(Element element) throws TopogiggioException;
}
