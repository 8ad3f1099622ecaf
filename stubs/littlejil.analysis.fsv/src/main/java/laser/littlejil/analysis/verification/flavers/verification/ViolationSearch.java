/*
 * Stub: part of the stand-in for the maker's verifier (bundle littlejil.analysis.fsv); searches a
 * process model for an execution that violates a property.
 */
package laser.littlejil.analysis.verification.flavers.verification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import laser.littlejil.analysis.verification.configuration.PropertyAutomaton;
import laser.littlejil.analysis.verification.translation.ModelEvent;
import laser.littlejil.analysis.verification.translation.ProcessModel;

/**
 * Breadth-first search of the product of the process model, the property's VIOLATION automaton
 * and each constraint's FEASIBLE automaton. Each process event feeds its property events, in
 * order, to all the automata (an automaton ignores events outside its alphabet). An execution
 * violates the property when it reaches an end of the process with the property automaton in an
 * accepting (violation) state and every constraint automaton in an accepting state; a product
 * state from which the property or a constraint can no longer accept is not explored further.
 * The first violation found is a shortest one (counted in process transitions).
 */
public class ViolationSearch {

  private final ProcessModel model_;

  private final PropertyAutomaton property_;

  private final List<PropertyAutomaton> constraints_;

  private int explored_;

  private int pruned_;

  public ViolationSearch(ProcessModel model, PropertyAutomaton property,
      List<PropertyAutomaton> constraints) {
    model_ = model;
    property_ = property;
    constraints_ = constraints;
  }

  /**
   * @return the indexes (into the model's transitions) of a shortest violating execution, or null
   *         when every execution satisfies the property or is ruled out by a constraint
   */
  public List<Integer> run() {
    List<int[]> states = new ArrayList<int[]>();
    List<int[]> parents = new ArrayList<int[]>(); // {parent product state, transition}
    Map<List<Integer>, Integer> seen = new HashMap<List<Integer>, Integer>();
    int[] start = new int[constraints_.size() + 2];
    start[1] = property_.getInitialState();
    for (int i = 0; i < constraints_.size(); i++) {
      start[i + 2] = constraints_.get(i).getInitialState();
    }
    explored_ = 0;
    pruned_ = 0;
    if (!alive(start)) {
      pruned_++;
      return null;
    }
    states.add(start);
    parents.add(new int[] {-1, -1});
    seen.put(key(start), 0);
    for (int i = 0; i < states.size(); i++) {
      int[] s = states.get(i);
      explored_++;
      if (model_.isFinal(s[0]) && accepts(s)) {
        List<Integer> path = new ArrayList<Integer>();
        for (int j = i; parents.get(j)[0] >= 0; j = parents.get(j)[0]) {
          path.add(parents.get(j)[1]);
        }
        Collections.reverse(path);
        return path;
      }
      for (int t : model_.getOutgoing(s[0])) {
        int[] transition = model_.getTransitions().get(t);
        int[] next = s.clone();
        next[0] = transition[1];
        if (transition[2] >= 0) {
          ModelEvent e = model_.getEvents().get(transition[2]);
          for (String p : e.getPropertyEvents()) {
            next[1] = property_.step(next[1], p);
            for (int c = 0; c < constraints_.size(); c++) {
              next[c + 2] = constraints_.get(c).step(next[c + 2], p);
            }
          }
        }
        if (!alive(next)) {
          pruned_++;
          continue;
        }
        List<Integer> k = key(next);
        if (!seen.containsKey(k)) {
          seen.put(k, states.size());
          states.add(next);
          parents.add(new int[] {i, t});
        }
      }
    }
    return null;
  }

  /** Whether the property and every constraint can still accept. */
  private boolean alive(int[] s) {
    if (!property_.canAccept(s[1])) {
      return false;
    }
    for (int c = 0; c < constraints_.size(); c++) {
      if (!constraints_.get(c).canAccept(s[c + 2])) {
        return false;
      }
    }
    return true;
  }

  private boolean accepts(int[] s) {
    if (!property_.isAccepting(s[1])) {
      return false;
    }
    for (int c = 0; c < constraints_.size(); c++) {
      if (!constraints_.get(c).isAccepting(s[c + 2])) {
        return false;
      }
    }
    return true;
  }

  private static List<Integer> key(int[] s) {
    Integer[] boxed = new Integer[s.length];
    for (int i = 0; i < s.length; i++) {
      boxed[i] = s[i];
    }
    return Arrays.asList(boxed);
  }

  /** The product states taken from the queue by the last run. */
  public int getExplored() {
    return explored_;
  }

  /** The successors the last run dropped because the property or a constraint could not accept. */
  public int getPruned() {
    return pruned_;
  }
}
