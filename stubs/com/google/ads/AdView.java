// Stand-in for AdMob's legacy AdView, which no registry serves; ads are not rebuilt here.
package com.google.ads;

public class AdView {

	/**
	 * Empty here, while the real AdView's destroy releases the ad view's resources.
	 */
	public void destroy() {
	}
}
