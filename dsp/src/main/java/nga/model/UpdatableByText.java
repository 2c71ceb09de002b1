package nga.model;

import java.text.ParseException;

/**
 * A value that updates itself in place from a request text.
 */
public interface UpdatableByText {

    void update(String text) throws ParseException;
}
