/*
 * Mutable pair of sequence and token; defaults are 0 and null.
 */
package app.service.state;

public class SessionState {
   public long sequence;
   public String token;
}
