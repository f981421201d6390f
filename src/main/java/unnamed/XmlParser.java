package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML pull parser that reads the music service's responses (kXML 2). Its parse errors are
 * reported as XmlException.
 */
public class XmlParser extends KXmlParser {
    /**
     * Each override turns XmlPullParserException into XmlException, so callers can catch this
     * parser's parse errors by that type alone.
     */
    public void setFeature(String name, boolean state) throws XmlException {
        try {
            super.setFeature(name, state);
        } catch (XmlPullParserException e) {
            throw new XmlException(e);
        }
    }

    public void setInput(Reader reader) throws XmlException {
        try {
            super.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new XmlException(e);
        }
    }

    /**
     * next and nextText read from the input, so their IOException passes through unwrapped.
     */
    public int next() throws XmlException, IOException {
        try {
            return super.next();
        } catch (XmlPullParserException e) {
            throw new XmlException(e);
        }
    }

    public String nextText() throws XmlException, IOException {
        try {
            return super.nextText();
        } catch (XmlPullParserException e) {
            throw new XmlException(e);
        }
    }

    /** Checks the current event; it reads nothing, so a read error cannot occur here. */
    public void require(int type, String namespace, String name) throws XmlException {
        try {
            super.require(type, namespace, name);
        } catch (XmlPullParserException e) {
            throw new XmlException(e);
        } catch (IOException e) {
            // The base method still declares IOException, so it is wrapped to leave XmlException
            // as the only exception this method throws.
            throw new XmlException(new XmlPullParserException(e.toString()));
        }
    }
}
