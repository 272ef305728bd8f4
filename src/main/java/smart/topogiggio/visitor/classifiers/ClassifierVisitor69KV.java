package smart.topogiggio.visitor.classifiers;

/**
 * Classifies the 69 kV breakers.
 */
public class ClassifierVisitor69KV extends ClassifierVisitor500KV {

	public ClassifierVisitor69KV() {
		super(69);
	}
}
