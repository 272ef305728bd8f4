/*
 * Short-circuits each line that reports itself as a link, without eliminating it, unlike the
 * fictitious-line and short-circuit visitors. Other lines are left as they are.
 */
package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.TransmissionLine;

public class ShortCircuitLinksVisitor extends AbstractVisitor {
	static Logger logger = Logger.getLogger(ShortCircuitLinksVisitor.class.getName());
	
	@Override
	public void visitLine(Element element) throws TopogiggioException {
		TransmissionLine line = (TransmissionLine) element;
		logger.debug("will see if must short circuit link " + line.getId());
		if (line.isALink() ) {
			logger.debug("short circuit link " + line.getId() );
			line.shortCircuit();
		}
	}
	
	
	
}
