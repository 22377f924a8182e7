package and.mind.service;

/**
 * SAX handler that keeps the text of the UserCount element in userCount.
 */
public class UserCountXml extends ElementTextHandler {

    public String userCount;

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (localName.equals("UserCount"))
            userCount = text;
    }
}
