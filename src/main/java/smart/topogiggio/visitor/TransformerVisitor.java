/*
 * For each elevating transformer, searches outward from its windings one at a time and ties the
 * transformer to the first goal found, under the roles "transformer" and "link". Non-elevating
 * transformers are only logged and get no association.
 */
package smart.topogiggio.visitor;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.Transformer;
import smart.topogiggio.bo.Winding;

public class TransformerVisitor extends AbstractVisitor implements Visitor
{
	static Logger logger = Logger.getLogger(TransformerVisitor.class.getName());

	@Override
	public void visitTransformer(Element element)
	throws TopogiggioException
	{
		assert(element.getType() == 5);
		Transformer transformer = (Transformer) element;
		// Any exception from the work below is logged and not passed to the caller.
		try {
			doVisitTransformer(transformer);
		} catch(Exception ex) {
			logger.error("Exception: "+ex.toString());
		}
	}

	public void doVisitTransformer(Transformer transformer)
	throws Exception
	{
		logger.debug("visita transformador: " + transformer.getId());
		if (transformer.isElevating()) {
			logger.debug("elevador: sim");
			VisitResult vr = findNeighborLine(transformer);
			logger.debug("achei " + (vr == null ? 0 : vr.getCount())
					+ " linhas");
			// The first goal is taken after the result sorts its goals, so the choice follows
			// Goal's ordering rather than the order the goals were added.
			if (vr != null && vr.getCount() >= 1) {
				Element link = vr.getFirstGoalElement();
				logger.debug("link do trafo elevador eh "+link.getId());
				setBidirectionalAssociation(transformer,"transformer",link,"link");
			}
		} else {
			logger.debug("elevador: nao");
		}
	}
	
	/**
	 * Tenta achar uma linha ligada a algum winding do transformador. Em geral somente
	 * um winding estarah conectado a uma linha.
	 */
	protected VisitResult findNeighborLine(Transformer transformer)
	{
		// Windings are tried in index order, and the first result with at least one goal wins;
		// with no windings, or no hits on any of them, the method returns null.
		for(int i = 0; i < transformer.getNumberOfWindings(); i++) {
			Winding winding = transformer.getWinding(i);
			logger.debug("tente winding "+winding.getId());
			VisitResult vr = findClosestGoals(winding,6,1,3);
			if (vr != null && vr.getCount() >= 1)
				return vr;
		}
		return null;
	}
}
