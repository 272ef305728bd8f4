/*
 * Runs a set of audits over a region tree, each built as an anonymous AbstractVisitor that is
 * passed to rootRegion.accept and reacts only to the element kinds it overrides (elements,
 * transformers, windings, lines, breakers or generators). The string audits append findings to the
 * visitor's resultString and read them back through getResultString after the walk. The collection
 * audits fill a local ArrayList that the visitor captures. The connection voltage audit checks
 * each element's node with hasDifferentVoltages, which in turn uses the equivalentVoltages table
 * of kV values treated as matching.
 */
package smart.topogiggio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

import smart.topogiggio.bo.Device;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.ElementOneNode;
import smart.topogiggio.bo.ElementTwoNodes;
import smart.topogiggio.bo.Node;
import smart.topogiggio.bo.Region;
import smart.topogiggio.bo.Transformer;
import smart.topogiggio.bo.TransmissionLine;
import smart.topogiggio.bo.Winding;
import smart.topogiggio.visitor.AbstractVisitor;
import smart.topogiggio.visitor.Visitor;

public class Auditor {

	private static Logger logger = Logger.getLogger(Auditor.class.getName());
	
	/**
	 * Finds the connections with different voltages
	 * 
	 * @throws Exception
	 */
	public String auditarConexoesComTensoesDiferentes(Region rootRegion) throws Exception {
		
		// For each element reached, the node list it shares is tested, and a hit appends
		// connectionsString plus a line separator, so the result holds one line per reported
		// element.
		Visitor visitor = new AbstractVisitor() {
			
			public void visitElement(Element element) throws TopogiggioException {
				// elementos inativos não são auditados
				if (!element.elementCanBeAudited())
					return;

				// elementos fictícios não podem ser auditados
				if (element.getType() == 11)
					return;
				
				// chaves abertas não podem ser auditadas
				if (element.getType() == 3){
					// The cast relies on every type 3 element being a Device; any other class
					// would throw a ClassCastException out of the traversal.
					Device b = (Device)element;
					if ("A".equals(b.getNormalStatus()))
						return;
				}
					
				// Two-node elements are audited only through getTheOtherNode; a null node is
				// skipped without a report.
				if (element instanceof ElementTwoNodes) {
					ElementTwoNodes twoNodes = (ElementTwoNodes)element;
					Node node = twoNodes.getTheOtherNode();
					if (node != null){
						if (hasDifferentVoltages(node.getElements())){
							resultString += twoNodes.connectionsString() + System.getProperty("line.separator");
						}
					}
				}
				// One-node elements are audited through their single node, using the same node
				// list test.
				if (element instanceof ElementOneNode) {
					ElementOneNode oneNode = (ElementOneNode)element;
					Node node = oneNode.getTheNode();
					if (node != null){
						if (hasDifferentVoltages(node.getElements())){
							resultString += oneNode.connectionsString() + System.getProperty("line.separator");
						}
					}
				}
			}
		};
		
		// accept drives the traversal, and exceptions thrown inside visitElement propagate out of
		// this method.
		rootRegion.accept(visitor);
		
		return visitor.getResultString();
	}
	
	/**
	 * Returns true as soon as one element differs from the first element's kV under
	 * equivalentVoltages, with the first element as the reference for every comparison. For
	 * example, kVs [13, 16, 18] return false because 16 and 18 are each compared with 13, while
	 * [16, 13, 18] return true because 18 is not equivalent to 16. An empty list returns false.
	 */
	protected boolean hasDifferentVoltages(List<Element> elementList) {
		if (elementList.size() <= 0)
			return false;
		
		Element e0 = elementList.get(0);
		
		int kv0 = e0.getKV();
		logger.debug("first element " + e0.getId() + " " + kv0); 
		
		// Starts at index 1 because element 0 is the reference, so a one-element list never enters
		// the loop and returns false.
		for (int i=1; i<elementList.size(); i++){
			Element e1 = elementList.get(i);
			
			// se ambos são bancos de capacitores, tudo bem
			if (e0.getType() == 15 && e1.getType() == 15)
				continue;
		
			// disjuntores abertos não são auditados
			if (e1.getType() == 3){
				// Same Device cast assumption as in visitElement; here only the compared element
				// is filtered, and the reference element is not.
				Device b = (Device)e1;
				if ("A".equals(b.getNormalStatus()))
					continue;
			}
			
			if (equivalentVoltages(e1.getKV(), kv0)){
				continue;
			}else{
				logger.debug(e1.getId() + " type " + e1.getTypeName() + " has different voltage " + e1.getKV() + 
						"(should be " + kv0 + ")");
				return true;
			}
		}

		return false;	// all devices have same voltage
	}

