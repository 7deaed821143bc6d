/*
 * Fetches the user's storage services, keeps only the accessible ones, and holds two caches: the
 * JSON array in this instance (cachedServices) and a copy in default shared preferences under
 * CSB_Cashed_Services_Data. getServiceList is the main path: it loads the services (over the
 * network at most once per instance when the fetch succeeds), filters them with isAccessible,
 * downloads missing icons into BitmapCache, saves the array to preferences and returns maps with
 * id, name and icon URL. getServiceIconUrl and getServiceBitmap read only the stored copy, so they
 * find nothing until a getServiceList call has saved it.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.CSH.BitmapCache;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsbService extends CloudServiceAccess {

    /**
     * Full attribute names that isAccessible compares with each service attribute's name.
     */
    private static final Object locationPermittedAttr =
            CloudServiceAccess.serviceNamespace + "/service/attribute:LOCATION_PERMITTED";

    private static final Object userAssociatedAttr =
            CloudServiceAccess.serviceNamespace + "/service/attribute:USER_ASSOCIATED_STATUS";

    /**
     * Per-instance cache filled by getServices; each new CsbService, as CsbDocument creates per
     * call, fetches again.
     */
    JSONArray cachedServices = null;

    public CsbService(Context appContext) {
        super(appContext);
    }

    /**
     * Downloads and caches each icon not already in BitmapCache, keyed by icon URL, then saves the
     * whole array to preferences. A JSON, PrintError or AuthException failure is only printed, and
     * because it leaves the loop before the save, the preferences keep their earlier copy.
     */
    private void cacheServiceIcons (JSONArray services) {
        try {
            if (services != null) {
                for (int i = 0; i < services.length(); i++) {
                    JSONObject service = services.getJSONObject(i);
                    String iconUrl = getIconUrl(service);
                    Bitmap bitmap = BitmapCache.getBitmap(iconUrl);
                    if (bitmap == null) {
                        bitmap = downloadBitmap(iconUrl);
                        BitmapCache.putBitmap(iconUrl, bitmap);
                        Log.d("CSBAccess", "Save icon : " + iconUrl);
                        Log.d("CSBAccess", "          : " + bitmap.getWidth() + " x " + bitmap.getHeight());
                    }
                }
            }
            // The saved array holds only the accessible services, since getServiceList passes the
            // filtered list.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("CSB_Cashed_Services_Data", services.toString());
            editor.commit();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (PrintError ex) {
            ex.printStackTrace();
        } catch (AuthException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the services that pass isAccessible, in their original order; a null service array
     * gives an empty array.
     */
    private JSONArray getAccessibleServices () throws PrintError, AuthException {
        JSONArray services = getServices();
        JSONArray accessibleServices = new JSONArray();

        if (services != null)
            try {
                for (int i = 0; i < services.length(); i++) {
                    JSONObject service = services.getJSONObject(i);
                    if (isAccessible(service))
                        accessibleServices.put(service);
                }
            } catch (JSONException e) {
                throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
            }

        return accessibleServices;
    }

    /**
     * Returns null when nothing was saved or the saved text is not valid JSON.
     */
    private JSONArray loadCachedServices() {
        JSONArray services = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = preferences.getString("CSB_Cashed_Services_Data", "");
        if (string.length() != 0)
            try {
                services = new JSONArray(string);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        return services;
    }
    public JSONArray getAttributes(JSONObject service) throws JSONException {
        return service.getJSONArray("attributes");
    }

    /**
     * Returns the value of the first attribute named serviceIconAttr, or null when none matches.
     */
    public String getIconUrl(JSONObject service) throws JSONException {
        JSONArray attributes = getAttributes(service);
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject attribute = attributes.getJSONObject(i);
            if (attribute.getString("name").equals(CloudServiceAccess.serviceIconAttr))
                return attribute.getString("value");
        }

        return null;
    }

    public String getId(JSONObject service) throws JSONException {
        return service.getString("id");
    }

    /**
     * Only a non-null result is reused, so a null from parseJsonArray leads to a new request on
     * the next call.
     */
    public JSONArray getServices() throws PrintError, AuthException {
        if (cachedServices != null)
            return cachedServices;

        Uri.Builder builder = baseUriBuilder();

        builder.path("/CSB_RS/services");
        builder.appendQueryParameter("service_type", "STORAGE");
        builder.appendQueryParameter("attr_respond", "SERVICE_ICON_MEDIUM");
        builder.appendQueryParameter("attr_respond", "USER_ASSOCIATED_STATUS");
        builder.appendQueryParameter("attr_respond", "LOCATION_PERMITTED");
        appendCommonParams(builder, false);

        String string = getBody(builder.toString());
        cachedServices = parseJsonArray(string, "services");

        return cachedServices;
    }

    public String getName(JSONObject service) throws JSONException {
        return service.getString("name");
    }

    /**
     * cacheServiceIcons runs before the maps are built, so the icons and the stored copy are
     * current once this returns; key_name holds the icon URL, which may be null.
     */
    public ArrayList getServiceList () throws PrintError, AuthException {
        JSONArray services = getAccessibleServices();
        cacheServiceIcons(services);

        ArrayList serviceList = new ArrayList();

        try {
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.getJSONObject(i);
                Map serviceData = new HashMap();

                String serviceId = getId(service);
                serviceData.put("key_service_id", serviceId);

                String name = getName(service);
                serviceData.put("key_service_name", name);

                String url = getIconUrl(service);
                serviceData.put("key_name", url);

                serviceList.add(serviceData);
            }
        } catch (JSONException e) {
            throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
        }

        return serviceList;
    }

    /**
     * Returns null when the stored copy is missing, the id is not in it, or its JSON cannot be
     * read.
     */
    public String getServiceIconUrl(String serviceId) {
        String url = null;

        try {
            JSONArray services = loadCachedServices();
            if (services != null) {
                for (int i = 0; i < services.length(); i++) {
                    JSONObject service = services.getJSONObject(i);
                    if (getId(service).equals(serviceId)) {
                        return getIconUrl(service);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Attributes are checked in order: the first LOCATION_PERMITTED false makes the service
     * inaccessible and the first USER_ASSOCIATED_STATUS of ASSOCIATED makes it accessible,
     * whichever comes first. With neither, or on a JSON error, the result is false.
     */
    public boolean isAccessible (JSONObject service) {
        try {
            JSONArray attributes = getAttributes(service);

            for (int i = 0; i < attributes.length(); i++)
            {
                JSONObject attribute = attributes.getJSONObject(i);

                if (attribute.getString("name").equals(locationPermittedAttr))
                    if (attribute.getBoolean("value") == false)
                        return false;

                if (attribute.getString("name").equals(userAssociatedAttr))
                    if (attribute.getString("value").equals("ASSOCIATED"))
                        return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("CSBService", "JSON Exception has occured.");
        }

        return false;
    }

    /**
     * Reads only BitmapCache and downloads nothing, so null means getServiceList has not cached
     * this service's icon.
     */
    public Bitmap getServiceBitmap(String serviceId) {
        String url = getServiceIconUrl(serviceId);
        Bitmap bitmap = BitmapCache.getBitmap(url);

        if (bitmap != null)
            return bitmap;

        return null;
    }

}
