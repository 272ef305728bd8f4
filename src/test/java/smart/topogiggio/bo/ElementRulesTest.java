/*
 * Checks element rules through the public API: voltage read from an id or from elements on the
 * same node, the shortest-path goal search across breakers, which breaker subtype is kept, and the
 * line name written to XML. Two static helpers build the fixtures. One links a breaker into both
 * of its nodes. The other writes a line to an in-memory XML stream and reads back its name
 * attribute.
 */
package smart.topogiggio.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Test;

import smart.topogiggio.visitor.VisitResult;

public class ElementRulesTest {

	@Test
	public void kvComesFromTheIdOrTheFirstNeighbour() {
		assertEquals(500, new Bus(10, "05BP-AAA", null).getKV());
		// An id without a known leading code still gives a voltage from its dashed middle text,
		// truncated here from 13.8 to 13.
		assertEquals(13, new Bus(10, "B-13.8-AAA", null).getKV());
		// an unknown code falls back to the text between dashes, here none
		assertEquals(-1, new Transformer("07T1-BBB").getKV());
		// no node and no voltage in the id
		assertEquals(-1, new Bus(10, "B-x-AAA", null).getKV());

		Node node = new Node("n");
		Bus bus = new Bus(10, "B-x-AAA", node);
		node.addElement(bus);
		node.addElement(new Winding("04T1-AAA-PRIM", node, null));
		node.addElement(new Generator(8, "01G1-AAA", node));
		// The bus id carries no voltage, so its 13 can only come from the winding and generator
		// registered on the same node after it.
		assertEquals(13, bus.getKV());
	}

	/**
	 * Adds the breaker to both nodes so that a search starting from either end sees the link.
	 */
	static Breaker breaker(String id, Node a, Node b) {
		Breaker breaker = new Breaker(id, "F", a, b);
		a.addElement(breaker);
		b.addElement(breaker);
		return breaker;
	}

	@Test
	public void goalIsFoundAlongTheShortestPath() {
		// start -A- n1 -C- n2 -D- n3 and start -B- n2: the bus on n3 is 3 away through B, 4 through A
		Node start = new Node("start"), n1 = new Node("n1"), n2 = new Node("n2"), n3 = new Node("n3");
		breaker("A", start, n1);
		breaker("B", start, n2);
		breaker("C", n1, n2);
		breaker("D", n2, n3);
		Bus bus = new Bus(10, "04BP-AAA", n3);
		n3.addElement(bus);

		VisitResult result = new VisitResult();
		// The result should hold exactly one goal, the bus on n3, even though n3 is reachable by
		// two paths of different lengths.
		start.findClosestGoals(10, 0, 3, new HashSet<Element>(), result);
		assertEquals(bus, result.getFirstGoalElement());
		assertEquals(1, result.getCount());
	}

	@Test
	public void breakerKeepsItsFirstSubtype() throws Exception {
		Breaker breaker = new Breaker("14L1-AAA", "F", new Node("a"), new Node("b"));
		breaker.setSubType(2);
		// The second call must leave the subtype set by the first, so the name below still comes
		// from 2.
		breaker.setSubType(5);
		assertEquals("Line", breaker.getSubTypeName());
	}

	/**
	 * The line runs from substation AAA, so AAA is the side the naming logic treats as local.
	 */
	static String lineName(String id, Substation to) throws Exception {
		Substation from = new Substation("Alfa");
		from.setId("AAA");
		StringWriter out = new StringWriter();
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
		new TransmissionLine(id, id, from, to, from, new Node("n"), null, false).toXml(writer);
		// Flushes the XML writer so its buffered output reaches the StringWriter before the regex
		// runs, and assertTrue fails if no transmissionLineName attribute was written.
		writer.flush();
		Matcher m = Pattern.compile("transmissionLineName=\"([^\"]*)\"").matcher(out.toString());
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void lineNameSwapsOrAddsTheMissingSide() throws Exception {
		// AAA is listed first but is the local side, so the two halves are swapped; with no
		// destination, XXX is appended, also when the id has no dash.
		assertEquals("04L9-ZZZ/AAA", lineName("04L9-AAA/ZZZ", null));
		assertEquals("01C9-AAA/XXX", lineName("01C9-AAA", null));
		assertEquals("C9/XXX", lineName("C9", null));
	}
}
