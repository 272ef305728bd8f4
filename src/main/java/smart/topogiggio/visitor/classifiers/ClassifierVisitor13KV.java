package smart.topogiggio.visitor.classifiers;

/**
 * Classifies the 13 kV breakers.
 */
public class ClassifierVisitor13KV extends ClassifierVisitor500KV {

	public ClassifierVisitor13KV() {
		super(13);
	}
}
