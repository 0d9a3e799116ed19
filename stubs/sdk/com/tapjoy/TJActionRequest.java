// Stand-in for a Tapjoy action request (the Tapjoy stand-in makes none).
package com.tapjoy;

public interface TJActionRequest {
}
