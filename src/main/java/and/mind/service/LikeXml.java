package and.mind.service;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the body of a Like answer (a LikeCount element); nothing is read from it.
 */
public class LikeXml extends DefaultHandler {
}
