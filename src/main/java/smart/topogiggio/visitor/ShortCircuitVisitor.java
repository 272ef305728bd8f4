/*
 * Overrides visitElement, which the base class's type-specific visit methods forward to, so
 * elements of every kind pass through here. Each element whose id the topology builder names is
 * short-circuited and then eliminated.
 */
package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;

public class ShortCircuitVisitor extends AbstractVisitor {
	static Logger logger = Logger.getLogger(ShortCircuitVisitor.class.getName());
	@Override
	public void visitElement(Element element) throws TopogiggioException {

		logger.debug("shortcircuit: visit " + element.getId());
		
      if (Convert.getInstance().getTopologyBuilder().mustShortCircuit(element.getId()) ) {
      	logger.debug("will shortcircuit");
			element.shortCircuit();
			element.eliminate();
		}
		
	}
	
}
