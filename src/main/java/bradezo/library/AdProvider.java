package bradezo.library;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * The ad split and the providers drawn from it. Row 0 of AdProviderPerc holds the banner shares and
 * row 1 the interstitial shares, one column each for ADHUB, ADMOB, MMEDIA and APPNEXUS in that
 * order; row 2 column 0 holds the exit value.
 */
public class AdProvider {

	public enum AD_PROVIDER {
		ADHUB, ADMOB, MMEDIA, APPNEXUS
	}

	public static int[][] AdProviderPerc = new int[3][4];
	public static AD_PROVIDER AdBannerProv = AD_PROVIDER.ADMOB;
	public static AD_PROVIDER AdInterstitialProv = AD_PROVIDER.ADMOB;
	private static Random rand = new Random();

	public static void SetActiveAdBannerProvider() {
		AdBannerProv = DrawProvider(AdProviderPerc[0]);
	}

	public static void SetActiveAdInterstitialProvider() {
		AdInterstitialProv = DrawProvider(AdProviderPerc[1]);
	}

	/**
	 * Draws a provider at random, weighted by the shares; a row with no share gives ADMOB.
	 */
	private static AD_PROVIDER DrawProvider(int[] shares) {
		int total = 0;
		for (int share : shares)
			total += share;
		if (total <= 0)
			return AD_PROVIDER.ADMOB;
		int r = rand.nextInt(total);
		int i = 0;
		while (r >= shares[i]) {
			r -= shares[i];
			i++;
		}
		return AD_PROVIDER.values()[i];
	}

	/**
	 * True when the screen is at least width dp wide.
	 */
	public static boolean canFit(int width, Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		return metrics.widthPixels / metrics.density >= width;
	}

	/**
	 * The split file holds nine bytes: the four banner shares, the four interstitial shares, then
	 * the exit value. Fewer bytes change nothing.
	 */
	public static void ParseExtendedProvider(long count, byte[] data) {
		if (count < 9)
			return;
		for (int i = 0; i < 8; i++)
			AdProviderPerc[i / 4][i % 4] = data[i];
		AdProviderPerc[2][0] = data[8];
	}
}
