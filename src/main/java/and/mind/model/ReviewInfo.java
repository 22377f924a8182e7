/*
 * Mutable record of one review, filled tag by tag by the SAX review handlers.
 */
package and.mind.model;

public class ReviewInfo {

    public String reviewId;
    public String reviewText;
    public int like;
    public int disLike;
    public String dateTime = "";
    public String lat;
    public String lon;
    public String dis;
    public String userName;
    
}
