/*
 * Checks Auditor.hasDifferentVoltages on small lists of buses, switches and windings, showing that
 * each voltage is compared with the first element's only, and which elements the check skips.
 */
package smart.topogiggio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import smart.topogiggio.bo.Bus;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.Node;
import smart.topogiggio.bo.Switch;
import smart.topogiggio.bo.Winding;

public class AuditorTest {

	static Element bus(String id) {
		// Type 10 is Bus in Element.nameTable; no node is given, and the voltage cases below
		// depend on the id alone.
		return new Bus(10, id, null);
	}

	static Element winding(String busId) {
		// The winding finds its voltage through a node holding a bus of the same id, so
		// winding("04BP-X") takes the voltage of bus 04BP-X.
		Node node = new Node(busId);
		node.addElement(bus(busId));
		return new Winding("T-" + busId, node, null);
	}

	static boolean different(Element... elements) {
		return new Auditor().hasDifferentVoltages(Arrays.asList(elements));
	}

	@Test
	public void hasDifferentVoltagesComparesWithTheFirstOnly() {
		assertFalse(different());
		assertFalse(different(bus("B-13.8-X"), bus("B-16-X"), bus("B-18-X")));
		assertFalse(different(bus("B-18-X"), bus("B-13-X")));
		assertFalse(different(bus("13BP-X"), bus("B-115-X")));
		// 16 and 18 both match 13 but not each other
		assertTrue(different(bus("B-16-X"), bus("B-18-X")));
		assertTrue(different(bus("04BP-X"), bus("02BP-X")));
	}

	@Test
	public void hasDifferentVoltagesSkipsOpenSwitchesAndWindingPairs() {
		// With "A" the switch is open and left out, so the list counts as uniform; with "F" it is
		// compared and differs from the bus.
		assertFalse(different(bus("04BP-X"), new Switch(3, "32L1-1-X", "A", null, null)));
		assertTrue(different(bus("04BP-X"), new Switch(3, "32L1-1-X", "F", null, null)));
		// the windings take 230 and 69 kV from their buses
		assertFalse(different(winding("04BP-X"), winding("02BP-X")));
	}
}
