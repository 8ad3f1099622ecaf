/*
 * Stub: part of the stand-in for the maker's verification translator (bundle
 * littlejil.analysis.fsv); unfolds a process into the finite model of its event sequences.
 */
package laser.littlejil.analysis.verification.translation;

import laser.littlejil.analysis.translation.utils.NameUtils;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.IStepBoundInfo;
import laser.lj.ast.structure.Connector;
import laser.lj.ast.structure.HandlerConnector;
import laser.lj.ast.structure.InterfaceDeclaration;
import laser.lj.ast.structure.InterfaceDeclaration.ChannelAccess;
import laser.lj.ast.structure.InterfaceDeclaration.DeclarationKind;
import laser.lj.ast.structure.StepDeclaration;
import laser.lj.ast.structure.StepDeclaration.StepKind;

/**
 * Builds the ProcessModel of a process in two phases: the root step is unfolded into a term (each
 * step instance with its own path, loops and recursion cut at the bounds), then the term's
 * transitions are explored into explicit states, and states that reach no end are dropped.
 * <p>
 * Events of one step instance, in order:
 * <ol>
 * <li>POSTED (by the parent; a choice posts all its children first and RETRACTED the ones not
 * chosen),</li>
 * <li>the prerequisite step, if any,</li>
 * <li>STARTED,</li>
 * <li>a leaf: "USE p" for each in, in-out and local parameter, "RECEIVE c" for each channel it
 * receives on, then either "DEF p" for each out, in-out and local parameter and "SEND c" for each
 * channel it sends on, or one of its declared exceptions is thrown;<br>
 * a sequential step: its substeps one after another; parallel: interleaved, all of them; choice:
 * exactly one; try: in order until one completes (an exception of the last one goes on);</li>
 * <li>the postrequisite step, if any,</li>
 * <li>COMPLETED.</li>
 * </ol>
 * A substep with cardinality min..max runs k times for each k in min..max (one after another, or
 * interleaved under a parallel step); an unbounded max is cut at the step's cardinality bound.
 * An exception that leaves a step instance gives "EXCEPTION e" and TERMINATED for it. A step's
 * first handler for the exception's type catches it when it comes from the step's prerequisite,
 * substeps or postrequisite: the handler step runs, then CONTINUE goes on with the next substep
 * (sequential; parallel: the other substeps go on; otherwise the step's work is done), COMPLETE
 * ends the step's work (COMPLETED follows), RESTART runs the step again from its prerequisite (at
 * most the step's cardinality bound times), RETHROW passes the exception on. Without a handler the
 * exception goes to the parent. When a substep of a parallel step throws, its siblings stop. A
 * step that already occurs on its own path more times than its recursion bound is cut.
 * Executions cut at a bound are not in the model.
 */
public class ProcessTranslator {

  /** The model may not have more states than this. */
  public static final int MAX_STATES = 2000000;

  private final ILJProgram program_;

  private final IStepBoundInfo cardinality_;

  private final IStepBoundInfo recursion_;

  private final Set<String> notes_ = new LinkedHashSet<String>();

  private final List<ModelEvent> events_ = new ArrayList<ModelEvent>();

  private final Map<String, Ev> eventIndex_ = new HashMap<String, Ev>();

  public ProcessTranslator(ILJProgram program, IStepBoundInfo cardinality,
      IStepBoundInfo recursion) {
    program_ = program;
    cardinality_ = cardinality;
    recursion_ = recursion;
  }

  /** What was cut at a bound, one line each, for the log. */
  public Collection<String> getNotes() {
    return Collections.unmodifiableSet(notes_);
  }

  /**
   * @throws IllegalStateException if the model grows beyond MAX_STATES, or if no execution of the
   *         process ends within the bounds
   */
  public ProcessModel translate(String processName) {
    StepDeclaration root = program_.getRootStep();
    String name = root.getStepName();
    Term start = instance(root, Collections.singletonList(NameUtils.segment(name, 1)), true);

    Map<Term, Integer> ids = new HashMap<Term, Integer>();
    List<Term> states = new ArrayList<Term>();
    List<int[]> transitions = new ArrayList<int[]>();
    ids.put(start, 0);
    states.add(start);
    List<Move> moves = new ArrayList<Move>();
    for (int s = 0; s < states.size(); s++) {
      moves.clear();
      step(states.get(s), moves);
      for (Move m : moves) {
        Integer to = ids.get(m.target_);
        if (to == null) {
          if (states.size() >= MAX_STATES) {
            throw new IllegalStateException("The model has more than " + MAX_STATES
                + " states; lower the cardinality or recursion bounds");
          }
          to = states.size();
          ids.put(m.target_, to);
          states.add(m.target_);
        }
        transitions.add(new int[] {s, to, m.label_});
      }
    }
    return prune(processName, states, transitions);
  }

