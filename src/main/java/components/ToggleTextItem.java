package components;

/**
 * A text item that can show an alternate text in place of its own; it starts by showing the
 * original.
 */
public abstract class ToggleTextItem extends TextItem
{
    private boolean useOriginalText = true;
    private String alternateText;

    public ToggleTextItem(String text, String alternate) 
    {
        super(text);
        this.alternateText = alternate;
    }
    
    public final void setToggled(boolean useOriginalText)
    {
        this.useOriginalText = useOriginalText;
    }
    
    public final String getText()
    {
        // The alternate text may be null if the constructor was given null.
        return useOriginalText ? super.getText() : alternateText;
    }
    
    public String toString()
    {
        return getText();
    }
}
