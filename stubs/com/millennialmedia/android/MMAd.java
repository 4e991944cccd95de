// Stand-in for the Millennial Media SDK, which is not rebuilt here: the type its callbacks pass.
package com.millennialmedia.android;

public interface MMAd {
}
