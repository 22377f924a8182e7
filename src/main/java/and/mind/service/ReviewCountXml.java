package and.mind.service;

/**
 * SAX handler that keeps the text of the ReviewCount element in reviewCount.
 */
public class ReviewCountXml extends ElementTextHandler {

    public String reviewCount;

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (localName.equals("ReviewCount"))
            reviewCount = text;
    }
}
