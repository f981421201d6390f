package unnamed;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A response that is not well-formed XML, as the pull parser reports it.
 */
public class XmlException extends XmlPullParserException {
    public XmlException(XmlPullParserException cause) {
        // Keeps the parser's message and holds the original exception as the cause.
        super(cause.getMessage(), null, cause);
    }
}
