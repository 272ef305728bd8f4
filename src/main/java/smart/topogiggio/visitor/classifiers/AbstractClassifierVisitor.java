/*
 * Serves as the base for breaker classifiers bound to one voltage level: visitBreaker ignores
 * breakers at any other kV and hands the rest to the abstract doVisitBreaker. Each check method
 * pairs an "is" test, which filters by the letters accepted by isOneOfThese and then runs
 * findClosestGoals, with setting the breaker's subtype and tying it to the found equipment. The
 * only state held is the voltage, and everything else is written onto breakers and their
 * neighbors. The order in which a subclass calls the checks therefore decides the final subtype
 * when several match.
 */
package smart.topogiggio.visitor.classifiers;

import java.util.Iterator;

import org.apache.log4j.Logger;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Breaker;
import smart.topogiggio.bo.Element;
import smart.topogiggio.util.StringUtil;
import smart.topogiggio.visitor.AbstractVisitor;
import smart.topogiggio.visitor.VisitResult;

/**
 * Classifies the breakers of one voltage level by the equipment they are
 * connected to.
 */
public abstract class AbstractClassifierVisitor extends AbstractVisitor {
	static Logger logger =
		Logger.getLogger(AbstractClassifierVisitor.class.getName());
	
	/**
	 * Voltage in kV that a breaker's getKV must equal exactly for the breaker to be classified.
	 */
	private int kv;

	public AbstractClassifierVisitor(int kv) {
		this.kv = kv;
	}
	
	@Override
	public void visitBreaker(Element element)
	throws TopogiggioException
	{
		// Keeps the failure from doVisitBreaker so the undefined-subtype check below still runs
		// before the exception is rethrown.
		TopogiggioException firstException = null;
		if (element.getKV() != kv)
			return;
		assert(element.getType() == 1);
		Breaker breaker = (Breaker) element;

		logger.debug(System.getProperty("line.separator"));
		logger.debug("Inicio de visita de disjuntor "+breaker.getId());
		try {
			doVisitBreaker(breaker);
		} catch (TopogiggioException ex) {
			logger.error("Exception: "+ex.toString());
			if (firstException == null)
				firstException = ex;
		}
		// A subtype still at 0 after the subclass ran means no check set one; this is logged but
		// not thrown.
		if (breaker.getSubType() == 0)
			logger.error("Disjuntor "+breaker.getId()+" nao definido, tensao "+breaker.getKV());
		if (firstException != null) {
			firstException.printStackTrace();
			throw firstException;
		}
	}
	
	/**
	 * Subclasses choose which checks run and in what order; any TopogiggioException they throw is
	 * logged, printed and rethrown by visitBreaker.
	 */
	public abstract void doVisitBreaker(Breaker breaker)
	throws TopogiggioException;

	void checkLineBreaker(Breaker breaker)
	throws TopogiggioException
	{
		logger.debug("checkLineBreaker");
		// The line is the first goal after sorting; the breaker gets subtype 2 and is tied to it
		// as "lb" to "line".
		VisitResult vr = isLineBreaker(breaker);
		if (vr != null) {
			Element line = vr.getFirstGoalElement();
			breaker.setSubType(2);
			logger.debug(breaker.getTypeName() + " " +
					breaker.getId() + " eh " +
					breaker.getSubTypeName());
			setBidirectionalAssociation(breaker, "lb", line, "line");
		}
	}

	VisitResult isLineBreaker(Breaker breaker) {
		VisitResult vr;
		// Widens the search limit from 1 to 5 and stops at the first non-null result. With nothing
		// found at 1 or 2 but a hit at 3, exactly three searches run. Null is returned when the
		// letters do not match or all five searches fail.
		if (!breaker.isOneOfThese("CFJLMNPSVYZ")) {
			return null;
		}
		// distancia 1
		logger.debug("tentando achar linha a distancia 1");
		vr = findClosestGoals(breaker, 6, 1, 1);
		if (vr == null) {
			logger.debug("tentando achar linha a distancia 2");
			vr = findClosestGoals(breaker, 6, 1, 2);
		}
		if (vr == null) {
			logger.debug("tentando achar linha a distancia 3");
			vr = findClosestGoals(breaker, 6, 1, 3);
		}
		if (vr == null) {
			logger.debug("tentando achar linha a distancia 4");
			vr = findClosestGoals(breaker, 6, 1, 4);
		}
		if (vr == null) {
			logger.debug("tentando achar linha a distancia 5");
			vr = findClosestGoals(breaker, 6, 1, 5);
		}
		return vr;
	}

