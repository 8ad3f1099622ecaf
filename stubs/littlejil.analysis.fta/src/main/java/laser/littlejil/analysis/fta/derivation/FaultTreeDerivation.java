// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// derives a fault tree from a process.
package laser.littlejil.analysis.fta.derivation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import laser.littlejil.analysis.fta.derivation.configuration.TopEventDefinition;
import laser.littlejil.analysis.fta.derivation.configuration.TopEventType;
import laser.littlejil.analysis.fta.faulttree.EventKind;
import laser.littlejil.analysis.fta.faulttree.FaultTree;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.GateType;
import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.lj.ast.structure.Connector;
import laser.lj.ast.structure.HandlerConnector;
import laser.lj.ast.structure.InterfaceDeclaration;
import laser.lj.ast.structure.ParameterBinding;
import laser.lj.ast.structure.StepDeclaration;
import laser.lj.ast.structure.StepDeclaration.StepKind;

/**
 * Derives the fault tree of a top event from the process. The process is unfolded into step
 * instances (a step referenced from several places, or repeated, gives several instances);
 * recursion is cut at the recursion bound of the step and repetition at its cardinality bound, and
 * the outputs of a cut instance are undeveloped events.
 * <p>
 * An artifact is wrong when a step completes if the step that produced it erred (a basic event)
 * or if an input it was computed from was wrong; a leaf computes each output from all its inputs.
 * The value a parent's parameter holds is found by walking the parameter bindings: in a sequential
 * step it is the output of the last substep before that writes it (a substep that may not run adds
 * the value before it as another cause), in a parallel or choice step any substep that writes it,
 * in a try step the first alternative, or a later one if all before it failed (an AND with those
 * failures); a handler's output counts together with its exception being thrown (an AND). An input
 * not written by an earlier substep comes from the parent, and at the root it is a wrong process
 * input (a basic event). A prerequisite that reads an input, or a postrequisite that reads an
 * output, adds an AND with its check failing to detect the wrong artifact.
 */
public class FaultTreeDerivation {
	private enum Role { ROOT, PREREQUISITE, SUBSTEP, POSTREQUISITE, HANDLER }

	/** A step as it runs at one place of the unfolded process. */
	private class Instance {
		final StepDeclaration decl;
		final Instance parent;
		final Connector connector;
		final Role role;
		final String label;
		final boolean mandatory;
		final boolean cut;
		final int slot;
		Instance prerequisite;
		Instance postrequisite;
		final List<Instance> substeps = new ArrayList<Instance>();
		final List<Instance> handlers = new ArrayList<Instance>();

		Instance(StepDeclaration decl, Instance parent, Connector connector, Role role, String label,
				boolean mandatory, int slot) {
			this.decl = decl;
			this.parent = parent;
			this.connector = connector;
			this.role = role;
			this.label = label;
			this.mandatory = mandatory;
			this.slot = slot;
			int depth = 0;
			for (Instance a = parent; a != null; a = a.parent) {
				if (a.decl == decl)
					depth++;
			}
			cut = depth > recursionBound_.getBound(decl.getStepName());
			if (!cut)
				unfold();
		}

		private void unfold() {
			prerequisite = child(decl.getPrerequisite(), Role.PREREQUISITE);
			for (Connector c : decl.getSubsteps()) {
				StepDeclaration target = program_.getTargetStep(c);
				if (target == null)
					continue;
				int max = c.getMaxCardinality();
				int bound = Math.max(1, cardinalityBound_.getBound(target.getStepName()));
				int n = max < 0 || max > bound ? bound : max;
				for (int i = 1; i <= n; i++) {
					String l = n > 1 ? target.getStepName() + " (iteration " + i + ")" : target.getStepName();
					substeps.add(new Instance(target, this, c, Role.SUBSTEP, l, i <= c.getMinCardinality(), substeps.size()));
				}
			}
			postrequisite = child(decl.getPostrequisite(), Role.POSTREQUISITE);
			for (HandlerConnector h : decl.getHandlers()) {
				Instance i = child(h, Role.HANDLER);
				if (i != null)
					handlers.add(i);
			}
		}

		private Instance child(Connector c, Role r) {
			StepDeclaration target = c == null ? null : program_.getTargetStep(c);
			return target == null ? null : new Instance(target, this, c, r, target.getStepName(), true, 0);
		}

		String name() {
			return decl.getStepName();
		}

