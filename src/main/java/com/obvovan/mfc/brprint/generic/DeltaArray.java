/*
 * Splits the distance between begin and end into length steps that add up to that distance, either
 * all equal or shrinking toward the end.
 */
package com.obvovan.mfc.brprint.generic;

import java.util.ArrayList;
import java.util.Collections;

public class DeltaArray {
	public static ArrayList createConstantDeltaArray(float begin, float end, int length){
		ArrayList original = new ArrayList();
		ArrayList result = new ArrayList();
		float distance = Math.abs(end - begin);
		float sum = 0;
		
		// Every weight is 50, so each step is distance / length; for example, 0 to 10 over 4 gives
		// 2.5 each. A length of 0 gives an empty list.
		for(int i=0;i<length;i++){
			original.add(50.0f);
		}
		for(int i=0;i<length;i++){
			sum += (Float)original.get(i);
		}
		for(int i=0;i<length;i++){
			float value = (Float)original.get(i);
			float delta = value * distance / sum;
			result.add(delta);
		}
		return result;
		
	}
	
	public static ArrayList createGravitationalSmoothDeltaArray(float begin, float end, int length){
		float distance = Math.abs(end - begin);
		float g = 9.8f;
		ArrayList original = new ArrayList();
		ArrayList result = new ArrayList();
		float each = 0;
		float before = 0;
		float sum = 0;
		int i = 0;
		float number = 1.0f;
		
		// Weights are successive differences of g·n²/4, starting at 0: 0, 2.45, 7.35 and so on.
		// Reversed and scaled, 10 over 3 gives 7.5, 2.5, 0.
		while(i < length){
			original.add(each);
			float now = g * number * number * 0.5f / 2f;
			each = now - before;
			before = now;
			number++;
			i++;
		}
		Collections.reverse(original);	
		
		for(i=0;i<length;i++){
			sum += (Float)original.get(i);
		}
		for(i=0;i<length;i++){
			float value = (Float)original.get(i);
			float delta = value * distance / sum;
			result.add(delta);
		}
		return result;		
	}
}
