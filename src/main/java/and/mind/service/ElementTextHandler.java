package and.mind.service;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler base that holds, in endElement, the text of the element that is ending.
 */
class ElementTextHandler extends DefaultHandler {

    protected String text = "";

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) {
        text = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text += new String(ch, start, length);
    }
}
