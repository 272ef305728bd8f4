/*
 * Pairs lines on the same node whose ids share the text before the first '-'. The visited line is
 * marked as a chicken foot, its partner is excluded, and other same-prefix lines within distance 3
 * are then excluded too. removedLines lasts across all visits of one instance, so a partner
 * already excluded is never picked again.
 */
package smart.topogiggio.visitor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import smart.topogiggio.TopogiggioException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.bo.Node;
import smart.topogiggio.bo.TransmissionLine;

/* verifica se linha eh duplicata; essas linhas correspondem a um 'chicken foot'
 * (pé de galinha) na subestacao
 */
public class ChickenFootVisitor extends AbstractVisitor {

   private Set<String> removedLines = new HashSet<String>();
   
   @Override
   public void visitLine(Element element) throws TopogiggioException {
     assert(element instanceof TransmissionLine);
     TransmissionLine line = (TransmissionLine)element;
     
     TransmissionLine otherLine = null;
     
     // For an id "L1-A" the raw id is "L1"; an id with no '-' is its own raw id.
     String rawId = extractRawId(line);
     
     Node n = line.getTheNode();
     if (n == null) return;
     for(Element e : n.getElements()) {
       
       if (e.getId().equals(line.getId())) continue; 
       if (!(e instanceof TransmissionLine)) continue;
       
       if (rawId.equals(extractRawId(e))) {
         TransmissionLine candidateLine = (TransmissionLine)e;

         // Candidates already removed or already marked as chicken feet are skipped, so the first
         // line visited in a pair claims the other. The break means only one partner is excluded
         // per visit.
         if (removedLines.contains(candidateLine.getId()) || candidateLine.isChickenFoot()) continue;
         
         otherLine = candidateLine;
         removedLines.add(candidateLine.getId());
         candidateLine.setIncludeElement(false);
         break;
         
       }
       
     }
       
     if (otherLine != null) {
       line.setChickenFoot(true);
       
       // minGoals is 0, so the result is never null. The line itself is in the visited set and is
       // not returned.
       VisitResult result = findClosestGoals(line, 6, 0, 3);
       Iterator<Goal> it = result.getGoalIterator();
       
       while(it.hasNext()) {
         
         TransmissionLine uglyLine = (TransmissionLine)(it.next().getElement());

         if (!uglyLine.getIncludeElement()) continue;
         
         // Lines whose id contains '/' stay included even when their prefix matches.
         if (uglyLine.getId().contains("/")) continue;
         
         if (rawId.equals(extractRawId(uglyLine))) {
           uglyLine.setIncludeElement(false);
         }
         
       }
       
     }
    
   }
   
   
   private String extractRawId(Element e) {
     return e.getId().split("-")[0];
   }

}
