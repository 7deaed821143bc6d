/*
 * Checked exception that adds nothing to Exception's behaviour.
 */
package com.obvovan.mfc.brprint.generic;

public class ImageException extends Exception {

    private static final long serialVersionUID = 8637735234841841761L;

}
