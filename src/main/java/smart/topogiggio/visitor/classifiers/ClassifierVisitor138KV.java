package smart.topogiggio.visitor.classifiers;

/**
 * Classifies the 138 kV breakers.
 */
public class ClassifierVisitor138KV extends ClassifierVisitor500KV {

	public ClassifierVisitor138KV() {
		super(138);
	}
}
