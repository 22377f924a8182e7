/*
 * SAX handler with the same Message-to-ReviewInfo mapping as UserReviewHandler, gathering the
 * records into reviewListHistory. A Message start opens a record, each closing field tag copies
 * the buffered text into it, and the Message end appends it. startDocument replaces the list, so
 * one run yields the reviews of one document.
 */
package and.mind.service;

import and.mind.model.ReviewInfo;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserReviewHistoryHandler extends DefaultHandler {

    private String currentElementValue;
    private ReviewInfo reviewInfo = null;
    public Vector<ReviewInfo> reviewListHistory = null;

    @Override
    public void startDocument() throws SAXException {
        reviewListHistory = new Vector<ReviewInfo>();
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        currentElementValue = new String();
        // No record exists before the first Message opens, so field tags outside a Message reach a
        // null reviewInfo.
        if (localName.equals("Message"))
            reviewInfo = new ReviewInfo();

    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        // LikeCount and DislikeCount must hold bare integers; parseInt rejects padded or empty
        // text with NumberFormatException.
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
            reviewListHistory.add(reviewInfo);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Appends because one element's text may arrive in several calls; the reset in
        // startElement keeps the values of separate elements apart.
        currentElementValue += new String(ch, start, length);
    }
}
