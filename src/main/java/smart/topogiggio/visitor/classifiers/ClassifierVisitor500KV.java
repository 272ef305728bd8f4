package smart.topogiggio.visitor.classifiers;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Breaker;

/**
 * Classifies the 500 kV breakers. The classifiers of the other levels run the same checks at
 * their own voltage.
 */
public class ClassifierVisitor500KV extends AbstractClassifierVisitor {

	public ClassifierVisitor500KV() {
		this(500);
	}

	protected ClassifierVisitor500KV(int kv) {
		super(kv);
	}

	/**
	 * A breaker keeps the first subtype found. Only D breakers qualify for central and transfer,
	 * and the transfer check runs only while the breaker is still unclassified.
	 */
	@Override
	public void doVisitBreaker(Breaker breaker)
	throws TopogiggioException
	{
		checkLineBreaker(breaker);
		checkTransformerBreaker(breaker);
		checkReactorBreaker(breaker);
		checkCapacitorBankBreaker(breaker);
		checkSynchronousCompensatorBreaker(breaker);
		checkStaticCompensatorBreaker(breaker);
		checkCentralBreaker(breaker);
		if (breaker.getSubType() == 0)
			checkTransferBreaker(breaker);
	}
}
