/*
 * Returns random ints drawn from the calling thread's ThreadLocalRandom.
 */
package com.obletix.dhc.plaform;

import java.util.concurrent.ThreadLocalRandom;

import org.sprintapi.dhc.platform.RandomValueGenerator;

public class RandomValueGeneratorImpl implements RandomValueGenerator {

	
	@Override
	public int nextInt(int max) {  
	    // The range runs from 0 inclusive to max exclusive, so max 3 yields 0, 1 or 2. A max of 0
	    // or less throws IllegalArgumentException.
	    return ThreadLocalRandom.current().nextInt(0, max);
	} 
	
}