	/*
	 * Transformers
	 * Associa transformadores aos disjuntores de bornes
	 */
	void checkTransformerBreaker(Breaker breaker)
	throws TopogiggioException
	{
		// Uses the first goal after sorting; the subtype is set inside
		// setTransformerBreakerAssociation.
		VisitResult vr;
		logger.debug("checkTransformerBreaker " +breaker.getId());
		vr = isTransformerBreaker(breaker);
		if (vr != null) {
			Element winding = vr.getFirstGoalElement();
			setTransformerBreakerAssociation(breaker, winding);
			logger.debug(breaker.getTypeName() + " " +
					breaker.getId() + " eh " +
					breaker.getSubTypeName());
		}
	}

	/**
	 * Verifica se breaker eh disjuntor associada a transformadores.
	 * Soh considera disjuntores de controle G e T.
	 */
	VisitResult isTransformerBreaker(Breaker breaker)
	{
		// Only letters G and T pass, and a single search with limit 5 runs.
		if (!breaker.isOneOfThese("GT"))
			return null;
		return findClosestGoals(breaker, 15, 1, 5);
	}

	void setTransformerBreakerAssociation(Element breaker, Element winding)
		throws TopogiggioException
	{
		// The association is made before the subtype is set, so if it throws, the breaker keeps
		// its previous subtype.
		setBidirectionalAssociation(breaker, "tb", winding, "transformer");
		breaker.setSubType(3);
	}


	/*********************
	 * Transfer Breakers 
	 ********************/
	/**
	 * Labels a breaker as transfer breaker and associates it to the buses found.
	 * @param breaker to check
	 */
	void checkTransferBreaker(Breaker breaker)
	throws TopogiggioException
	{
		// Every bus left after duplicate removal is associated with the breaker, each under "txb"
		// and "bus".
		logger.debug("checkTransferBreaker");
		VisitResult vr = isTransferBreaker(breaker);
		
		// Label tie breaker as transfer type
		if (vr != null) { // Transfer breaker
			logger.debug("count = "+vr.getCount());
			breaker.setSubType(5);
			logger.debug(breaker.getTypeName() + " " +
					breaker.getId() + " eh " +
					breaker.getSubTypeName());
			// associate the found buses to the breaker
			for(int i = 0; i < vr.getCount(); i++) {
				Element bus = vr.getElement(i);
				logger.debug("Set associação entre ("+breaker.getId()+","+"txb"+")"+
				" e ("+bus.getId()+","+"bus"+") e");
				setBidirectionalAssociation(breaker, "txb", bus, "bus");
			}
		}
	}
	
	VisitResult isTransferBreaker(Breaker breaker) {
		VisitResult vr = null;
		// The limit-3 search runs only when the limit-2 search returns null. Either result is
		// reduced with removeDuplicatedBusses, which never drops the first sorted bus.
		if (breaker.isOneOfThese("D")) { //  suflixo onde sao dados esses disjuntores de transferencia
			// procura uma ou duas barras em distancia 2 ou em distancia 3 se nao houver bus nesse raio.
			vr = findClosestGoals(breaker, 10, 1, 2);
			if (vr != null) {
				logger.debug("first count "+vr.getCount());
				vr.removeDuplicatedBusses();
			} else {
				vr = findClosestGoals(breaker, 10, 1, 3);
				if (vr != null) 
					vr.removeDuplicatedBusses();
			}
		} 
		return vr;
	}

	
	void checkReactorBreaker(Breaker breaker)
	throws TopogiggioException
	{
		logger.debug("checkReactorBreaker");
		// The reactor association is made first. A second, separate search from the breaker then
		// ties it to a line under the same "reactorBreaker" role, and that step is skipped
		// silently when nothing is found.
		VisitResult vr = isReactorBreaker(breaker);
		if (vr != null) {
			breaker.setSubType(1);
			logger.debug(breaker.getTypeName() + " " +
					breaker.getId() + " eh " +
					breaker.getSubTypeName());
			Element reactor = vr.getFirstGoalElement();
			setBidirectionalAssociation(breaker,"reactorBreaker",reactor,"reactor");
			
			// Set link between reactor and transmission line through the breaker.
			vr = findClosestGoals(breaker, 6, 1, 3);
			if (vr != null) {
				Element line = vr.getFirstGoalElement();
				logger.debug("associei ReactorBreaker a linha "+line.getId());
				setBidirectionalAssociation(breaker,"reactorBreaker",line,"line");
			}
		}
	}

	VisitResult isReactorBreaker(Breaker breaker) {
		if (!breaker.isOneOfThese("E"))
			return null;
		return findClosestGoals(breaker, 12, 1, 3);
	}


	void checkCapacitorBankBreaker(Breaker breaker)
	throws TopogiggioException
	{
		logger.debug("checkCapacitorBankBreaker");
		VisitResult vr = isCapacitorBankBreaker(breaker);
		if (vr != null) {
			breaker.setSubType(8);
			logger.debug(breaker.getTypeName() + " " +
					breaker.getId() + " eh " +
					breaker.getSubTypeName());
			Element capacitorBank = vr.getFirstGoalElement();
			setBidirectionalAssociation(breaker,"cbr",capacitorBank,"capacitorBank");
		}
	}

