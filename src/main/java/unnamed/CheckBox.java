/*
 * Keeps a selected flag, passes each selection to its ButtonGroup, and paints a state image or a
 * plain box in front of the Button's label. The image comes from the current look and feel: radio
 * images inside a group, check box images alone. Both the preferred size and the painting make
 * room for it on the leading side, which is the right side in right to left.
 */
package unnamed;

/**
 * A button that toggles a selected state on each click and shows the theme's check box images.
 * In a ButtonGroup only one of them is selected.
 */
public class CheckBox extends Button {
    private boolean selected;
    private ButtonGroup group;

    public CheckBox() {
        this("");
    }

    public CheckBox(String text) {
        super(text);
        setName("CheckBox");
        setAlignment(LEFT);
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
        // Only selecting notifies the group; clearing never does, which keeps group.selected from
        // recursing.
        if (selected && group != null) {
            group.selected(this);
        }
        repaint();
    }

    final void setGroup(ButtonGroup group) {
        this.group = group;
    }

    public void fireClicked() {
        if (!isEnabled()) {
            return;
        }
        // In a group a click only selects; alone it toggles.
        setSelected(group != null ? true : !selected);
        super.fireClicked();
    }

    private Image stateImage() {
        LookAndFeel lf = Localizer.getInstance().getLookAndFeel();
        if (lf == null) {
            return null;
        }
        return group != null ? lf.getRadioImage(selected) : lf.getCheckboxImage(selected);
    }

    protected Dimension calcPreferredSize() {
        Dimension d = super.calcPreferredSize();
        Image img = stateImage();
        if (img != null) {
            // The image and a 2-pixel gap widen the label, and the height grows to fit the image.
            d = new Dimension(d.getWidth() + img.getWidth() + 2, Math.max(d.getHeight(), img.getHeight()));
        }
        return d;
    }

    public void paint(Graphics g) {
        Image img = stateImage();
        Style s = getStyle();
        if (img == null) {
            // No theme images: a plain box, filled when selected.
            int size = s.getFont().getHeight() - 4;
            int bx = isRightToLeft() ? getX() + getWidth() - s.getPadding(RIGHT) - size : getX() + s.getPadding(LEFT);
            int by = getY() + (getHeight() - size) / 2;
            g.setColor(s.getFgColor());
            g.drawRect(bx, by, size, size);
            if (selected) {
                g.fillRect(bx + 2, by + 2, size - 3, size - 3);
            }
            int pad = size + 4;
            g.translate(isRightToLeft() ? -pad : pad, 0);
            super.paint(g);
            // Translating back restores the origin for whatever paints after this box.
            g.translate(isRightToLeft() ? pad : -pad, 0);
            return;
        }
        int bx = isRightToLeft() ? getX() + getWidth() - s.getPadding(RIGHT) - img.getWidth() : getX() + s.getPadding(LEFT);
        g.drawImage(img, bx, getY() + (getHeight() - img.getHeight()) / 2);
        int pad = img.getWidth() + 2;
        g.translate(isRightToLeft() ? -pad : pad, 0);
        super.paint(g);
        g.translate(isRightToLeft() ? pad : -pad, 0);
    }
}
