/*
 * Stand-in for the Domino formula engine (part of the in-memory Domino, see the README): evaluates
 * the subset that the callers build, Item = "text", Item = number, !=, &, |, ! and parentheses.
 * An item with several values matches when one of them does. Anything else is a formula error.
 */
package lotus.domino;

import java.util.function.Predicate;

final class Formula {

	private final String text;
	private int position = 0;

	private Formula(String text) {
		this.text = text;
	}

	static Predicate<Document> parse(String text) throws NotesException {
		Formula formula = new Formula(text);
		Predicate<Document> result = formula.or();
		if (formula.peek() != -1) {
			throw formula.error();
		}
		return result;
	}

	private NotesException error() {
		return new NotesException("formula error at position " + position + ": " + text);
	}

	private int peek() {
		while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
			position++;
		}
		return position < text.length() ? text.charAt(position) : -1;
	}

	private boolean accept(String token) {
		peek();
		if (text.startsWith(token, position)) {
			position += token.length();
			return true;
		}
		return false;
	}

	private Predicate<Document> or() throws NotesException {
		Predicate<Document> result = and();
		while (accept("|")) {
			result = result.or(and());
		}
		return result;
	}

	private Predicate<Document> and() throws NotesException {
		Predicate<Document> result = term();
		while (accept("&")) {
			result = result.and(term());
		}
		return result;
	}

	private Predicate<Document> term() throws NotesException {
		if (accept("!")) {
			return term().negate();
		}
		if (accept("(")) {
			Predicate<Document> result = or();
			if (!accept(")")) {
				throw error();
			}
			return result;
		}
		int start = position;
		while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || "_$".indexOf(text.charAt(position)) >= 0)) {
			position++;
		}
		String itemName = text.substring(start, position).toLowerCase();
		boolean notEqual = accept("!=");
		if (itemName.isEmpty() || !(notEqual || accept("="))) {
			throw error();
		}
		Object literal = literal();
		// Unlike Domino, an absent item never matches (Domino reads it as ""), a number compared
		// with text gives false rather than a type error, and != holds only when no value is
		// equal, while Domino's != holds when any value differs.
		Predicate<Document> result = document -> {
			Item item = document.items.get(itemName);
			return item != null && item.values.stream().anyMatch(value -> value instanceof Number && literal instanceof Number
					? ((Number) value).doubleValue() == ((Number) literal).doubleValue() : value.equals(literal));
		};
		return notEqual ? result.negate() : result;
	}

	private Object literal() throws NotesException {
		if (accept("\"")) {
			StringBuilder result = new StringBuilder();
			while (position < text.length() && text.charAt(position) != '"') {
				if (text.charAt(position) == '\\' && position + 1 < text.length()) {
					position++;
				}
				result.append(text.charAt(position++));
			}
			if (!accept("\"")) {
				throw error();
			}
			return result.toString();
		}
		java.util.regex.Matcher number = java.util.regex.Pattern.compile("-?\\d+(\\.\\d+)?").matcher(text).region(position, text.length());
		if (!number.lookingAt()) {
			throw error();
		}
		position = number.end();
		return Double.valueOf(number.group());
	}
}
