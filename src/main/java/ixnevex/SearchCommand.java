package ixnevex;

import components.ActionCommand;
import components.MainScreen;
import unnamed.ActionEvent;
import unnamed.TextArea;

/**
 * Defines a search command.
 * 
 * 
 */
final class SearchCommand extends ActionCommand {

	private final TextArea query;

	private final Main main;

	private final MainScreen sink;

	/**
	 * Instantiates a new search command.
	 * 
	 * @param label
	 *            The command title.
	 * 
	 * @param query
	 *            The text field to search.
	 * 
	 * @param sink
	 *            The screen that receives the search parameter.
	 */
	SearchCommand(Main output, String label, int command, TextArea query,
			MainScreen sink) {
		super(label, 811);
		main = output;
		this.query = query;
		this.sink = sink;
	}

	/**
	 * Runs the search if the query has at least two characters.
	 * 
	 * @param context
	 *            The current screen.
	 */
	public final void actionPerformed(ActionEvent context) {
		// Queries shorter than two characters show a message and are not sent.
		if (query.getText().length() < 2) {
			main.showMessageDialog("m.Search2Characters", "dialog_icon_2.png");
			return;
		}
		// The search parameter is set before the inherited action so the screen sees the new
		// query.
		sink.setState("search", query.getText());
		super.actionPerformed(context);
	}

}
