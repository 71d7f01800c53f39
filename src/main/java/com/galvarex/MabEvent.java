/*
 * Runs publicly declared handler methods by reflection, keeping each handler as a target object
 * and a Method at the same index of two lists. add looks the method up by name once. trigger
 * copies both lists under the lock, then invokes each handler in the order it was added, outside
 * the lock, passing the message to handlers with one parameter. A handler that throws is logged
 * and the remaining handlers still run.
 */
package com.galvarex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

// Handlers are public methods named when added; one that takes a parameter gets the message
public class MabEvent<T> {
	/**
	 * Nothing prevents duplicates: the same target and name added twice runs twice, and remove
	 * drops only the first match.
	 */
	private final List<Object> targets = new ArrayList<Object>();
	private final List<Method> methods = new ArrayList<Method>();

	public synchronized void add(Object target, String methodName) {
		for (Method m : target.getClass().getMethods()) {
			// getMethods lists only public methods, inherited ones included, so a non-public
			// handler is never found. When several overloads share the name, the first one of at
			// most one parameter wins, and reflection does not fix that order.
			if (m.getName().equals(methodName) && m.getParameterTypes().length <= 1) {
				targets.add(target);
				methods.add(m);
				return;
			}
		}
		MabLog.err("MabEvent: no handler " + methodName + " on " + target);
	}

	public synchronized void remove(Object target, String methodName) {
		for (int i = 0; i < targets.size(); i++) {
			// Targets are compared by identity, so an equal but distinct object does not match.
			if (targets.get(i) == target && methods.get(i).getName().equals(methodName)) {
				targets.remove(i);
				methods.remove(i);
				return;
			}
		}
	}

	public void trigger() {
		// The message is created here, so no caller can see whether a handler absorbed it.
		trigger(new MabEventMessage<T>());
	}

	public void trigger(MabEventMessage<T> msg) {
		List<Object> handler_targets;
		List<Method> handler_methods;
		// Copied so that a handler may add or remove handlers while the event runs
		synchronized (this) {
			handler_targets = new ArrayList<Object>(targets);
			handler_methods = new ArrayList<Method>(methods);
		}
		for (int i = 0; i < handler_targets.size(); i++) {
			Method m = handler_methods.get(i);
			try {
				if (m.getParameterTypes().length == 1)
					m.invoke(handler_targets.get(i), msg);
				else
					m.invoke(handler_targets.get(i));
			} catch (InvocationTargetException e) {
				MabLog.err("MabEvent: handler " + m.getName() + " failed: " + e.getCause());
			} catch (IllegalAccessException e) {
				MabLog.err("MabEvent: handler " + m.getName() + " not accessible: " + e);
			}
		}
	}
}
