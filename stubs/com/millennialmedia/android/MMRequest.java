// Stand-in for the Millennial Media SDK, which is not rebuilt here: a request that carries nothing.
package com.millennialmedia.android;

public class MMRequest {
}
