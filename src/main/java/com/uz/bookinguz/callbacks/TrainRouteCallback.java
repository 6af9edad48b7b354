/*
 * Declares two callbacks that each receive a RouteInfo, one for a selected route and one for a
 * changed route.
 */
package com.uz.bookinguz.callbacks;

import com.uz.bookinguz.Models.RouteInfo;

public interface TrainRouteCallback {
    void onRouteSelected(RouteInfo routeInfo);

    void onRouteChanged(RouteInfo routeInfo);
}
