package nga.util;

/**
 * Thrown when the configuration of a service, a writer or a property type cannot be used.
 */
public class ConfigurationException extends RuntimeException {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