  /** The model of the states from which an end is reachable; states and events renumbered. */
  private ProcessModel prune(String processName, List<Term> states, List<int[]> transitions) {
    int n = states.size();
    List<List<Integer>> incoming = new ArrayList<List<Integer>>();
    for (int s = 0; s < n; s++) {
      incoming.add(new ArrayList<Integer>());
    }
    for (int[] t : transitions) {
      incoming.get(t[1]).add(t[0]);
    }
    boolean[] live = new boolean[n];
    ArrayDeque<Integer> work = new ArrayDeque<Integer>();
    for (int s = 0; s < n; s++) {
      if (outcome(states.get(s)) != null) {
        live[s] = true;
        work.add(s);
      }
    }
    while (!work.isEmpty()) {
      for (int p : incoming.get(work.poll())) {
        if (!live[p]) {
          live[p] = true;
          work.add(p);
        }
      }
    }
    if (!live[0]) {
      throw new IllegalStateException("No execution of the process ends within the bounds");
    }
    int[] number = new int[n];
    int count = 0;
    for (int s = 0; s < n; s++) {
      number[s] = live[s] ? count++ : -1;
    }
    ProcessModel model = new ProcessModel(processName, count);
    for (int s = 0; s < n; s++) {
      String outcome = outcome(states.get(s));
      if (outcome != null) {
        model.addFinal(number[s], outcome);
      }
    }
    Map<Integer, Integer> eventNumber = new HashMap<Integer, Integer>();
    for (int[] t : transitions) {
      if (live[t[0]] && live[t[1]]) {
        int e = t[2];
        if (e >= 0) {
          Integer ne = eventNumber.get(e);
          if (ne == null) {
            ne = model.addEvent(events_.get(e));
            eventNumber.put(e, ne);
          }
          e = ne;
        }
        model.addTransition(number[t[0]], number[t[1]], e);
      }
    }
    return model;
  }

  private static String outcome(Term t) {
    if (t == SKIP) {
      return StepStateKind.COMPLETED.name();
    }
    return t instanceof Throw ? StepStateKind.TERMINATED.name() + " " + ((Throw) t).exception_
        : null;
  }

  // ---------------------------------------------------------------------------------------------
  // Unfolding

  /** The step instances a parent instance has created, for numbering them. */
  private static final class Scope {
    final List<String> path_;

    final Map<String, Integer> used_ = new HashMap<String, Integer>();

    Scope(List<String> path) {
      path_ = path;
    }

    /** Reserves count instance numbers of a step; returns the number before the first. */
    int reserve(String name, int count) {
      int base = used_.containsKey(name) ? used_.get(name) : 0;
      used_.put(name, base + count);
      return base;
    }

    List<String> child(String name, int instance) {
      List<String> p = new ArrayList<String>(path_);
      p.add(NameUtils.segment(name, instance));
      return p;
    }
  }

  private Term instance(StepDeclaration s, List<String> path, boolean posted) {
    Term t = seq(work(s, new Scope(path), 1), ev(path, StepStateKind.COMPLETED.name()));
    t = catchTerm(t, Collections.<String, Term>emptyMap(), null, path);
    return posted ? seq(ev(path, StepStateKind.POSTED.name()), t) : t;
  }

