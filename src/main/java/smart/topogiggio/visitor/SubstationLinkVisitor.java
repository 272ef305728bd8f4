package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.Substation;
import smart.topogiggio.bo.TransmissionLine;

public class SubstationLinkVisitor extends AbstractVisitor {
	static Logger logger = Logger.getLogger(SubstationLinkVisitor.class.getName());
	
	@Override
	public void visitLine(Element element) {
		TransmissionLine line = (TransmissionLine) element;
		setLinkedSubstations(line);
	}

	private void setLinkedSubstations(TransmissionLine line) {
		Substation from, to;
		to = (Substation) line.getFromStation();
		from = (Substation) line.getToStation();
		logger.debug("setLinkedSubstation for line " + line.getId());
		// Since && binds tighter than ||, a link line is always linked, even when both ends are
		// the same substation. The inequality test applies only to fictitious lines.
		if (line.isALink()
		   || line.isFictitious() && !to.equals(from)) {
			
			logger.debug("link substations " + to + " e " + from);
			// Both ends get the same role "ss", so which variable holds which station does not
			// change the roles set.
			setBidirectionalAssociation(to, "ss", from, "ss");
		}
	}
}
