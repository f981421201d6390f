/*
 * Captures at construction every argument that Main.loadPreviousPage takes and passes them on
 * unchanged whenever the callback fires, so each invocation repeats the same request with the same
 * pageNumber. It keeps no nextOption, rlKey or rlImage; only the two rl names are stored.
 */
package ixnevex;

import components.MainScreen;
import unnamed.ActionEvent;
import unnamed.Button;
import unnamed.Callback;
import unnamed.Image;
import unnamed.Label;

/**
 * Loads the previous page of the list with the stored arguments when performed.
 * 
 */
final class PreviousPageCommand implements Callback {

	private final MainScreen sink;

	private final Main main;

	private final Button previous;

	private final Label key;

	private final Button next;

	private final Label value;

	private final Image playImage;

	/**
	 * Shared by reference, so writes to ready[0] made elsewhere are seen by the call.
	 */
	private final boolean[] ready;

	private final String size;

	/**
	 * Fixed at construction rather than read from Main when the command runs.
	 */
	private final int pageNumber;

	private final Callback previousListener;

	private final Callback playListener;

	private final String rlKeyName;

	private final String rlValueName;

	PreviousPageCommand(Main output, MainScreen sink, Button previous,
			Label key, Label value, Button next,
			Image playImage, boolean[] ready, String size, int pageNumber,
			Callback previousListener, Callback playListener,
			String rlKeyName,
			String rlValueName) {
		main = output;
		this.sink = sink;
		this.previous = previous;
		this.key = key;
		this.value = value;
		this.next = next;
		this.playImage = playImage;
		this.ready = ready;
		this.size = size;
		this.pageNumber = pageNumber;
		this.previousListener = previousListener;
		this.playListener = playListener;
		this.rlKeyName = rlKeyName;
		this.rlValueName = rlValueName;
	}

	/**
	 * Loads the previous page.
	 * 
	 * @param context
	 *            The originating screen.
	 */
	public final void actionPerformed(ActionEvent context) {
		// Arguments follow loadPreviousPage's parameter order, with rlKeyName and rlValueName
		// coming directly after playListener.
		Main.loadPreviousPage(main, sink, previous, key, value, next, playImage, ready, size, pageNumber,
				previousListener, playListener, rlKeyName, rlValueName);
	}

}
