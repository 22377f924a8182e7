package and.mind.service;

/**
 * SAX handler that keeps the text of the DeviceId element in _deviceId.
 */
public class DeviceIdHandler extends ElementTextHandler {

    public static String _deviceId = null;

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (localName.equals("DeviceId"))
            _deviceId = text;
    }
}
