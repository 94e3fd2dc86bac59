// Stand-in for the survey SDK's panel positions.
package com.pollfish.constants;

public enum Position {
    BOTTOM_LEFT
}
