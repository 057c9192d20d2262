/*
 * Computes sunrise and sunset near a timestamp for a latitude and longitude, and stores the
 * results in fields rather than returning them, so callers read those fields after
 * computeSunTimes. The calculation runs from the solar mean anomaly through the ecliptic longitude
 * to solar noon, then to the declination and the hour angle at a twilight angle below the horizon.
 */
package unnamed;

public final class SunTimes {

    public long sunriseMillis; // -1 if no sunrise/sunset
    public long sunsetMillis; // -1 if no sunrise/sunset
    /**
     * This is also set when times exist: 0 while the timestamp lies between sunrise and sunset,
     * otherwise 1.
     */
    public int polarState; // 0: day; 1: night

    public static SunTimes instance = null;

    /**
     * Calculates sunrise and sunset times around the given time.
     *
     * @param timestamp
     *            Time in milliseconds.
     * @param lat
     *            Latitude.
     * @param lon
     *            Longitude.
     */
    public void computeSunTimes(long timestamp, double lat, double lon) {
        // Days since 2000-01-01 12:00 UTC.
        float daysSince2000 = (timestamp - 946728000000L) / 8.64E07F;
        float meanAnomaly = 0.01720197F * daysSince2000 + 6.24006F;
        double anomaly = meanAnomaly;
        double firstTerm = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        double secondTerm = Math.sin(2.0F * meanAnomaly) * 0.00034906598739326 + firstTerm;
        double eclipticLongitude = Math.sin(meanAnomaly * 3.0F) * 5.236000106378924e-06 + secondTerm + 1.796593063
                + 3.141592653589793;
        double lonFraction = -lon / 360.0;
        // Rounding picks the whole day, adjusted for longitude, whose solar noon lies nearest the
        // timestamp.
        double noonDays = Math.round(daysSince2000 - 0.0009F - lonFraction) + 0.0009F + lonFraction;
        double noonWithAnomaly = Math.sin(anomaly) * 0.0053 + noonDays;
        double solarNoon = Math.sin(2.0 * eclipticLongitude) * -0.0069 + noonWithAnomaly;
        double sinLongitude = Math.sin(eclipticLongitude);
        double sunDeclination = Math.asin(Math.sin(0.4092797040939331) * sinLongitude);
        double latRadians = 0.01745329238474369 * lat;
        // Sine of the -6 degree twilight angle.
        double sinTwilight = Math.sin(-0.10471975803375244);
        double sinLat = Math.sin(latRadians);
        double numerator = sinTwilight - Math.sin(sunDeclination) * sinLat;
        double cosLat = Math.cos(latRadians);
        // A cosine outside (-1, 1) has no hour angle. At or above 1 the sun never rises to the
        // twilight angle that day; at or below -1 it never sinks to it.
        double cosHourAngle = numerator / (Math.cos(sunDeclination) * cosLat);

        if (cosHourAngle >= 1.0) {
            polarState = 1;
            sunsetMillis = -1L;
            sunriseMillis = -1L;
            return;
        }
        if (cosHourAngle <= -1.0) {
            polarState = 0;
            sunsetMillis = -1L;
            sunriseMillis = -1L;
            return;
        }

        // The hour angle divided by a full turn is a fraction of a day; for example, cosHourAngle
        // 0 gives 0.25, putting sunrise 6 hours before solar noon and sunset 6 hours after.
        double fraction = (float) (Math.acos(cosHourAngle) / 6.283185307179586);
        // Days are converted to milliseconds at 86,400,000 per day and shifted back by the same
        // offset used on input.
        sunsetMillis = Math.round((solarNoon + fraction) * 8.64E07) + 946728000000L;
        sunriseMillis = Math.round((solarNoon - fraction) * 8.64E07) + 946728000000L;

        if (sunriseMillis < timestamp && sunsetMillis > timestamp) {
            polarState = 0;
            return;
        }
        polarState = 1;
    }

}