		/** The step names from the root down to this instance. */
		List<String> path() {
			List<String> path = new ArrayList<String>();
			for (Instance a = this; a != null; a = a.parent)
				path.add(a.name());
			Collections.reverse(path);
			return path;
		}

		/** The child parameters this instance's connector binds to the parent parameter p. */
		List<String> childParams(String p, boolean in) {
			List<String> ret = new ArrayList<String>();
			for (ParameterBinding b : connector.getBindings()) {
				if (b.getParentParameter().equals(p) && (in ? b.isIn() : b.isOut()))
					ret.add(b.getChildParameter());
			}
			return ret;
		}

		/** The parent parameters this instance's connector copies into its parameter c. */
		List<String> parentParamsIn(String c) {
			List<String> ret = new ArrayList<String>();
			for (ParameterBinding b : connector.getBindings()) {
				if (b.getChildParameter().equals(c) && b.isIn())
					ret.add(b.getParentParameter());
			}
			return ret;
		}

		boolean hasInput(String p) {
			InterfaceDeclaration d = decl.getDeclaration(p);
			return d != null && d.isInput();
		}
	}

	private final ILJProgram program_;
	private final StepBoundInfo cardinalityBound_;
	private final StepBoundInfo recursionBound_;
	private final Map<Instance, Map<String, FaultTreeEvent>> memo_ = new IdentityHashMap<Instance, Map<String, FaultTreeEvent>>();
	private final Map<String, FaultTreeEvent> basicEvents_ = new HashMap<String, FaultTreeEvent>();

	public FaultTreeDerivation(ILJProgram program, StepBoundInfo cardinalityBound, StepBoundInfo recursionBound) {
		program_ = program;
		cardinalityBound_ = cardinalityBound;
		recursionBound_ = recursionBound;
	}

	/**
	 * @throws DerivationException when no step matches the pattern, the matching steps lack the
	 *         artifact, or nothing in the process can cause the top event
	 */
	public FaultTree derive(TopEventDefinition top) throws DerivationException {
		if (top.getStepPattern().isEmpty())
			throw new DerivationException("The top event has no step pattern");
		String artifact = top.getArtifactName();
		List<Instance> matches = new ArrayList<Instance>();
		collectMatches(new Instance(program_.getRootStep(), null, null, Role.ROOT, program_.getRootStep().getStepName(), true, 0),
				top, matches);
		if (matches.isEmpty())
			throw new DerivationException("No step of the process matches the step pattern \"" + top.getStepPattern() + "\"");
		List<FaultTreeEvent> events = new ArrayList<FaultTreeEvent>();
		boolean hasArtifact = false;
		for (Instance m : matches) {
			InterfaceDeclaration d = m.decl.getDeclaration(artifact);
			if (d == null || !(d.isInput() || d.isOutput()))
				continue;
			hasArtifact = true;
			events.add(top.getType() == TopEventType.WRONG_INPUT ? wrongInput(m, artifact) : wrongOutput(m, artifact));
		}
		if (!hasArtifact)
			throw new DerivationException("No step matching \"" + top.getStepPattern() + "\" has the parameter \"" + artifact + "\"");
		FaultTreeEvent topEvent;
		if (matches.size() == 1) {
			topEvent = events.get(0);
		} else {
			topEvent = top.toEvent();
			topEvent.setGate(GateType.OR);
			topEvent.setChildren(causes(events));
			if (topEvent.getChildren().isEmpty())
				topEvent = null;
		}
		if (topEvent == null)
			throw new DerivationException("Nothing in the process can cause the top event: " + top.getDescription());
		return new FaultTree(topEvent);
	}

	private void collectMatches(Instance i, TopEventDefinition top, List<Instance> matches) {
		if (top.getStepPattern().matches(i.path()))
			matches.add(i);
		if (i.prerequisite != null)
			collectMatches(i.prerequisite, top, matches);
		for (Instance s : i.substeps)
			collectMatches(s, top, matches);
		if (i.postrequisite != null)
			collectMatches(i.postrequisite, top, matches);
		for (Instance h : i.handlers)
			collectMatches(h, top, matches);
	}

