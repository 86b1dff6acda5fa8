/*
 * Holds a latitude and longitude pair with a range check. The INVALID constants lie just outside
 * the valid ranges.
 */
package ru.selranex.dgismobile;

// Location without timestamp
class Position
{
    /**
     * 91 exceeds 90 and 181 exceeds 180, so a Position built from these fails isValid.
     */
    public static final float INVALID_LATITUDE = 91.0f;
    public static final float INVALID_LONGITUDE = 181.0f;

    public float latitude;
    public float longitude;

    public Position(float latitude, float longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean isValid() {
        return latitude >= -90.0 && latitude <= 90.0 &&
               longitude >= -180.0 && longitude <= 180.0;
    }
}
