// Stand-in for the Millennial Media SDK, which is not rebuilt here: the error its callbacks pass.
package com.millennialmedia.android;

public class MMException extends Exception {
}