	/** p is wrong when i completes. */
	private FaultTreeEvent wrongOutput(Instance i, String p) {
		if (known(i, "O" + p))
			return memo(i, "O" + p);
		if (i.cut)
			return remember(i, "O" + p, basic(EventKind.UNDEVELOPED, i.name(), p));
		FaultTreeEvent e;
		Instance post = i.postrequisite;
		if (post != null && !post.childParams(p, true).isEmpty()) {
			FaultTreeEvent result = wrongResult(i, p);
			e = result == null ? null : gate(EventKind.WRONG_OUTPUT, GateType.AND, Arrays.asList(result, basic(EventKind.CHECK_FAILS, post.name(), p)), i.label, p);
		} else {
			e = gate(EventKind.WRONG_OUTPUT, GateType.OR, result(i, p), i.label, p);
		}
		return remember(i, "O" + p, e);
	}

	/** p is wrong as i's body leaves it, before a postrequisite checks it. */
	private FaultTreeEvent wrongResult(Instance i, String p) {
		if (known(i, "R" + p))
			return memo(i, "R" + p);
		if (i.cut)
			return remember(i, "R" + p, basic(EventKind.UNDEVELOPED, i.name(), p));
		return remember(i, "R" + p, gate(EventKind.WRONG_RESULT, GateType.OR, result(i, p), i.label, p));
	}

	/** The causes of p being wrong as i's body leaves it. */
	private List<FaultTreeEvent> result(Instance i, String p) {
		List<FaultTreeEvent> causes = new ArrayList<FaultTreeEvent>();
		InterfaceDeclaration d = i.decl.getDeclaration(p);
		if (i.decl.getStepKind() == StepKind.LEAF) {
			if (d != null && d.isOutput()) {
				causes.add(basic(EventKind.STEP_ERROR, i.name(), p));
				for (InterfaceDeclaration q : i.decl.getDeclarations()) {
					if (q.isInput())
						causes.add(checkedInput(i, q.getName()));
				}
			} else {
				causes.add(checkedInput(i, p));
			}
			return causes;
		}
		causes.addAll(substepsValue(i, p));
		for (Instance h : i.handlers) {
			String exception = ((HandlerConnector) h.connector).getExceptionType();
			for (String hp : h.childParams(p, false)) {
				FaultTreeEvent out = wrongOutput(h, hp);
				if (out != null)
					causes.add(gate(EventKind.HANDLER_OUTPUT, GateType.AND,
							Arrays.asList(basic(EventKind.EXCEPTION_THROWN, i.name(), exception), out), h.label, p, exception));
			}
		}
		return causes;
	}

	/** The causes of p being wrong once the substeps of i are done. */
	private List<FaultTreeEvent> substepsValue(Instance i, String p) {
		List<FaultTreeEvent> causes = new ArrayList<FaultTreeEvent>();
		switch (i.decl.getStepKind()) {
		case SEQUENTIAL:
			return valueBefore(i, i.substeps.size(), p);
		case TRY:
			List<FaultTreeEvent> failures = new ArrayList<FaultTreeEvent>();
			for (Instance s : i.substeps) {
				List<FaultTreeEvent> outs = outputs(s, p);
				if (outs.isEmpty())
					outs.add(inputOf(i, p));
				for (FaultTreeEvent out : outs) {
					if (out != null && failures.isEmpty())
						causes.add(out);
					else if (out != null) {
						List<FaultTreeEvent> and = new ArrayList<FaultTreeEvent>(failures);
						and.add(out);
						causes.add(gate(EventKind.ALTERNATIVE_OUTPUT, GateType.AND, and, s.label, p));
					}
				}
				failures.add(basic(EventKind.ALTERNATIVE_FAILS, s.name()));
			}
			return causes;
		default:
			boolean keepsInput = i.decl.getStepKind() == StepKind.PARALLEL;
			for (Instance s : i.substeps) {
				List<FaultTreeEvent> outs = outputs(s, p);
				causes.addAll(outs);
				if (i.decl.getStepKind() == StepKind.PARALLEL && s.mandatory && !outs.isEmpty())
					keepsInput = false;
				if (i.decl.getStepKind() == StepKind.CHOICE && outs.isEmpty())
					keepsInput = true;
			}
			if (keepsInput || i.substeps.isEmpty())
				causes.add(inputOf(i, p));
			return causes;
		}
	}

	/** In a sequential step: the causes of p being wrong before its substep number index. */
	private List<FaultTreeEvent> valueBefore(Instance i, int index, String p) {
		List<FaultTreeEvent> causes = new ArrayList<FaultTreeEvent>();
		Connector reader = index < i.substeps.size() ? i.substeps.get(index).connector : null;
		for (int j = index - 1; j >= 0; j--) {
			Instance s = i.substeps.get(j);
			List<FaultTreeEvent> outs = outputs(s, p);
			causes.addAll(outs);
			// an earlier iteration of the reader itself has run for sure
			if (!outs.isEmpty() && (s.mandatory || s.connector == reader))
				return causes;
		}
		causes.add(inputOf(i, p));
		return causes;
	}

