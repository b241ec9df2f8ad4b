/*
 * Stand-in for the Domino API (an in-memory Domino, see the README): the common type of all
 * Domino objects. Nothing here holds native handles, so recycle does nothing.
 */
package lotus.domino;

public interface Base {

	default void recycle() throws NotesException {
	}
}
