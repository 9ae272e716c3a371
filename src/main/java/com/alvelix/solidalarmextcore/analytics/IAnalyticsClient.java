/*
 * Gives a component access to the application that sends analytics hits.
 */
package com.alvelix.solidalarmextcore.analytics;

public interface IAnalyticsClient {
    AnalyticsApplication getAnalyticsApplication();
}