	VisitResult isCapacitorBankBreaker(Breaker breaker) {
		// Only letter H passes, with search limit 2; a match gets subtype 8 and role "cbr".
		if (!breaker.isOneOfThese("H"))
			return null;
		return findClosestGoals(breaker, 13, 1, 2);
	}

	void checkSynchronousCompensatorBreaker(Breaker breaker)
		throws TopogiggioException
		{
		logger.debug("checkSynchronousCompensatorBreaker");
		VisitResult vr = isSynchronousCompensatorBreaker(breaker);
		if (vr != null) {
			breaker.setSubType(6);
			logger.debug(breaker.getTypeName() + " " +
					breaker.getId() + " eh " +
					breaker.getSubTypeName());
			Element synchronousCompensator = vr.getFirstGoalElement();
			setBidirectionalAssociation(breaker,"sycb",
					synchronousCompensator,"synchronousCompensator");
		}
	}

	VisitResult isSynchronousCompensatorBreaker(Breaker breaker) {
		// Only letter K passes, with search limit 1.
		if (!breaker.isOneOfThese("K"))
			return null;
		return findClosestGoals(breaker, 9, 1, 1);
	}

	
	void checkStaticCompensatorBreaker(Breaker breaker)
		throws TopogiggioException
	{
		logger.debug("checkStaticCompensatorBreaker");
		VisitResult vr = isStaticCompensatorBreaker(breaker);
		if (vr != null) {
			breaker.setSubType(7);
			logger.debug(breaker.getTypeName() + " " +
					breaker.getId() + " eh " +
					breaker.getSubTypeName());
			Element staticCompensator = vr.getFirstGoalElement();
			setBidirectionalAssociation(breaker,"stcb",
					staticCompensator,"staticCompensator");
		}
	}

	VisitResult isStaticCompensatorBreaker(Breaker breaker) {
		// Only letter Q passes, with search limit 2.
		if (!breaker.isOneOfThese("Q"))
			return null;
		return findClosestGoals(breaker, 7, 1, 2);
	}


	void checkCentralBreaker(Breaker breaker)
	throws TopogiggioException
	{
		VisitResult vr;
		logger.debug("checkCentralBreaker");
		// The line search runs only after isCentralBreaker accepts the breaker. The subtype is set
		// whenever that search returns a result, even one holding no goals.
		if (isCentralBreaker(breaker)) {
			vr = findClosestGoals(breaker, 6, 0, 4);
			if (vr != null) {
				breaker.setSubType(4);
				logger.debug(breaker.getTypeName() + " " +
						breaker.getId() + " eh " +
						breaker.getSubTypeName());
				logger.debug("count = "+vr.getCount());
				if (vr.getCount() >= 1) {
					// Indexes 0 and 1 are read without sorting, so up to two lines are associated
					// in the list's current order.
					Element line = vr.getElement(0);
					setBidirectionalAssociation(breaker, "cb", line, "line");
				}
				if (vr.getCount() >= 2) {
					Element line = vr.getElement(1);
					setBidirectionalAssociation(breaker, "cb", line, "line");
				}
				// associate a transformer to a central breaker
				logger.debug("will find winding associated with central breaker "+breaker.getKey());
				// Every winding found is associated under "cb" and "transformer"; finding none is
				// only logged.
				vr = findClosestGoals(breaker, 15, 1, 3);
				if (vr != null) {
					for(int i = 0; i < vr.getCount(); i++) {
						Element winding = vr.getElement(i);
						setBidirectionalAssociation(breaker, "cb", winding, "transformer");
					}	
				} else {
					logger.debug("no winding associated with central breaker "+breaker.getKey());
				}
			}
		}
	}

	/**
	 * Verifica se disjuntor pertence a barramento central.
	 */
	private boolean isCentralBreaker(Breaker breaker)
	{
		// admite cruzar barras de nome especial (HKQEBA)
		VisitResult vr;
		// Only letter D passes. The wide search's visited set is scanned, not its goals. Any
		// visited element whose id contains "-6-" and whose third character is not H, K, Q, E, B
		// or A rejects the breaker; for example, "XYZ-6-1" rejects it, while "XYH-6-1" does not.
		if (!breaker.isOneOfThese("D"))
			return false;
		vr = findClosestGoals(breaker, 6, 0, 10);
		for(Iterator<Element> it = vr.getVisited().iterator(); it.hasNext();) {
			Element elem = it.next();
			if (elem.getId().contains("-6-")
						&& !StringUtil.isOneOf(elem.getId().charAt(2),"HKQEBA"))
				return false;
		}
		return true;
	}
}
