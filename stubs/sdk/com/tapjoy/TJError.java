// Stand-in for a Tapjoy error (the Tapjoy stand-in reports none).
package com.tapjoy;

public class TJError {
}