	/** The outputs of substep s that its connector copies into the parent's p. */
	private List<FaultTreeEvent> outputs(Instance s, String p) {
		List<FaultTreeEvent> outs = new ArrayList<FaultTreeEvent>();
		for (String c : s.childParams(p, false))
			outs.add(wrongOutput(s, c));
		return outs;
	}

	/** i's own input p as its body sees it (after its prerequisite); null if p is no input. */
	private FaultTreeEvent inputOf(Instance i, String p) {
		return i.hasInput(p) ? checkedInput(i, p) : null;
	}

	private FaultTreeEvent checkedInput(Instance i, String p) {
		FaultTreeEvent in = wrongInput(i, p);
		Instance pre = i.prerequisite;
		if (in == null || pre == null || pre.childParams(p, true).isEmpty())
			return in;
		if (known(i, "U" + p))
			return memo(i, "U" + p);
		return remember(i, "U" + p, gate(EventKind.UNDETECTED_INPUT, GateType.AND, Arrays.asList(in, basic(EventKind.CHECK_FAILS, pre.name(), p)), i.label, p));
	}

	/** c is wrong when i starts. */
	private FaultTreeEvent wrongInput(Instance i, String c) {
		if (known(i, "I" + c))
			return memo(i, "I" + c);
		List<FaultTreeEvent> causes = new ArrayList<FaultTreeEvent>();
		if (i.role == Role.ROOT) {
			if (i.hasInput(c))
				causes.add(basic(EventKind.WRONG_PROCESS_INPUT, i.name(), c));
		} else {
			Instance parent = i.parent;
			for (String p : i.parentParamsIn(c)) {
				switch (i.role) {
				case PREREQUISITE:
					causes.add(wrongInput(parent, p));
					break;
				case POSTREQUISITE:
					causes.add(wrongResult(parent, p));
					break;
				case HANDLER:
					causes.addAll(substepsValue(parent, p));
					break;
				default:
					if (parent.decl.getStepKind() == StepKind.SEQUENTIAL)
						causes.addAll(valueBefore(parent, i.slot, p));
					else
						causes.add(inputOf(parent, p));
				}
			}
		}
		return remember(i, "I" + c, gate(EventKind.WRONG_INPUT, GateType.OR, causes, i.label, c));
	}

	/**
	 * An event joining the causes that can occur (null ones cannot); null when an OR has none
	 * left or an AND lost one.
	 */
	private static FaultTreeEvent gate(EventKind kind, GateType gate, List<FaultTreeEvent> children, String... params) {
		if (gate == GateType.AND && children.contains(null))
			return null;
		List<FaultTreeEvent> c = causes(children);
		if (c.isEmpty())
			return null;
		FaultTreeEvent e = new FaultTreeEvent(kind, gate, params);
		e.setChildren(c);
		return e;
	}

	/** The non-null events, each once. */
	private static List<FaultTreeEvent> causes(List<FaultTreeEvent> events) {
		List<FaultTreeEvent> c = new ArrayList<FaultTreeEvent>();
		for (FaultTreeEvent e : events) {
			if (e != null && !c.contains(e))
				c.add(e);
		}
		return c;
	}

	/** Basic events with the same kind and parameters are one shared event. */
	private FaultTreeEvent basic(EventKind kind, String... params) {
		FaultTreeEvent e = new FaultTreeEvent(kind, params);
		FaultTreeEvent known = basicEvents_.get(e.getKey());
		if (known != null)
			return known;
		basicEvents_.put(e.getKey(), e);
		return e;
	}

	private boolean known(Instance i, String key) {
		return memo_.containsKey(i) && memo_.get(i).containsKey(key);
	}

	private FaultTreeEvent memo(Instance i, String key) {
		Map<String, FaultTreeEvent> m = memo_.get(i);
		return m == null ? null : m.get(key);
	}

	private FaultTreeEvent remember(Instance i, String key, FaultTreeEvent e) {
		Map<String, FaultTreeEvent> m = memo_.get(i);
		if (m == null) {
			m = new HashMap<String, FaultTreeEvent>();
			memo_.put(i, m);
		}
		m.put(key, e);
		return e;
	}
}