  /**
   * From the prerequisite to the postrequisite, with the step's handlers; iteration counts the
   * restarts from 1.
   */
  private Term work(StepDeclaration s, Scope scope, int iteration) {
    List<String> path = scope.path_;
    List<Term> inner = new ArrayList<Term>();
    if (s.getPrerequisite() != null) {
      inner.add(single(scope, s.getPrerequisite()));
    }
    inner.add(ev(path, StepStateKind.STARTED.name()));
    if (s.getStepKind() == StepKind.LEAF) {
      List<Term> defs = new ArrayList<Term>();
      List<Term> sends = new ArrayList<Term>();
      List<Term> options = new ArrayList<Term>();
      for (InterfaceDeclaration d : s.getDeclarations()) {
        if (d.getDeclarationKind() == DeclarationKind.EXCEPTION) {
          options.add(new Throw(d.getTemplate().getObjectType()));
        } else if (d.getDeclarationKind() == DeclarationKind.CHANNEL) {
          if (d.getChannelAccess() == ChannelAccess.RECEIVE) {
            inner.add(ev(path, ModelEvent.RECEIVE + " " + d.getName()));
          } else {
            sends.add(ev(path, ModelEvent.SEND + " " + d.getName()));
          }
        } else {
          if (d.isInput()) {
            inner.add(ev(path, ModelEvent.USE + " " + d.getName()));
          }
          if (d.isOutput()) {
            defs.add(ev(path, ModelEvent.DEF + " " + d.getName()));
          }
        }
      }
      defs.addAll(sends);
      options.add(0, seqAll(defs));
      inner.add(alt(options));
    } else {
      inner.add(body(s, scope));
    }
    if (s.getPostrequisite() != null) {
      inner.add(single(scope, s.getPostrequisite()));
    }
    Term w = seqAll(inner);

    boolean childLevel = s.getStepKind() == StepKind.SEQUENTIAL
        || s.getStepKind() == StepKind.PARALLEL;
    Map<String, Term> caught = new HashMap<String, Term>();
    for (Map.Entry<String, HandlerConnector> h : handlers(s).entrySet()) {
      HandlerConnector.ContinuationKind continuation = h.getValue().getContinuation();
      if (continuation == HandlerConnector.ContinuationKind.CONTINUE && childLevel
          && s.getPrerequisite() == null && s.getPostrequisite() == null) {
        // substeps' exceptions are continued where they occur, so none reaches here
        continue;
      }
      Term handler = single(scope, h.getValue());
      Term then;
      switch (continuation) {
        case RETHROW:
          then = new Throw(h.getKey());
          break;
        case RESTART:
          int bound = cardinality_.getBound(s.getStepName());
          if (iteration <= bound) {
            then = work(s, scope, iteration + 1);
          } else {
            notes_.add("Restarts of step \"" + s.getStepName() + "\" cut at " + bound);
            then = STOP;
          }
          break;
        default:
          then = SKIP;
      }
      caught.put(h.getKey(), seq(handler, then));
    }
    return caught.isEmpty() ? w : catchTerm(w, caught, null, null);
  }

  /** The first handler of each exception type. */
  private static Map<String, HandlerConnector> handlers(StepDeclaration s) {
    Map<String, HandlerConnector> handlers = new LinkedHashMap<String, HandlerConnector>();
    for (HandlerConnector h : s.getHandlers()) {
      if (!handlers.containsKey(h.getExceptionType())) {
        handlers.put(h.getExceptionType(), h);
      }
    }
    return handlers;
  }

  /** Whether a step would occur on the path more often than its recursion bound allows. */
  private boolean recursionCut(StepDeclaration d, List<String> path) {
    int count = 0;
    for (String segment : path) {
      if (NameUtils.stepName(segment).equals(d.getStepName())) {
        count++;
      }
    }
    int bound = recursion_.getBound(d.getStepName());
    if (count > bound) {
      notes_.add("Recursion of step \"" + d.getStepName() + "\" cut at depth " + bound);
      return true;
    }
    return false;
  }

  /** One instance of the step of a prerequisite, postrequisite or handler connector. */
  private Term single(Scope scope, Connector c) {
    StepDeclaration d = program_.getTargetStep(c);
    if (d == null) {
      return SKIP;
    }
    if (recursionCut(d, scope.path_)) {
      return STOP;
    }
    int base = scope.reserve(d.getStepName(), 1);
    return instance(d, scope.child(d.getStepName(), base + 1), true);
  }

  /** The instances of a substep, as many as its cardinality allows. */
  private Term copies(Scope scope, Connector c, boolean parallel) {
    StepDeclaration d = program_.getTargetStep(c);
    if (d == null) {
      return SKIP;
    }
    if (recursionCut(d, scope.path_)) {
      return STOP;
    }
    String name = d.getStepName();
    int min = Math.max(0, c.getMinCardinality());
    int upper = c.getMaxCardinality();
    if (upper < 0) {
      upper = Math.max(min, cardinality_.getBound(name));
      notes_.add("Cardinality of step \"" + name + "\" cut at " + upper);
    }
    int base = scope.reserve(name, upper);
    List<Term> instances = new ArrayList<Term>();
    for (int j = 1; j <= upper; j++) {
      instances.add(instance(d, scope.child(name, base + j), true));
    }
    List<Term> options = new ArrayList<Term>();
    for (int k = min; k <= upper; k++) {
      List<Term> some = instances.subList(0, k);
      options.add(parallel ? par(some) : seqAll(some));
    }
    return alt(options);
  }

