/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): the checked exception of
 * every failing Domino call.
 */
package lotus.domino;

public class NotesException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotesException(String message) {
		super(message);
	}
}
