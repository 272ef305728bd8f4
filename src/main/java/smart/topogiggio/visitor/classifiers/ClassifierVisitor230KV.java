package smart.topogiggio.visitor.classifiers;

/**
 * Classifies the 230 kV breakers.
 */
public class ClassifierVisitor230KV extends ClassifierVisitor500KV {

	public ClassifierVisitor230KV() {
		super(230);
	}
}
