/*
 * Short-circuits and then eliminates each line whose id the topology builder reports as
 * fictitious. Other lines are left unchanged.
 */
package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.TransmissionLine;

public class HandleFictitiousLinesVisitor extends AbstractVisitor {
	static Logger logger = Logger.getLogger(HandleFictitiousLinesVisitor.class.getName());
	@Override
	public void visitLine(Element element) throws TopogiggioException {

		TransmissionLine line = (TransmissionLine) element;

		if (Convert.getInstance().getTopologyBuilder().isFictitiousLine(line.getId())) {
			logger.debug("fictitious line " + line.getId());
		   line.shortCircuit();
		   line.eliminate();
		}
		
   }

	
	
}
