// Stand-in for Facebook Audience Network's Ad (no registry here serves the SDK).
package com.facebook.ads;

public interface Ad {
}
