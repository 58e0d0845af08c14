/*
 * Single-method callback interface for scroll notifications, so implementations may be lambdas.
 */
package nl.selvalia.elcid.interfaces;

public interface OnScrollChangedListener {

	/**
	 * Each call passes two integer arguments, dx then dy.
	 */
	public void onScroll(int dx, int dy);

}