	/**
	 * Symmetric table of kV pairs accepted as equal besides exact matches: 13 with 16, 13 with 18,
	 * and 115 with 138, in either argument order. The relation is not transitive: 16 and 18 each
	 * match 13 but not each other, so equivalentVoltages(16, 18) returns false.
	 */
	private boolean equivalentVoltages(int kv1, int kv2){
		if (kv1 == kv2)
			return true;
		
		//13KV
		// 13.8 has value 13
		// 18 -> 13

		if (kv1 == 13 && kv2 == 16)
			return true;
		
		if (kv1 == 16 && kv2 == 13)
			return true;
		
		if (kv1 == 13 && kv2 == 18)
			return true;
		
		if (kv1 == 18 && kv2 == 13)
			return true;
		
		//138 KV
		// 115 or 138 -> 115
		
		if (kv1 == 115 && kv2 == 138)
			return true;
		
		if (kv1 == 138 && kv2 == 115)
			return true;
		
		return false;
	}
		
	/**
	 * Finds the transformers with incorrect KV
	 * 
	 * @throws Exception
	 */
	public String auditarTransformadoresComTensoesErradas(Region rootRegion) throws Exception {
		
		Visitor visitor = new AbstractVisitor() {
			
			public void visitTransformer(Element element) throws TopogiggioException {
				// elementos inativos não são auditados
				if (!element.elementCanBeAudited())
					return;
				
				Transformer transf = (Transformer)element;
				
				// A negative KV is the only condition reported; each hit appends a space and the
				// id, so bad transformers T1 and T2 yield " T1 T2".
				if (transf.getKV() < 0){
					resultString += " " + element.getId();
				}
			}

		};
		
		rootRegion.accept(visitor);
		
		return visitor.getResultString();
	}

	/**
	 * Finds windings with incorrect KV
	 * 
	 * @throws Exception
	 */
	public String auditarEnrolamentosComTensoesErradas(Region rootRegion) throws Exception {
		
		Visitor visitor = new AbstractVisitor() {
			
			public void visitWinding(Element element) throws TopogiggioException {
				// elementos inativos não são auditados
				if (!element.elementCanBeAudited())
					return;
				
				Winding winding = (Winding)element;
				
				// Same output format as the transformer audit: a leading space before each winding
				// id with a negative KV.
				if (winding.getKV() < 0){
					resultString += " " + element.getId();
				}
			}

		};
		
		rootRegion.accept(visitor);
		
		return visitor.getResultString();
	}
	