  /**
   * The substeps of a non-leaf step; under a sequential or parallel step, a substep's exception
   * with a CONTINUE handler is handled where it occurs.
   */
  private Term body(StepDeclaration s, Scope scope) {
    Map<String, HandlerConnector> handlers = handlers(s);
    StepKind kind = s.getStepKind();
    boolean childLevel = kind == StepKind.SEQUENTIAL || kind == StepKind.PARALLEL;
    Term b;
    if (childLevel) {
      List<Term> parts = new ArrayList<Term>();
      for (Connector c : s.getSubsteps()) {
        Map<String, Term> continues = new HashMap<String, Term>();
        for (Map.Entry<String, HandlerConnector> h : handlers.entrySet()) {
          if (h.getValue().getContinuation() == HandlerConnector.ContinuationKind.CONTINUE) {
            continues.put(h.getKey(), single(scope, h.getValue()));
          }
        }
        Term t = copies(scope, c, kind == StepKind.PARALLEL);
        parts.add(continues.isEmpty() ? t : catchTerm(t, continues, null, null));
      }
      b = kind == StepKind.SEQUENTIAL ? seqAll(parts) : par(parts);
    } else if (kind == StepKind.CHOICE) {
      List<StepDeclaration> children = new ArrayList<StepDeclaration>();
      List<List<String>> paths = new ArrayList<List<String>>();
      List<Term> posts = new ArrayList<Term>();
      for (Connector c : s.getSubsteps()) {
        StepDeclaration d = program_.getTargetStep(c);
        if (d != null) {
          List<String> p = scope.child(d.getStepName(), scope.reserve(d.getStepName(), 1) + 1);
          children.add(recursionCut(d, scope.path_) ? null : d);
          paths.add(p);
          posts.add(ev(p, StepStateKind.POSTED.name()));
        }
      }
      List<Term> options = new ArrayList<Term>();
      for (int i = 0; i < children.size(); i++) {
        List<Term> option = new ArrayList<Term>();
        for (int j = 0; j < children.size(); j++) {
          if (j != i) {
            option.add(ev(paths.get(j), StepStateKind.RETRACTED.name()));
          }
        }
        option.add(children.get(i) == null ? STOP : instance(children.get(i), paths.get(i), false));
        options.add(seqAll(option));
      }
      b = seq(seqAll(posts), alt(options));
    } else {
      // TRY: an exception of one alternative leads to the next
      List<Term> alternatives = new ArrayList<Term>();
      for (Connector c : s.getSubsteps()) {
        alternatives.add(copies(scope, c, false));
      }
      b = alternatives.isEmpty() ? SKIP : alternatives.get(alternatives.size() - 1);
      for (int i = alternatives.size() - 2; i >= 0; i--) {
        b = catchTerm(alternatives.get(i), Collections.<String, Term>emptyMap(), b, null);
      }
    }
    return b;
  }

  private Ev ev(List<String> path, String stepEvent) {
    String key = String.join(String.valueOf(ModelEvent.PATH_SEPARATOR), path) + "\t" + stepEvent;
    Ev e = eventIndex_.get(key);
    if (e == null) {
      events_.add(new ModelEvent(path, stepEvent));
      e = new Ev(events_.size() - 1);
      eventIndex_.put(key, e);
    }
    return e;
  }

  // ---------------------------------------------------------------------------------------------
  // Terms: what is left to do in a state. Seq, Par and Catch compare by structure so that states
  // reached along different interleavings are merged.

  private abstract static class Term {
    final int hash_;

    Term(int hash) {
      hash_ = hash;
    }

    @Override
    public final int hashCode() {
      return hash_;
    }
  }

  /** SKIP: done; STOP: cut (no move, never ends). Compared by identity. */
  private static final class Atom extends Term {
    Atom(int hash) {
      super(hash);
    }
  }

  private static final Term SKIP = new Atom(1);

  private static final Term STOP = new Atom(2);

  /** Ended by an exception. */
  private static final class Throw extends Term {
    final String exception_;

    Throw(String exception) {
      super(exception.hashCode());
      exception_ = exception;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Throw && ((Throw) o).exception_.equals(exception_);
    }
  }

  private static final class Ev extends Term {
    final int event_;

    Ev(int event) {
      super(31 * event + 7);
      event_ = event;
    }
  }

  private static final class Seq extends Term {
    final Term first_;

    final Term rest_;

    Seq(Term first, Term rest) {
      super(31 * first.hash_ + rest.hash_ + 11);
      first_ = first;
      rest_ = rest;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      return o instanceof Seq && hash_ == ((Seq) o).hash_ && ((Seq) o).first_.equals(first_)
          && ((Seq) o).rest_.equals(rest_);
    }
  }

