package smart.topogiggio.visitor;

import smart.topogiggio.bo.Element;

/**
 * An element found by a search, with its distance (diameter) from where the search started.
 * Nearer goals sort first.
 */
public class Goal implements Comparable<Goal> {

   private Element element;
   private int diameter;

   public Goal(Element element, int diameter) {
      this.element = element;
      this.diameter = diameter;
   }

   public Element getElement() {
      return element;
   }

   public int compareTo(Goal other) {
      return Integer.compare(diameter, other.diameter);
   }
}
