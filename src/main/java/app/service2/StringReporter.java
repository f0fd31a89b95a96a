/*
 * Reports a status code with a list of string lines.
 */
package app.service2;

import java.util.ArrayList;

public interface StringReporter {
	void reportString(int status, ArrayList<String> lines);
}
