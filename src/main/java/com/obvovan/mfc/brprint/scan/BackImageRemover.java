/*
 * Singleton that hands an input image file and a freshly created, empty output file to
 * RLSTCUtility and runs it.
 */
package com.obvovan.mfc.brprint.scan;

import java.io.File;

public class BackImageRemover {

	public final static int SUCCESS = 0;

	public final static int FAILURE = 1;

	private static BackImageRemover sRemover = new BackImageRemover();

	private BackImageRemover() {
	}

	public static BackImageRemover getInstance() {
		return sRemover;
	}

	/**
	 * Returns FAILURE if the input is missing or the output cannot be created; otherwise SUCCESS
	 * once run returns.
	 */
	public int execute(String outputPath, String inputPath) {
		RLSTCUtility utility = new RLSTCUtility();
		File inputImg = new File(inputPath);
		File outputImg = new File(outputPath);
		if (!inputImg.exists()) {
			return FAILURE;
		}
		if (outputImg.exists()) {
			outputImg.delete();
		}
		try {
			outputImg.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
			return FAILURE;
		}

		utility.EnterImage(inputImg, outputImg);
		utility.run();

		return SUCCESS;

	}

}
