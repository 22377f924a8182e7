/*
 * SAX handler that builds reviewList, one ReviewInfo per Message element, in document order.
 * startElement empties the text buffer and opens a new record on Message, characters appends to
 * the buffer, and endElement copies the buffer into the field named by the closing tag, appending
 * the record when Message closes. Because startDocument replaces reviewList, reusing the handler
 * on a second document drops the first result.
 */
package and.mind.service;

import and.mind.model.ReviewInfo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserReviewHandler extends DefaultHandler {

    private String currentElementValue;
    /**
     * Null until the first Message opens, so field tags are expected only inside a Message
     * element.
     */
    private ReviewInfo reviewInfo = null;
    public Vector<ReviewInfo> reviewList = null;
    public Vector<String> _reviewIdVector = null;
    public Vector<String> _reviewTextVector = null;
    public Vector<String> _longVector = null;
    public Vector<String> _latVector = null;
    public Vector<String> _userNameVector = null;
    public Vector<String> _disVector = null;
    public Vector<String> _likeVector = null;
    public Vector<String> _dateTimeVector = null;

    public String _like = null;
    public String _reviewId = null;
    public String _dateTime = null;
    public String _reviewText = null;
    public String _long = null;
    public String _lat = null;
    public String _userName = null;
    public String _dis = null;

    @Override
    public void startDocument() throws SAXException {
        reviewList = new Vector<ReviewInfo>();
    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        currentElementValue = new String();
        
        if(localName.equals("Message"))
            reviewInfo = new ReviewInfo();
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        // Text fields take the buffer as is, whitespace included. LikeCount and DislikeCount go
        // through Integer.parseInt, so their text must be a bare integer: "12" sets 12, while "
        // 12" or an empty element throws NumberFormatException and ends the parse. Distance is
        // stored in dis.
        if (localName.equals("ReviewText"))
            reviewInfo.reviewText = currentElementValue;

        else if (localName.equals("ReviewId"))
            reviewInfo.reviewId = currentElementValue;

        else if (localName.equals("LikeCount"))
            reviewInfo.like = Integer.parseInt(currentElementValue);

        else if (localName.equals("DislikeCount"))
            reviewInfo.disLike = Integer.parseInt(currentElementValue);

        else if (localName.equals("DateTime"))
            reviewInfo.dateTime = currentElementValue;

        else if (localName.equals("LongVal"))
            reviewInfo.lon = currentElementValue;

        else if (localName.equals("LatVal"))
            reviewInfo.lat = currentElementValue;

        else if (localName.equals("UserName"))
            reviewInfo.userName = currentElementValue;

        else if (localName.equals("Distance"))
            reviewInfo.dis = currentElementValue;

        else if (localName.equals("Message"))
            reviewList.add(reviewInfo);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The parser may deliver an element's text in several chunks; startElement empties it.
        currentElementValue += new String(ch, start, length);
    }
}
