/*
 * Fixed int codes 1 to 3 for three carriers, with NONE as -1.
 */
package com.elrotec.android.zzangnovel.object.data;

public interface CarrierPayment {

	public int NONE = -1;
	public int SKT = 1;
	public int KT = 2;
	public int LGT = 3;
}
