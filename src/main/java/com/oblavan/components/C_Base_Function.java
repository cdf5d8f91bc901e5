/*
 * Bit helpers on an int, all built on Exp2, which multiplies 1 by 2 bitnumber times to form the
 * mask. BitSet adds the mask only when the bit is clear and BitUnset subtracts it only when set,
 * so neither can carry into other bits; BitClear is just BitUnset.
 */
package com.oblavan.components;

public class C_Base_Function {

	public boolean BitTest(int intero, int bitnumber) {

		int bitmask = Exp2(bitnumber);
		return ((intero & bitmask) == bitmask);
	}

	public int BitSet(int intero, int bitnumber) {
		if (BitTest(intero, bitnumber) == false) {
			int bitmask = Exp2(bitnumber);
			return intero + bitmask;
		} else {
			return intero;
		}
	}

	public int BitUnset(int intero, int bitnumber) {	
		if (BitTest(intero, bitnumber) == true) {
			int bitmask = Exp2(bitnumber);
			return intero - bitmask;
		} else {
			return intero;
		}
	}
	
	public int BitClear(int intero, int bitnumber) {
		return BitUnset(intero,bitnumber);
	}

	/**
	 * A bitnumber of 0 or less yields 1. 31 wraps to Integer.MIN_VALUE, and 32 or more wraps to 0,
	 * which makes BitTest true for any value.
	 */
	public int Exp2(int bitnumber) {
		int result = 1;
		while (bitnumber > 0) {
			result = result * 2;
			bitnumber--;
		}
		return result;
	}
}
