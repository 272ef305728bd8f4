/*
 * Holds the outcome of a graph search: a list of goal elements, each paired with a diameter, plus
 * a set of visited elements and a per-element diameter map that callers fill and read through the
 * getters. Several readers sort the goal list in place, so getElement follows sorted order only
 * after one of them has run. The bus-filtering methods cast every goal to ElementOneNode and
 * shrink the list in place.
 */
package smart.topogiggio.visitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.ElementOneNode;

public class VisitResult {
	static Logger logger = Logger.getLogger(VisitResult.class.getName());

	private List<Goal> goals = new ArrayList<Goal>();
	private Set<Element> visited = new HashSet<Element>();
	// Diameter at which the current search of Node.findClosestGoals reached each element.
	private Map<Element, Integer> diameters = new HashMap<Element, Integer>();
	
	public int getCount() { return goals.size(); }
	
	/**
	 * Sorting reorders the stored list itself, not a copy, so later getElement calls see this
	 * order.
	 */
	public Iterator<Goal> getGoalIterator() {
		Collections.sort(this.goals);
		return goals.iterator();
	}
	
	public Goal getFirstGoal() {
		Collections.sort(this.goals);
		return getCount() > 0 ? goals.get(0) : null;
	}
	
	public Element getFirstGoalElement() {
		Goal firstGoal = this.getFirstGoal();
		return firstGoal != null ? firstGoal.getElement() : null; 
	}
	
	public Element getElement(int i) { return goals.get(i).getElement(); }
	
	public void addGoal(Element goal, int diameter) {
		// A goal reached again along a shorter path keeps only the shorter diameter.
		for (Iterator<Goal> i = goals.iterator(); i.hasNext();)
			if (i.next().getElement() == goal)
				i.remove();
		this.goals.add(new Goal(goal, diameter));
	}
		
	/**
	 * Remove duplicatas de barras de resultados de visita.
	 */
	public void removeDuplicatedBusses()
	{
		// After sorting, goal i stays only if it is not directly connected to any goal kept before
		// it. For sorted buses A, B, C with B connected to A, B is removed and C is then compared
		// with A alone.
		logger.debug("Inicio de removeDuplicatedBusses");
		int i;
		// ordena trechos
		Collections.sort(goals);
		for(i = 0; i < getCount();) {
			ElementOneNode busAtual = (ElementOneNode) getElement(i);
			logger.debug("busAtual = "+busAtual.getId());
			boolean connected = false;
			for(int j = 0; j < i; j++) {
				ElementOneNode outroBus = (ElementOneNode) getElement(j);
				logger.debug("outroBus = "+outroBus.getId());
				if (busAtual.directlyConnected(outroBus)) {
					logger.debug("esta conectado: removing "+busAtual.getId());
					connected = true;
					break;
				} else
					logger.debug("nao esta conectado");
			}
			// A removal shifts the next goal into slot i, so the index advances only when the goal
			// is kept.
			if (connected) {
				// remove trecho i
				goals.remove(i);
			} else {
				i++;
			}
		}
	}

	public ElementOneNode getMainBus() {
		// Returns the first goal, in current list order, whose id has 'P' as its fourth character,
		// or null when none matches.
		for(int i = 0; i < getCount(); i++) {
			ElementOneNode busAtual = (ElementOneNode) getElement(i);
			if (busAtual.getId().charAt(3) == 'P')
				return busAtual;
		}
		return null;
	}

	public void removeBussesFromAnotherSubstation(Element station) {
		logger.debug("Inicio de removeBussesFromAnotherSubstation");
		int i;
		// Keeps only buses whose station equals the given one; as above, i advances only when a
		// bus is kept.
		for(i = 0; i < getCount();) {
			ElementOneNode busAtual = (ElementOneNode) getElement(i);
			logger.debug("busAtual = "+busAtual.getId());
			if (busAtual.getStation().equals(station))
				i++;
			else
				goals.remove(i);
		}
	}

	@Override
	public String toString() {
		String resposta="";
		String separador="";
		// Joins the goal elements with commas in current order, giving an empty string when there
		// are no goals.
		for(int i = 0; i < getCount(); i++) {
			resposta += separador;
			resposta += getElement(i).toString();
			separador=",";
		}
		return resposta;
	}

	/**
	 * The live set is returned, so callers that add to it change this result.
	 */
	public Set<Element> getVisited() {
		return visited;
	}

	public Map<Element, Integer> getDiameters() {
		return diameters;
	}

	public void setVisited(Set<Element> visited) {
		this.visited = visited;
	}
}
