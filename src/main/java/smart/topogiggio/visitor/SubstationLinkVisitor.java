/*
 * Links the two end stations of a transmission line to each other, under the "ss" role on both
 * sides, when the line is a link, or when it is fictitious and joins two different stations.
 */
package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.TransmissionLine;

public class SubstationLinkVisitor extends AbstractVisitor {
	static Logger logger = Logger.getLogger(SubstationLinkVisitor.class.getName());
	
	@Override
	public void visitLine(Element element) {
		TransmissionLine line = (TransmissionLine) element;
		setLinkedSubstations(line);
	}

	private void setLinkedSubstations(TransmissionLine line) {
		Element from = line.getFromStation();
		Element to = line.getToStation();
		logger.debug("setLinkedSubstation for line " + line.getId());
		// Since && binds tighter than ||, a link line is linked even when both ends are the same
		// station, while a fictitious line needs distinct ends.
		if (line.isALink()
		   || line.isFictitious() && !from.equals(to)) {
			
			logger.debug("link substations " + from + " e " + to);
			setBidirectionalAssociation(from, "ss", to, "ss");
		}
	}
}
