// Stand-in for Facebook Audience Network's Ad (the SDK's ads come from Facebook's
// servers, which a run here can't reach).
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which declares destroy() among others.
 */
public interface Ad {
}
