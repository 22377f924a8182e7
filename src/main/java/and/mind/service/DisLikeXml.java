package and.mind.service;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the body of a Dislike answer (a DislikeCount element); nothing is read from it.
 */
public class DisLikeXml extends DefaultHandler {
}
