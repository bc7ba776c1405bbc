// Stand-in for Amazon In-App Purchasing's ProductDataResponse; the project only logs its arrival.
package com.amazon.device.iap.model;

public class ProductDataResponse {
}
