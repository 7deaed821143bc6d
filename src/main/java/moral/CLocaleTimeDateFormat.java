package moral;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * CLocaleTimeDateFormat manages the current time appropriate for the specified locale.
 * </p>
 */
class CLocaleTimeDateFormat {
    /**
     * Constructor of {@code CLocaleTimeDateFormat}.
     */
    private CLocaleTimeDateFormat() {
    }

    /**
     * <p>
     * Gets the formatted time for the specified locale.
     * </p>
     *
     * @return The formatted time.
     */
    static String formatCurrentTime() {

        // The date order follows the default locale's country; all formats are 14 digits with no
        // separators.
        String findCountry = Locale.getDefault().getCountry();
        String formatDate = "ddMMyyyyHHmmss";

        switch (findCountry) {
            case "US":
            case "CA":
                // US and CA put the month first, so 5 March 2024 14:07:09 becomes 03052024140709.
                formatDate = "MMddyyyyHHmmss";
                break;

                case "CN":
                case "JP":
                    case "HU":
                case "SE":
                    // These countries put the year first, so the same instant becomes
                    // 20240305140709; all other countries get 05032024140709.
                    formatDate = "yyyyMMddHHmmss";
                    break;
            default:
                break;

        }

        return new SimpleDateFormat(formatDate, Locale.getDefault()).format(new Date());

    }

}
