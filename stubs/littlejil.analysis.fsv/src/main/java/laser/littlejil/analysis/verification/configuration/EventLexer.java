/*
 * Stub: part of the stand-in for the maker's finite-state verification library; splits the text
 * of the property languages into tokens: names (letters, digits, '_'), "->", or single characters.
 */
package laser.littlejil.analysis.verification.configuration;

final class EventLexer {
	private final String text_;
	private int pos_;
	private String token_;

	EventLexer(String text) {
		text_ = text;
		advance();
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private void advance() {
		while (pos_ < text_.length() && Character.isWhitespace(text_.charAt(pos_)))
			pos_++;
		if (pos_ >= text_.length()) {
			token_ = null;
			return;
		}
		int start = pos_;
		if (isNameChar(text_.charAt(pos_)))
			while (pos_ < text_.length() && isNameChar(text_.charAt(pos_)))
				pos_++;
		else
			pos_ += text_.startsWith("->", pos_) ? 2 : 1;
		token_ = text_.substring(start, pos_);
	}

	String peek() {
		return token_;
	}

	boolean atEnd() {
		return token_ == null;
	}

	boolean isName() {
		return token_ != null && isNameChar(token_.charAt(0));
	}

	boolean accept(String token) {
		if (!token.equals(token_))
			return false;
		advance();
		return true;
	}

	void expect(String token) {
		if (!accept(token))
			throw error("expected \"" + token + "\"");
	}

	void expectEnd() {
		if (!atEnd())
			throw error("unexpected text");
	}

	String name() {
		if (!isName())
			throw error("expected a name");
		String name = token_;
		advance();
		return name;
	}

	IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + (token_ == null ? " at the end" : " at \"" + token_ + "\"")
				+ " in \"" + text_.trim() + "\"");
	}
}
