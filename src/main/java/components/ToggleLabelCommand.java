package components;

/**
 * A command that can show an alternate label in place of its own; it starts by showing the
 * original.
 */
public abstract class ToggleLabelCommand extends HideableCommand
{
    private boolean useOriginalText = true;
    private String alternateText;

    public ToggleLabelCommand(String text, String alternate) 
    {
        super(text);
        this.alternateText = alternate;
    }
    
    /**
     * Passing true shows the original text and false the alternate, whatever the method's name
     * suggests.
     */
    public final void setToggled(boolean useOriginalText)
    {
        this.useOriginalText = useOriginalText;
    }
    
    public final String getText()
    {
        // The alternate text may be null if the constructor was given null.
        return useOriginalText ? super.getText() : alternateText;
    }
    
    /**
     * Follows getText, so lists show whichever label is current.
     */
    public String toString()
    {
        return getText();
    }
}
