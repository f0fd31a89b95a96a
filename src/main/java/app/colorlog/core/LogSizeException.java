/*
 * Checked exception that carries the oversized-file message checkSizeAlert reports.
 */
package app.colorlog.core;

public final class LogSizeException extends Exception {
    public LogSizeException(String reason) {
        super(reason);
    }
}
