/*
 * Mutable record of one user, filled tag by tag by UserInfoXml.
 */
package and.mind.model;

public class UserInfo {

    public String userId;
    public String lat;
    public String lon;
    public String distance;
    public String userName;
    
}
