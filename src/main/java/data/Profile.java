package data;

/**
 * A user's profile as stored under <root>/profiles/<userId>. The editor (chat.ProfileFragment)
 * writes it and the viewer (chat.ProfileFragment2) reads it; visible is "1" or "0", and lat and
 * lng are -1 when no position is set.
 */
public class Profile {
    private String userId;
    /**
     * Strings default to "" rather than null, so new Profile(userId) gives "" from every getter.
     */
    private String name = "";
    private String about = "";
    private String visible = "";
    private String age = "";
    private String category = "";
    private String location = "";
    private int points;
    /**
     * -1 marks no position. Check for it before using the pair as coordinates.
     */
    private double lat = -1;
    private double lng = -1;

    /**
     * For the database, which fills the fields itself.
     */
    public Profile() {
    }

    /**
     * An empty profile that keeps only the user id.
     */
    public Profile(String userId) {
        this.userId = userId;
    }

    /**
     * Values are stored as given, and a null passed in does not fall back to the "" defaults.
     */
    public Profile(String userId, String name, String about, String visible, String age, String category,
                   String location, int points, double lat, double lng) {
        this.userId = userId;
        this.name = name;
        this.about = about;
        this.visible = visible;
        this.age = age;
        this.category = category;
        this.location = location;
        this.points = points;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getVisible() {
        return visible;
    }

    public String getAge() {
        return age;
    }

    public String getCategory() {
        return category;
    }

    public String getLocation() {
        return location;
    }

    public int getPoints() {
        return points;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }
}
