/*
 * List panel with type-to-search: positive key codes go to a small text field instead of the list,
 * and each key release selects the first item whose text starts with the field's text, ignoring
 * case. The field is painted over the top of the visible list while a search is recent or a
 * character is pending. animate clears it once two seconds pass with no keys and nothing pending.
 * Negative key codes keep the list's own navigation.
 */
package components;

import java.util.Vector;

import ixnevex.HebrewTextField;

import unnamed.Component;
import unnamed.Graphics;
import unnamed.ListModel;
import unnamed.Localizer;
import unnamed.MediaPanel;
import unnamed.Style;
import unnamed.TextField;

public final class SearchableList extends MediaPanel {
    private TextField searchField;
    /**
     * Time of the last search key, or -1 once the search is cleared. It starts at 0, which the
     * first animate call treats as expired and resets to -1.
     */
    private long lastSearchTime;

    public SearchableList(ListModel model) {
        super(model);
        // Each constructor sets up the field the same way: opaque when selected, in overwrite
        // mode, with two input modes.
        searchField = new HebrewTextField(3);
        searchField.getSelectedStyle().setBgTransparency(255);
        searchField.setReplaceMenu(false);
        searchField.setOverwriteMode(true);
        searchField.setInputModeOrder(new String[] {"\u05D0\u05D1\u05D2", "Abc"});
    }
    
    public SearchableList() {
    	searchField = new HebrewTextField(3);
        searchField.getSelectedStyle().setBgTransparency(255);
        searchField.setReplaceMenu(false);
        searchField.setOverwriteMode(true);
        searchField.setInputModeOrder(new String[] {"\u05D0\u05D1\u05D2", "Abc"});
	}

	public SearchableList(Object[] arr) {
		super(arr);
        searchField = new HebrewTextField(3);
        searchField.getSelectedStyle().setBgTransparency(255);
        searchField.setReplaceMenu(false);
        searchField.setOverwriteMode(true);
        searchField.setInputModeOrder(new String[] {"\u05D0\u05D1\u05D2", "Abc"});
	}

	public SearchableList(Vector vec) {
		super(vec);
        searchField = new HebrewTextField(3);
        searchField.getSelectedStyle().setBgTransparency(255);
        searchField.setReplaceMenu(false);
        searchField.setOverwriteMode(true);
        searchField.setInputModeOrder(new String[] {"\u05D0\u05D1\u05D2", "Abc"});
	}

	/**
	 * A key code of 0 is ignored.
	 */
	public final void onKey(int key) {
        if (key < 0)
            super.onKey(key);
        else if (key > 0) {
            searchField.onKey(key);
            lastSearchTime = System.currentTimeMillis();
        }
    }

    protected final void initComponent() {
        getForm().registerAnimated(this);
    }

    public final void keyReleased(int key) {
        if (key < 0)
            super.keyReleased(key);
        else if (key > 0) {
            searchField.keyReleased(key);
            lastSearchTime = System.currentTimeMillis();
            String query = searchField.getText();
            // Searches from the top on every release, so the first match wins even when a later
            // item is selected; with no match the selection is left as it is.
            for (int index = 0, length = getModel().getSize(); index < length; 
                 ++index) {
                String item = getModel().getItemAt(index).toString();
                if (item.toLowerCase().startsWith(query.toLowerCase())) {
                    setSelectedIndex(index);
                    break;
                }
            }
        }    
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // The field stays visible for two seconds after the last key, or longer while it still
        // holds an uncommitted character.
        if (System.currentTimeMillis() - 2000 < lastSearchTime || 
            searchField.isPendingCommit()) {
            searchField.keyReleased(searchField.getLastKeyCode());
            Style border = searchField.getBackgroundStyle();
            if (Localizer.getInstance().getLookAndFeel().isRTL()) {
                // Right-to-left layouts put the field at the left inner edge; otherwise it is
                // right-aligned inside its right padding and margin.
                searchField.setX(getX() + border.getPadding(RIGHT) +
                    border.getMargin(RIGHT));
            } else {
                searchField.setX(getX() + getWidth() - searchField.getWidth() - 
                    border.getPadding(RIGHT) - border.getMargin(RIGHT));
            }
            // Adding getScrollY keeps the field at the visible top of the list as the list
            // scrolls.
            searchField.setY(getScrollY() + getY());
            searchField.paintComponent(g, true);
        }
    }

    /**
     * While a search is live, the field is animated and true is returned. Once it expires, the
     * text is cleared and lastSearchTime is set to -1, which ends this branch. When the list is
     * idle and needs no frame itself, the renderer, cast to Component, is asked instead.
     */
    public final boolean animate() {
        boolean b = super.animate();
        if (lastSearchTime != -1L) {
            searchField.animate();
            if (System.currentTimeMillis() - 2000 > lastSearchTime && 
                !searchField.isPendingCommit()) {
                lastSearchTime = -1L;
                searchField.clearText();
            }
            b = true;
        } else if (!b) {
            b = ((Component)super.getRenderer()).animate();
        }
        return b;
    }
}
