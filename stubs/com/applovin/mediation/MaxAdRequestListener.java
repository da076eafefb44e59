/*
 * Stand-in for MAX's request listener: it gets the unit id of each request.
 */
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
