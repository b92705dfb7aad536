// Stand-in for Brigadier's dispatcher: literal commands only.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.*;
import java.util.function.Predicate;

public class CommandDispatcher<S> {

	public interface Command<S> {
		int run(CommandContext<S> context) throws CommandSyntaxException;
	}

	public static final class Literal<S> {
		private final String name;
		private final Map<String, Literal<S>> children = new HashMap<>();
		private Predicate<S> requirement = source -> true;
		private Command<S> command;

		public Literal(String name) {
			this.name = name;
		}

		public Literal<S> requires(Predicate<S> requirement) {
			this.requirement = requirement;
			return this;
		}

		public Literal<S> executes(Command<S> command) {
			this.command = command;
			return this;
		}

		public Literal<S> then(Literal<S> child) {
			children.put(child.name, child);
			return this;
		}
	}

	private final Literal<S> root = new Literal<>("");

	public void register(Literal<S> command) {
		root.then(command);
	}

	/**
	 * Only literal words, split on spaces, are matched here; Brigadier also parses argument nodes
	 * and quoted strings.
	 */
	public int execute(String input, S source) throws CommandSyntaxException {
		Literal<S> node = root;
		for (String word : input.trim().split(" +")) {
			node = node == null ? null : node.children.get(word);
			node = node != null && node.requirement.test(source) ? node : null;
		}
		if (node == null || node.command == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		}
		return node.command.run(new CommandContext<>(source));
	}
}
