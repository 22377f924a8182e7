/*
 * SAX handler that collects one UserInfo per User element into userList, in document order.
 * startElement empties the text buffer and opens a fresh record on User, characters appends text
 * to the buffer, and endElement copies the buffer into the field named by the closing tag,
 * appending the record when User closes. Tags are matched on localName, which SAX fills only when
 * namespace processing is on.
 */
package and.mind.service;

import and.mind.model.UserInfo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfoXml extends DefaultHandler {

    private String currentElementValue;
    public Vector<UserInfo> userList;
    private UserInfo userInfo;

    @Override
    public void startDocument() throws SAXException {
        // Placeholder record, so field tags met before any User element write into it instead of
        // failing on null.
        userInfo = new UserInfo();
        userList = new Vector<UserInfo>();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        currentElementValue = new String();
        if(localName.equals("User"))
            userInfo = new UserInfo();
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equals("UserId"))
            userInfo.userId = currentElementValue;

        else if (localName.equals("LatVal"))
            userInfo.lat = currentElementValue;

        else if (localName.equals("LongVal"))
            userInfo.lon = currentElementValue;

        else if (localName.equals("Distance"))
            userInfo.distance = currentElementValue;

        else if (localName.equals("UserName"))
            userInfo.userName = currentElementValue;

        else if (localName.equals("User"))
            userList.add(userInfo);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text split across several callbacks (for example around an entity) is joined.
        currentElementValue += new String(ch, start, length);
    }
}
