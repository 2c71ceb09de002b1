package nga.servlet;

import java.util.HashMap;
import java.util.Map;

import nga.util.Resource;

/**
 * The errors of one request: the rejected properties with their texts and messages, an
 * exception of the controller, and an error message for the whole request.
 */
public class ErrorInfo {

    /** The bundle of the framework's messages. */
    public static final String MESSAGE_BUNDLE = "nga.servlet.dsp.Message";

    /**
     * A rejected property: the text of the request and the message telling why.
     */
    public static class Item {
        private final String value;
        private final String message;

        Item(String value, String message) {
            this.value = value;
            this.message = message;
        }

        public String getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Map<String, Item> items = new HashMap<String, Item>();
    private Throwable exception;
    private String errorMessage;

    /**
     * Records the rejected text of the property with the message of the key.
     */
    public void add(String name, String value, String key, Object... args) {
        items.put(name, new Item(value, Resource.getMessage(MESSAGE_BUNDLE, key, args)));
    }

    public Item get(String name) {
        return items.get(name);
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return !items.isEmpty() || exception != null || errorMessage != null;
    }
}
