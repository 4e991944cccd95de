/*
 * Checks AdProvider's static split: a lone share must draw its column's provider, an empty row
 * ADMOB, a weighted row only its nonzero columns, and ParseExtendedProvider must copy nine bytes
 * but ignore fewer.
 */
package bradezo.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import bradezo.library.AdProvider.AD_PROVIDER;

import java.util.EnumSet;

import org.junit.Test;

public class AdProviderTest {

	@Test
	public void sharesPickTheirProviders() {
		for (AD_PROVIDER provider : AD_PROVIDER.values()) {
			// New rows each round, so the previous provider's 100 does not stay behind.
			AdProvider.AdProviderPerc[0] = new int[4];
			AdProvider.AdProviderPerc[1] = new int[4];
			AdProvider.AdProviderPerc[0][provider.ordinal()] = 100;
			AdProvider.AdProviderPerc[1][provider.ordinal()] = 100;
			AdProvider.SetActiveAdBannerProvider();
			AdProvider.SetActiveAdInterstitialProvider();
			assertEquals(provider, AdProvider.AdBannerProv);
			assertEquals(provider, AdProvider.AdInterstitialProv);
		}
		AdProvider.AdProviderPerc[0] = new int[4];
		AdProvider.SetActiveAdBannerProvider();
		assertEquals(AD_PROVIDER.ADMOB, AdProvider.AdBannerProv);

		// Total 100: an r under 50 gives ADHUB, otherwise 50 is taken off, ADMOB's 0 is stepped
		// over and MMEDIA follows; 200 draws miss one side with chance 2^-199.
		AdProvider.AdProviderPerc[0] = new int[] {50, 0, 50, 0};
		EnumSet<AD_PROVIDER> drawn = EnumSet.noneOf(AD_PROVIDER.class);
		for (int i = 0; i < 200; i++) {
			AdProvider.SetActiveAdBannerProvider();
			drawn.add(AdProvider.AdBannerProv);
		}
		assertEquals(EnumSet.of(AD_PROVIDER.ADHUB, AD_PROVIDER.MMEDIA), drawn);
	}

	@Test
	public void nineBytesSetTheSplitAndFewerChangeNothing() {
		byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9};
		AdProvider.ParseExtendedProvider(9, data);
		assertArrayEquals(new int[] {1, 2, 3, 4}, AdProvider.AdProviderPerc[0]);
		assertArrayEquals(new int[] {5, 6, 7, 8}, AdProvider.AdProviderPerc[1]);
		assertEquals(9, AdProvider.AdProviderPerc[2][0]);

		// A count of 5 is under 9, so these zeros must overwrite nothing.
		AdProvider.ParseExtendedProvider(5, new byte[] {0, 0, 0, 0, 0});
		assertArrayEquals(new int[] {1, 2, 3, 4}, AdProvider.AdProviderPerc[0]);
		assertEquals(9, AdProvider.AdProviderPerc[2][0]);
	}
}
