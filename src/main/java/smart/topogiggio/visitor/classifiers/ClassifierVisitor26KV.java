package smart.topogiggio.visitor.classifiers;

/**
 * Classifies the 26 kV breakers.
 */
public class ClassifierVisitor26KV extends ClassifierVisitor500KV {

	public ClassifierVisitor26KV() {
		super(26);
	}
}
