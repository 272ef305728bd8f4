/*
 * For each winding, looks in turn for a static compensator, for transfer breakers through the
 * inherited helper, and for a bypass switch plus a breaker. Each find is recorded as a
 * bidirectional association.
 */
package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.Winding;

public class WindingVisitor extends AbstractVisitor
{
	static Logger logger = Logger.getLogger(WindingVisitor.class.getName());


	@Override
	public void visitWinding(Element element)
	throws TopogiggioException
	{
		assert(element.getType() == 15);
		Winding winding = (Winding) element;
		// A NullPointerException is rethrown to the caller. Any other exception is only logged,
		// and the remaining steps for this winding are skipped.
		try {
			doVisitWinding(winding);
		} catch(NullPointerException ex) {
			throw ex;
		} catch(Exception ex) {
			logger.error("Exception: "+ex.toString());
		}
	}


	public void doVisitWinding(Winding winding)
	throws Exception
	{
		logger.debug("visita winding: "+ winding.getId());
		setAssociatedStaticCompensator(winding);
		setAssociatedTransferBreakers(winding,"winding");
		setAssociatedBypassSwitch(winding);
	}

	/**
	 * Associa o bypassSwitch ao winding.
	 * Backup : associa ao disjuntor de transferencia
	 */
	private void setAssociatedBypassSwitch(Winding winding)
	throws TopogiggioException
	{
		// se ha chave de bypass associada a bornes
		Element bypassSwitch = Convert.getInstance().getTopologyBuilder().bypassSwitchForElement(winding);
		// The bypass-switch lookup and the breaker search below are independent, so the breaker is
		// associated even when no bypass switch was found.
		if (bypassSwitch != null) 
			setBidirectionalAssociation(winding, "winding", 
					bypassSwitch, "bypassSwitch");
		VisitResult vr = findClosestGoals(winding, 1, 4, 1, 4);
		if (vr != null) {
			// Reads index 0 without sorting, unlike getFirstGoalElement, so the breaker is
			// whichever goal sits first in the list's current order.
			Element breaker = vr.getElement(0);
			setBidirectionalAssociation(breaker,"tb",winding,"txb");
		}
	}

	private void setAssociatedStaticCompensator(Winding winding)
	{
		VisitResult vr = findClosestGoals(winding, 1, 7, 1, 4);
		if (vr != null && vr.getCount() >= 1) {
			// The compensator is the first goal after sorting.
			Element compensator = vr.getFirstGoalElement();
			logger.debug("compensador do winding eh " + compensator.getId());
			setBidirectionalAssociation(winding, "winding", compensator, "staticCompensator");
		}
	}
}
