// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// the error raised when a settings file cannot be read, written or understood.
package laser.littlejil.analysis.translation.configuration;

import java.io.IOException;

public class ConfigurationFileException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ConfigurationFileException(String message) {
		super(message);
	}

	public ConfigurationFileException(IOException cause) {
		super(cause.getMessage(), cause);
	}
}