  /** A choice made silently. Compared by identity. */
  private static final class Alt extends Term {
    final List<Term> options_;

    Alt(List<Term> options) {
      super(System.identityHashCode(options));
      options_ = options;
    }
  }

  private static final class Par extends Term {
    final List<Term> parts_;

    Par(List<Term> parts) {
      super(parts.hashCode() + 13);
      parts_ = parts;
    }

    @Override
    public boolean equals(Object o) {
      return o == this
          || o instanceof Par && hash_ == ((Par) o).hash_ && ((Par) o).parts_.equals(parts_);
    }
  }

  /**
   * body, where an exception e goes to handlers.get(e), else to any, else (path set) gives
   * "EXCEPTION e" and TERMINATED for the step instance at path before going on.
   */
  private static final class Catch extends Term {
    final Term body_;

    final Map<String, Term> handlers_;

    final Term any_;

    final List<String> path_;

    Catch(Term body, Map<String, Term> handlers, Term any, List<String> path) {
      super(31 * body.hash_ + System.identityHashCode(handlers) + 17);
      body_ = body;
      handlers_ = handlers;
      any_ = any;
      path_ = path;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Catch) || hash_ != ((Catch) o).hash_) {
        return false;
      }
      Catch c = (Catch) o;
      return c.handlers_ == handlers_ && c.any_ == any_ && c.path_ == path_
          && c.body_.equals(body_);
    }
  }

  private static final class Move {
    final int label_;

    final Term target_;

    Move(int label, Term target) {
      label_ = label;
      target_ = target;
    }
  }

  private static Term seq(Term first, Term rest) {
    if (first == SKIP) {
      return rest;
    }
    if (first instanceof Throw || first == STOP || rest == SKIP) {
      return first;
    }
    return new Seq(first, rest);
  }

  private static Term seqAll(List<Term> terms) {
    Term t = SKIP;
    for (int i = terms.size() - 1; i >= 0; i--) {
      t = seq(terms.get(i), t);
    }
    return t;
  }

  private static Term alt(List<Term> options) {
    if (options.isEmpty()) {
      return STOP;
    }
    return options.size() == 1 ? options.get(0) : new Alt(new ArrayList<Term>(options));
  }

  /** Done parts drop out; an exception of one part ends all; a cut part cuts all. */
  private static Term par(List<Term> parts) {
    List<Term> left = new ArrayList<Term>();
    for (Term p : parts) {
      if (p instanceof Throw || p == STOP) {
        return p;
      }
      if (p != SKIP) {
        left.add(p);
      }
    }
    if (left.isEmpty()) {
      return SKIP;
    }
    return left.size() == 1 ? left.get(0) : new Par(left);
  }

  private Term catchTerm(Term body, Map<String, Term> handlers, Term any, List<String> path) {
    if (body instanceof Throw) {
      String e = ((Throw) body).exception_;
      if (handlers.containsKey(e)) {
        return handlers.get(e);
      }
      if (any != null) {
        return any;
      }
      if (path != null) {
        return seq(ev(path, ModelEvent.EXCEPTION + " " + e),
            seq(ev(path, StepStateKind.TERMINATED.name()), body));
      }
      return body;
    }
    if (body == SKIP || body == STOP) {
      return body;
    }
    return new Catch(body, handlers, any, path);
  }

  /** The moves of a term: label -1 for a silent move. */
  private void step(Term t, List<Move> out) {
    if (t instanceof Ev) {
      out.add(new Move(((Ev) t).event_, SKIP));
    } else if (t instanceof Seq) {
      Seq s = (Seq) t;
      List<Move> first = new ArrayList<Move>();
      step(s.first_, first);
      for (Move m : first) {
        out.add(new Move(m.label_, seq(m.target_, s.rest_)));
      }
    } else if (t instanceof Alt) {
      for (Term o : ((Alt) t).options_) {
        out.add(new Move(-1, o));
      }
    } else if (t instanceof Par) {
      List<Term> parts = ((Par) t).parts_;
      for (int i = 0; i < parts.size(); i++) {
        List<Move> moves = new ArrayList<Move>();
        step(parts.get(i), moves);
        for (Move m : moves) {
          List<Term> next = new ArrayList<Term>(parts);
          next.set(i, m.target_);
          out.add(new Move(m.label_, par(next)));
        }
      }
    } else if (t instanceof Catch) {
      Catch c = (Catch) t;
      List<Move> moves = new ArrayList<Move>();
      step(c.body_, moves);
      for (Move m : moves) {
        out.add(new Move(m.label_, catchTerm(m.target_, c.handlers_, c.any_, c.path_)));
      }
    }
  }
}
