package com.obvovan.mfc.brprint.generic;

/**
 * Checked exception thrown in place of OutOfMemoryError when an image does not fit in memory.
 */
public class OutOfMemoryException extends Exception {

    /**
     * Fixed, as the class adds no fields to serialize.
     */
    private static final long serialVersionUID = 1L;

}
