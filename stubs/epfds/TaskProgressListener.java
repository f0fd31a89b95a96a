// Stand-in for the feeds SDK's download-progress listener (epfds.TaskProgressListener); the app's view implements none of its callbacks.
package epfds;

public interface TaskProgressListener {
}
