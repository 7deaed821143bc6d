package moral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * The settable values of original file format are following.
 * </p>
 * <ul>
 * <li>JFIF</li>
 * <li>EXIF</li>
 * <li>TIFF/Single</li>
 * <li>TIFF/Multi</li>
 * <li>PNG</li>
 * </ul>
 * <p>
 * The settable values of target file format are following.
 * </p>
 * <ul>
 * <li>JFIF</li>
 * <li>TIFF/Single</li>
 * <li>TIFF/Multi</li>
 * <li>PDF</li>
 * </ul>
 */
abstract class CMainFileFormatConversionCapability implements IFileFormatConversionCapability {


    /** The name of the OriginalFileFormat attribute. */
    private static final String ORIGINAL_FILE_FORMAT = "OriginalFileFormat";

    /** The name of the TargetFileFormat attribute. */
    static final String TARGET_FILE_FORMAT = "TargetFileFormat";

    /** The mapping table of settable values. */
    private final Map mSettableValues = new HashMap();


    /**
     * Constructor of {@code CMainFileFormatConversionCapability}
     */
    CMainFileFormatConversionCapability() {

        // Original formats include EXIF and PNG, which are not targets; targets include PDF, which
        // is not an original.
        final List originals = new ArrayList();

        originals.add("JFIF");
        originals.add("EXIF");

        originals.add("TIFF/Single");
        originals.add("TIFF/Multi");
        originals.add("PNG");

        addSettableValues(ORIGINAL_FILE_FORMAT, originals);

        final List targets = new ArrayList();

        targets.add("JFIF");

        targets.add("TIFF/Single");
        targets.add("TIFF/Multi");
        targets.add("PDF");

        addSettableValues(TARGET_FILE_FORMAT, targets);
    }


    /**
     * <p>
     * Adds an settable values to the list.
     * </p>
     *
     * @param values the CSettableValues to be added
     */
    private void addSettableValues(final CSettableValues values) {
        // Keyed by the values' name, so adding the same key again replaces the earlier list.
        mSettableValues.put(values.name(), values);
    }

    /**
     * <p>
     * Adds an settable values to the list.
     * </p>
     *
     * @param key    the key of attribute.
     * @param values the settable values of attribute.
     */
    void addSettableValues(final String key, final List values) {
        addSettableValues(new CSettableValues(key, values));
    }


    /**
     * <p>
     * Determines if there is any settable value of the specified key.
     * </p>
     *
     * @param key The key of the settable value.
     * @return {@code true} if there is, otherwise {@code false}.
     * @throws NullPointerException when key is null.
     */
    @Override
    public boolean hasSettableValues(final String key) {

        // Explicit check so a null key fails with a clear message even though HashMap accepts null
        // keys.
        if (key == null) {
            CLog.e("key is null");
            throw new NullPointerException("key is null");
        }

        // True only when the key was added, for example by the constructor's OriginalFileFormat
        // and TargetFileFormat entries.
        return mSettableValues.containsKey(key);

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator keys() {

        // Iterates over the live key set, so keys added later can make the iterator fail on next
        // use.
        return mSettableValues.keySet().iterator();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ISettableValues originalFileFormats() {
        return settableValues(ORIGINAL_FILE_FORMAT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ISettableValues settableValues(final String key) {
        // A null key throws, while an unknown key returns null.
        if (key == null) {
            CLog.e("key is null");
            throw new NullPointerException("key is null");
        }

        // returns null if there is not.
        if (hasSettableValues(key) == false) {
            return null;
        }

        return (ISettableValues) (mSettableValues.get(key));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ISettableValues targetFileFormats() {
        return settableValues(TARGET_FILE_FORMAT);
    }
}