	/**
	 * Finds elements with incorrect KV
	 * 
	 * @throws Exception
	 */
	public String auditarMaisConexoesComTensoesDiferentes(Region rootRegion) throws Exception {
		
		Visitor visitor = new AbstractVisitor() {
			
			public void visitElement(Element element) throws TopogiggioException {
				// elementos inativos não são auditados
				if (!element.elementCanBeAudited())
					return;
				
				// Types 16, 14 and 4 are exempt, as is any element with a positive KV, so only
				// other elements with KV zero or below reach the report. For example, a type 3
				// element with KV 0 is reported unless its id has the excluded prefix.
				if (element.getType() == 16 ||
					element.getType() == 14 ||
					element.getType() == 4 ||
					element.getKV() > 0)
					return;
				
				// Ids with this prefix are excluded by name alone, whatever their type.
				if (element.getId().startsWith("TR-FIC"))
					return;
				
				resultString += element.getTypeName() + " " + element.getId() + " tem tensao errada: " +  element.getKV() +
						System.getProperty("line.separator");
			}
			
		};
		
		rootRegion.accept(visitor);
		
		return visitor.getResultString();
	}

	
	public Collection<String> auditarLinhasSemDisjuntoresDeLinha(Region rootRegion) throws Exception {
		
		// Final so the anonymous visitor can add to it; it is returned after the traversal and is
		// empty if no line qualifies.
		final Collection<String> list = new ArrayList<String>();
		Visitor visitor = new AbstractVisitor() {
			
			public void visitLine(Element element) throws TopogiggioException {
				// elementos inativos não são auditados
				if (!element.elementCanBeAudited())
					return;

				TransmissionLine line = (TransmissionLine)element;
				logger.debug("visitando linha " + line.getId());
				if (line.isFictitious())
					return;
				
				// A line is reported only when both associated line breakers are null, so having
				// either one is enough to pass; entries take the form id(stationName).
				if (line.getAssociatedLineBreaker1() == null && line.getAssociatedLineBreaker2() == null){
					list.add(line.getId() + "(" + line.getStationName() + ")");
				}
			}

		};
		
		rootRegion.accept(visitor);
		
		return list;
	}

	public Collection<String> auditarTrafosSemDisjuntor(Region rootRegion) throws Exception {
		
		final Collection<String> list = new ArrayList<String>();
		Visitor visitor = new AbstractVisitor() {
			
			public void visitWinding(Element element) throws TopogiggioException {
				// elementos inativos não são auditados
				if (!element.elementCanBeAudited())
					return;

				Winding winding = (Winding)element;
				// Only a null association is reported; a non-null but empty association passes
				// this check.
				if (winding.getAssociatedTransformerBreakers() == null){
					list.add(winding.getId() + "(" + winding.getStationName() + ")");
				}
			}

		};
		
		rootRegion.accept(visitor);
		
		return list;
	}
	
	public Collection<String> auditarLinhasSemBarramento(Region rootRegion) throws Exception {
		
		final Collection<String> list = new ArrayList<String>();
		Visitor visitor = new AbstractVisitor() {
			
			public void visitLine(Element element) throws TopogiggioException {
				// elementos inativos não são auditados
				if (!element.elementCanBeAudited())
					return;

				TransmissionLine line = (TransmissionLine)element;
				logger.debug("visitando linha " + line.getId());
				if (line.isFictitious())
					return;
				
				// A null bus association marks the line, and the entry uses the same
				// id(stationName) format as the breaker audit.
				if (line.getAssociatedBusses() == null){
					list.add(line.getId() + "(" + line.getStationName() + ")");
				}
			}

		};
		
		rootRegion.accept(visitor);
		
		return list;
	}
	
	public String auditarDisjuntoresComTipoNaoDescoberto(Region rootRegion) throws Exception {
		
		Visitor visitor = new AbstractVisitor() {
			
			public void visitBreaker(Element breaker) throws TopogiggioException {
				// Subtype 0 is the reported case. Each id is followed by ", ", so the string keeps
				// a trailing separator, e.g. "B1, B2, ".
				if (breaker.getSubType() == 0){
					resultString += breaker.getId() + ", ";
				}
			}
		};
		
		rootRegion.accept(visitor);
		
		return visitor.getResultString();
	}
	
	public String auditarGeradoresSemTrafoElevador(Region rootRegion) throws Exception {
		Visitor visitor = new AbstractVisitor() {
			
			public void visitGenerator(Element generator) throws TopogiggioException {
				// Generators with no associated transformer are listed in the same comma-and-space
				// format as the breaker audit.
				if (generator.getAssociatedTransformer() == null){
					resultString += generator.getId() + ", ";
				}
			}
		};
		
		rootRegion.accept(visitor);
		
		return visitor.getResultString();
		
	}
	
}
